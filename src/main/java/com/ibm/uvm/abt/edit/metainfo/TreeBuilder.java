package com.ibm.uvm.abt.edit.metainfo;

import com.ibm.uvm.abt.edit.constructs.BeanEditModel;
import com.ibm.uvm.abt.edit.constructs.RootBeanEditModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.RootPaneContainer;

public class TreeBuilder {

    private static ResourceBundle resabtcg = ResourceBundle.getBundle("com/ibm/uvm/abt/edit/metainfo/abtmi");

    Vector reservedNames; // Vector for use in getUniquePBName
    Stack progressAmounts; // Progress amount allotted for each
    // node in tree.  The same amount is used for each sibling
    // in the tree, so we allot a set amount for this node and
    // divide it among the children.
    // The top of the stack holds the amount for the current siblings.
    // When all children have been handled, we pop the stack.

    // Progress dialog handed in by the native caller
    Object nativeDialog;
    RootBeanEditModel abpb;

    /**
     * TreeBuilder constructor
     */
    public TreeBuilder(Object progressDialog) {
	nativeDialog = progressDialog;
	reservedNames = null;
	progressAmounts = null;
    }

    /**
     * Creates a BeanEditModel corresponding to the specified component.  New
     * BeanEditModels are created as children as needed.
     */
    private BeanEditModel createPBTree(Component component) {
	setProgressMessage(2, MessageFormat.format(resabtcg.getString("Found_an_instance_of"), component.getClass().getName())); 
	setProgressMessage(3, resabtcg.getString("Analyzing_part")); 
	// This is a leaf component, so just try to get properties

	BeanEditModel bem = new BeanEditModel(component.getClass());

	fillPBTree(component, bem);
	return bem;
    }

    /**
     * Creates a model corresponding to the specified container, including
     * models for the children of the container.
     *
     * @see #createPBTree(Component)
     */
    private BeanEditModel createPBTree(Container primary) {
	// The cast selects the Component overload; without it this call would resolve to this method
	// again and recurse forever.
	BeanEditModel editModel = createPBTree((Component)primary);
	this.handleChildren(primary, editModel);
	return editModel;
    }
    
    /**
     * Creates a model corresponding to the specified MenuBar.
     *
     * @see #createPBTree(Container)
     */
    private BeanEditModel createPBTree(MenuBar menubar) {
	BeanEditModel bem = new BeanEditModel(menubar.getClass());	
	setProgressMessage(2, MessageFormat.format(resabtcg.getString("Found_an_instance_of"), menubar.getClass().getName())); 
	setProgressMessage(3, resabtcg.getString("Analyzing_part")); 
	
	int menuCount = menubar.getMenuCount();
	MenuItem menues[] = new MenuItem[menuCount];
	String uniqueNames[] = new String[menuCount];
	
	// All sibling names are reserved before any child is built, so a name reserved inside an
	// earlier sibling's subtree cannot displace a later sibling's name.
	for (int i = 0; i < menuCount; i++) {
	    menues[i] = menubar.getMenu(i);
	    if (menues[i] != null) {
		uniqueNames[i] = getUniquePBName(menues[i]);
	    }
	}
	for (int i = 0; i < menuCount; i++) {
	    // menues is typed MenuItem[], so this always resolves to the MenuItem overload, which
	    // recurses into submenus itself.
	    bem.addComponentEditModel(createPBTree(menues[i]), uniqueNames[i]);
	}
	return bem;
    }

    /**
     * Creates a model corresponding to the specified MenuItem.
     *
     * @see #createPBTree(Container)
     */
    private BeanEditModel createPBTree(MenuItem menuItem) {

	BeanEditModel bem = new BeanEditModel(menuItem.getClass());
	setProgressMessage(2, MessageFormat.format(resabtcg.getString("Found_an_instance_of"), menuItem.getClass().getName())); 
	setProgressMessage(3, resabtcg.getString("Analyzing_menuitem")); 

	mapProperties(menuItem, bem);
	// A Menu is also a MenuItem; only a Menu has items to descend into.
	if (menuItem instanceof Menu) {
	    int itemCount = ((Menu)menuItem).getItemCount();
	    MenuItem menuItems[] = new MenuItem[itemCount];
	    String uniqueNames[] = new String[itemCount];

	    for (int i = 0; i < itemCount; i++) {
		menuItems[i] = ((Menu)menuItem).getItem(i);
		if (menuItems[i] != null) {
		    uniqueNames[i] = getUniquePBName(menuItems[i]);
		}
	    }
	    for (int i = 0; i < itemCount; i++) {
		bem.addComponentEditModel(createPBTree(menuItems[i]), uniqueNames[i]);
	    }
	    return bem;
	}  else {
	    return bem;
	}
    }

