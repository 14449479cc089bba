package com.ibm.uvm.abt.edit.constructs;

import java.awt.Component;
import java.awt.Container;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenu;

/**
 * The edit model of one bean: its class, its editable properties and their values, and the models
 * of its parts, each under its unique name.
 */
public class BeanEditModel {

    Class beanClass;
    Object root; // Native field of the root model of the tree
    Vector properties = new Vector(); // Editable PropertyDescriptors of the bean class
    Hashtable propertyValues = new Hashtable();
    Vector childNames = new Vector();
    Vector children = new Vector();

    /**
     * BeanEditModel constructor
     */
    public BeanEditModel(Class beanClass) {
	this.beanClass = beanClass;
    }

    /**
     * Keeps the root model's native field and the editable properties of the bean's class: those
     * with both a read and a write method.
     */
    public void setDefaultEditModel(Object bean, Object root) {
	this.root = root;
	PropertyDescriptor[] descriptors;
	try {
	    descriptors = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
	} catch (IntrospectionException e) {
	    return;
	}
	for (int i = 0; i < descriptors.length; i++) {
	    if (descriptors[i].getReadMethod() != null && descriptors[i].getWriteMethod() != null) {
		properties.addElement(descriptors[i]);
	    }
	}
    }

    /**
     * Reads the editable properties from the bean and keeps their values; a null value or a getter
     * that fails leaves its property out.
     */
    public void adoptPropertyValues(Object bean) {
	for (int i = 0; i < properties.size(); i++) {
	    PropertyDescriptor descriptor = (PropertyDescriptor)properties.elementAt(i);
	    try {
		Object value = descriptor.getReadMethod().invoke(bean);
		if (value != null) {
		    propertyValues.put(descriptor.getName(), value);
		}
	    } catch (Exception e) {
	    }
	}
    }

    public void setPropertyValue(String name, Object value) {
	propertyValues.put(name, value);
    }

    public Object getPropertyValue(String name) {
	return propertyValues.get(name);
    }

    /**
     * Returns the handle by which the caller and other models refer to this model. There is no
     * native peer, so it is the model itself.
     */
    public Object getNativeField() {
	return this;
    }

    /**
     * Returns true if beans of this class can hold parts, that is if they are Containers.
     */
    public boolean canParentEditModels() {
	return Container.class.isAssignableFrom(beanClass);
    }

    /**
     * Returns the parts of the component: a JMenu's menu components (its items live in its popup
     * menu), or else the container's components.
     */
    public Component[] getComponents(Component component) {
	if (component instanceof JMenu) {
	    return ((JMenu)component).getMenuComponents();
	}
	return ((Container)component).getComponents();
    }

    /**
     * Adds the model of a part under its unique name, after the parts added before.
     */
    public void addComponentEditModel(BeanEditModel child, String name) {
	children.addElement(child);
	childNames.addElement(name);
    }

    /**
     * Renders the tree: the bean's class name, then each part as "name: class" and each property
     * whose value is a model as "property = class", with their own trees beneath, indented two
     * spaces a level.
     */
    public String toString() {
	StringBuffer tree = new StringBuffer();
	appendTree(tree, "\n  ");
	return tree.toString();
    }

    private void appendTree(StringBuffer tree, String lineStart) {
	tree.append(beanClass.getName());
	for (int i = 0; i < children.size(); i++) {
	    tree.append(lineStart).append(childNames.elementAt(i)).append(": ");
	    ((BeanEditModel)children.elementAt(i)).appendTree(tree, lineStart + "  ");
	}
	for (Enumeration names = propertyValues.keys(); names.hasMoreElements();) {
	    Object name = names.nextElement();
	    if (propertyValues.get(name) instanceof BeanEditModel) {
		tree.append(lineStart).append(name).append(" = ");
		((BeanEditModel)propertyValues.get(name)).appendTree(tree, lineStart + "  ");
	    }
	}
    }
}
