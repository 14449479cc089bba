package com.ibm.uvm.abt.edit.constructs;

/**
 * The root of a tree of edit models: the model of the bean that the tree was built for.
 */
public class RootBeanEditModel extends BeanEditModel {

    /**
     * RootBeanEditModel constructor
     */
    public RootBeanEditModel(Class beanClass) {
	super(beanClass);
    }
}