    /**
     * Creates a new RootBeanEditModel representation of a bean,
     * given the name of its class.
     * It is assumed that the class can be loaded by the system ClassLoader,
     * that it has a zero argument constructor and that its instances
     * are Components.
     * Returns null if the class cannot be loaded or instantiated.
     */
    public RootBeanEditModel createPBTree(String className) {

	// Inform the user that we are going to look in the systemClassLoader
	// for the class.  This might take awhile.

	setProgressMessage(2, MessageFormat.format(resabtcg.getString("Analyzing"), className)); 
	setProgressMessage(3, resabtcg.getString("Creating_part")); 

	/*
	 * Try to load the given class using Reflection
	 */

	Class aClass;
	Object instance = null;
 	try {
	    // Initialization is requested, so the class's static initializers run here, before any
	    // instance is made.
	    aClass = Class.forName(className, true, ClassLoader.getSystemClassLoader());
	} catch (Exception e) {
	    System.out.println(MessageFormat.format(resabtcg.getString("Could_not_find_class"), className));
	    return null;
	}
	/*
	* Now see if we can create a new instance of the class
	* using the zero argument constructor
	*/
	try {
	    instance = aClass.newInstance();
	} catch (Exception e) {
	    return null;
	}

	// The cast is unchecked: a class whose instances are not Components makes it throw
	// ClassCastException to the caller.
	return createRBEM((Component)instance);

    }
   

    /**
     * Creates a new RootBeanEditModel representation
     * of a bean, given an instance of a Component.
    */
    private RootBeanEditModel createRBEM(Component primary) {
	// Names and progress shares are per build: both are recreated for each root, so names from an
	// earlier root never collide with this one.
	reservedNames = new Vector();
	progressAmounts = new Stack();
	// This is the whole progress budget; each level of handleChildren divides the top of the stack
	// among its children, so 135 with 4 children gives 33 each.
	progressAmounts.push(new Integer(135));

	// abpb must be set before fillPBTree, because mapProperties reads abpb.getNativeField() for
	// every model in the tree.
	abpb = new RootBeanEditModel(primary.getClass());
	
	setProgressMessage(3, resabtcg.getString("Finding_properties")); 

	this.fillPBTree(primary, abpb);

	setProgressMessage(3, resabtcg.getString("Finding_subcomponents")); 

	this.handleChildren(primary, abpb);

	setProgressMessage(2, MessageFormat.format(resabtcg.getString("Analyzing_{0}."), primary.getClass().getName())); 
	setProgressMessage(3, resabtcg.getString("Cleaning_up...")); 

	// Advance progress by the number of reserved names

	this.incrementProgressCountBy(reservedNames.size());

	// getUniquePBName and handleChildren rely on these fields, so they only work while createRBEM
	// is running.
	reservedNames = null;
	progressAmounts = null;

 	return abpb;
    }
    

// Private method to fill a BEM
    private void fillPBTree(Object object, BeanEditModel pbem) {
	this.mapProperties(object, pbem);
	this.fixupProperties(object, pbem);
    }

    /**
     * Adopts the property values of the object into the BEM and,
     * if the object has a JMenuBar or a MenuBar, sets the corresponding
     * property to a model built for it.
     */
    private void fixupProperties(Object object, BeanEditModel bem) {

	bem.adoptPropertyValues(object);
	// JMenuBar is checked first, so an object with both getters gets only its JMenuBar mapped.
	if (TreeBuilder.hasJMenu(object)) {
	    int depth = progressAmounts.size();
	    try {
		JMenuBar jMenuBar = TreeBuilder.getJMenuBar(object);
		if (jMenuBar != null) {
		    // A zero share keeps the JMenuBar subtree from advancing progress, since JMenuBar is a
		    // Container and goes through handleChildren.
		    progressAmounts.push(new Integer(0));
	        bem.setPropertyValue("JMenuBar", createPBTree(jMenuBar).getNativeField());
	        progressAmounts.pop();
		}
	    }  catch (Exception e) {
		progressAmounts.setSize(depth); // drops the zero share if it was pushed
		System.out.println(e.getClass().getName() + resabtcg.getString("Could_not_set_JMenuBar")); 
	    }
	} else if (TreeBuilder.hasMenu(object)) {
	    try {
		MenuBar menuBar = TreeBuilder.getMenuBar(object);
		if (menuBar != null) {
		    bem.setPropertyValue("menuBar", createPBTree(menuBar).getNativeField());
		}
	    }  catch (Exception e) {
		    System.out.println(e.getClass().getName() + resabtcg.getString("Could_not_set_MenuBar")); 
	    }
	}
    }

    /**
     * Given an instance of a RootPaneContainer, returns the contentPane.
     * We assume that the class implementing RootPaneContainer allows 
     * access to the contentPane by implementing a getter for contentPane.
     * 
     * @param primary the instance of RootPaneContainer
     *
     * @return the contentPane component
     */
    
    private Component getContentPane(Object primary) {
	Component contentPane;
	MethodDescriptor[] methodDescriptors;

	try {
	    methodDescriptors = Introspector.getBeanInfo(primary.getClass()).getMethodDescriptors();
	} catch (Exception e) {
	    System.out.println(MessageFormat.format(resabtcg.getString("Could_not_find_BeanInfo"), primary.getClass()));
	    return null;
	}
	contentPane = null;
	try {
	    // The last descriptor named getContentPane wins, and contentPane stays null if none
	    // matches.
	    for (int i = 0; i < methodDescriptors.length; i++) {
		if (methodDescriptors[i].getName().equals("getContentPane")) {
		    contentPane = (Component)methodDescriptors[i].getMethod().invoke(primary, null);
		}
	    }
	} catch (Exception e) {
	    System.out.println(MessageFormat.format(resabtcg.getString("ContentsPane_Error"), e.getClass().getName(), primary.getClass())); 
	}
	int i;
	// A top-level container takes its superclass's short name without reserving it: a parentless
	// a.b.MyFrame extending JFrame gives "JFrameContentPane". A nested one gets a reserved
	// numbered name such as "MyFrameContentPane1".
	if (((Component)primary).getParent() == null) {
	    i = primary.getClass().getSuperclass().getName().lastIndexOf(".");
	    ((JComponent) contentPane).setName(primary.getClass().getSuperclass().getName().substring(i + 1) + "ContentPane");
	    
	} else {
	    i = primary.getClass().getName().lastIndexOf(".");
	    ((JComponent) contentPane).setName(getUniquePBName(primary.getClass().getName().substring(i + 1) + "ContentPane"));
	}    
	return contentPane;
    }


    /**
     * Given a JComponent, returns the JMenuBar instance for it.
     * This is only done if the component has JMenuBars associated with it.
     * 
     * @param object the instance of RootPaneContainer
     * @return the JMenuBar component
     */


    public static JMenuBar getJMenuBar(Object object) {
	MethodDescriptor[] methodDescriptors;
	JMenuBar jMenuBar = null;
	try {
	    methodDescriptors = Introspector.getBeanInfo(object.getClass()).getMethodDescriptors();
	} catch (Exception e) {
	    System.out.println(MessageFormat.format(resabtcg.getString("Could_not_find_BeanInfo"), object.getClass()));
	    return null;
	}
	// Only access and invocation failures are caught here; a ClassCastException from a
	// non-JMenuBar result reaches the caller, where fixupProperties catches it.
	try {
	    for (int i = 0; i < methodDescriptors.length; i++) {
		if (methodDescriptors[i].getName().equals("getJMenuBar")) {
		    jMenuBar = (JMenuBar)methodDescriptors[i].getMethod().invoke(object, null);
		}
	    }
	} catch (IllegalAccessException e) {
	    System.out.println(e.getClass().getName() + resabtcg.getString("Could_not_get_JMenubar")); 
	} catch (InvocationTargetException f) {
	    System.out.println(f.getClass().getName() + resabtcg.getString("Could_not_get_JMenubar")); 
	}
	return jMenuBar;
    }

    /**
     * Returns the MenuBar of an instance by calling its MenuBar getter
     * 
     * @param object the object (of AWT) to query
     * @return the MenuBar, or null if there is none or it cannot be obtained
     */
    public static MenuBar getMenuBar(Object object) {
	MethodDescriptor[] methodDescriptors;

	MenuBar menuBar = null;
	try {
	    methodDescriptors = Introspector.getBeanInfo(object.getClass()).getMethodDescriptors();
	} catch (Exception e) {
	    System.out.println(MessageFormat.format(resabtcg.getString("Could_not_find_BeanInfo"), object.getClass()));
	    return null;
	}
	try {
	    for (int i = 0; i < methodDescriptors.length; i++) {
		if (methodDescriptors[i].getName().equals(resabtcg.getString("getMenuBar"))) {
		    menuBar = (MenuBar)methodDescriptors[i].getMethod().invoke(object, null);
		}
	    }
	} catch (IllegalAccessException e) {
	    System.out.println(resabtcg.getString("Could_not_get_MenuBar")); 
	} catch (InvocationTargetException e) {
	    System.out.println(resabtcg.getString("Could_not_get_MenuBar")); 
	}
	return menuBar;
    }

    /**
     * Returns the Component's own name if it is non-empty and not yet reserved, or else the short
     * class name plus the first free number; either way the result is reserved. Two unnamed
     * javax.swing.JButton instances give "JButton1" and "JButton2".
     */
    private String getUniquePBName(Object object) {
	String preferredName;
	int instances = 1;
	// Only Components carry a name; menus and menu items get a generated one
	String uniqueName = null;
	if (object instanceof Component) {
	    uniqueName = ((Component) object).getName();
	}
	
	/*
	 * if there is no name set up in the Component or if the name has already been used,
	 * generate one from the class name
	 */

	if (uniqueName == null || uniqueName.length() == 0 || reservedNames.contains(uniqueName)) {
	    int n = object.getClass().getName().lastIndexOf(".");
	    preferredName = object.getClass().getName().substring(n + 1);
	    uniqueName = preferredName + Integer.toString(instances);
	    // The post-increment makes the body build the next candidate: with Button1 and Button2
	    // reserved, the loop exits with "Button3".
	    while (reservedNames.contains(preferredName + Integer.toString(instances++))) {
		uniqueName = preferredName + Integer.toString(instances);
	    }
	}
	/*
	 * Reserve the name
	 */
	reservedNames.addElement(uniqueName);
	return uniqueName;
    }

    /**
     * Returns a unique name built from the preferred name stub followed by
     * the first instance number not yet reserved, and reserves it.
     */
    
    private String getUniquePBName(String preferredNameStub) {
	// With "X1" and "X2" already reserved, the stub "X" gives "X3"; the numbering always starts at
	// 1.
	int instances = 1;
	String uniqueName = preferredNameStub + Integer.toString(instances);
	while (reservedNames.contains(preferredNameStub + Integer.toString(instances++))) {
	    uniqueName = preferredNameStub + Integer.toString(instances);
	}	

	/*
	 * Reserve the name
	 */
	reservedNames.addElement(uniqueName);
	return uniqueName;
    }

    /*
     * Creates models for the children of the component and adds them to the edit model
     */
    
    private void handleChildren(Component primary, BeanEditModel editModel) {
	
	Component components[] = null;
 	boolean canParentEditModels;
 	int i;
 	int depth = progressAmounts.size();
 	
	try {	
	    canParentEditModels = editModel.canParentEditModels();
	    
// For content panes
	    if (canParentEditModels && hasContentPane(primary)) {
		Component contentPane = getContentPane(primary);
		setProgressMessage(3, resabtcg.getString("Searching_through_ContentPane")); 
		// A RootPaneContainer is represented only by its content pane; its other children are not
		// enumerated.
		editModel.addComponentEditModel(this.createPBTree((Container)contentPane), contentPane.getName()); 
	    } else if (canParentEditModels) {
		components = editModel.getComponents(primary);
		if (components != null && components.length > 0) {
		    int parentShare = ((Integer)progressAmounts.peek()).intValue(); 
		    // Integer division drops the remainder, and a share can reach 0 in deep or wide trees.
		    progressAmounts.push(new Integer (parentShare / components.length)); 
		    String uniqueNames[] = new String[components.length];
		    for (i = 0; i < components.length; i++) {
			if (components[i] != null) {
			    uniqueNames[i] = getUniquePBName(components[i]);
			}
		    }
		    for (i = 0; i < components.length; i++) {
			Component component = components[i];
			// A null slot still consumes its share, so the siblings' total stays close to the
			// parent's share.
			if (component == null) {
			    this.incrementProgressCountBy(((Integer)progressAmounts.peek()).intValue());
			} else if (component instanceof Container) { 
			    // No increment here; a container's progress comes from its own handleChildren
			    // call.
			    editModel.addComponentEditModel(this.createPBTree((Container)component), uniqueNames[i]);
			} else if (component instanceof Component) { 
			    editModel.addComponentEditModel(this.createPBTree(component), uniqueNames[i]);
			    this.incrementProgressCountBy(((Integer)progressAmounts.peek()).intValue());
			}  else {
			    BeanEditModel bem = new BeanEditModel(component.getClass());
			    this.fillPBTree(component, bem);
			    editModel.addComponentEditModel(bem, uniqueNames[i]);
			    this.incrementProgressCountBy(((Integer)progressAmounts.peek()).intValue());
			}
		    }
	       	    // Popping restores the parent's share for the remaining siblings at the level
	       	    // above.
	       	    progressAmounts.pop();
		} 
	    } else {
		// A model that cannot hold children consumes its whole share at once.
		this.incrementProgressCountBy(((Integer)progressAmounts.peek()).intValue());
	    }
	} catch (Exception e) {
	    // An exception anywhere below is logged here, and the remaining siblings of this node are
	    // skipped; the share pushed for them is dropped, so the levels above continue with their own.
	    progressAmounts.setSize(depth);
	    System.out.println(MessageFormat.format(resabtcg.getString("Error_creating_node"), e.getClass().getName(), primary.getClass().getName())); 
	}
    }

    /*
     * Determine if the object has a content pane.
     *
     * @return true if the object is a RootPaneContainer
     */
    public static boolean hasContentPane(Object primary) {
	return primary instanceof RootPaneContainer;
    }

    /*
     * Determine if the object has a JMenuBar getter
     *
     * @return true if the object has a getJMenuBar method
     */
    public static boolean hasJMenu(Object primary) {
	MethodDescriptor[] methodDescriptors;
	try {
	    methodDescriptors = Introspector.getBeanInfo(primary.getClass()).getMethodDescriptors();
	} catch (Exception e) {
	    System.out.println(MessageFormat.format(resabtcg.getString("Could_not_find_requ"), primary.getClass().getName())); 
	    return false;
	}
	boolean menuFound = false;
	// Any method named getJMenuBar counts, whatever its parameters; introspection failure answers
	// false.
	for (int i = 0; i < methodDescriptors.length; i++) {
	    if (methodDescriptors[i].getName().equals("getJMenuBar")) {
		menuFound = true;
	    }
	}
	return menuFound;
    }

    /*
     * Determine if the object has a MenuBar getter
     *
     * @return true if the object has a getMenuBar method
     */
    public static boolean hasMenu(Object primary) {
	MethodDescriptor[] methodDescriptors;
	try {
	    methodDescriptors = Introspector.getBeanInfo(primary.getClass()).getMethodDescriptors();
	} catch (Exception e) {
	    System.out.println(MessageFormat.format(resabtcg.getString("Could_not_find_BeanInfo"), primary.getClass().getName())); 
	    return false;
	}
	boolean menuFound = false;
	for (int i = 0; i < methodDescriptors.length; i++) {
	    if (methodDescriptors[i].getName().equals("getMenuBar")) {
		menuFound = true;
	    }
	}
	return menuFound;
    }
    // uses the dialog passed to increase the percentage of completion of the dialog for this entry.
    private native void incrementProgressCountBy(int count);

    private void mapProperties(Object object, BeanEditModel bem) {
	bem.setDefaultEditModel(object, abpb.getNativeField());
    }

    // Native library providing the progress dialog methods
    static {
	// The native methods need this library; if it cannot be loaded, initializing the class fails
	// with UnsatisfiedLinkError.
	System.loadLibrary("metainfo");
    }

    // Shows a message in the progress dialog
    private native void setProgressMessage(int indent, String message);
}
