/*
 * Tests TreeBuilder.createPBTree on small AWT and Swing bean classes nested here, and checks the
 * tree text rendered by the model, a kept property value, the progress written to the dialog
 * stream, null results for unusable classes, and the static query helpers. Every build goes
 * through build, which hands the builder a class name rather than a class.
 */
package com.ibm.uvm.abt.edit.metainfo;

import static org.junit.Assert.*;

import com.ibm.uvm.abt.edit.constructs.RootBeanEditModel;

import java.awt.*;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.*;

import org.junit.Test;

public class TreeBuilderTest {

    /**
     * Both buttons are named "ok", so the expected tree keeps the first name and shows the second
     * as Button1, giving each part a unique name.
     */
    public static class AwtForm extends Panel {
	public AwtForm() {
	    setBackground(Color.blue);
	    add(named(new Button("OK"), "ok"));
	    add(named(new Button("OK too"), "ok"));
	    add(named(new Label("Title"), "title"));
	    add(named(new Checkbox("Check"), "check"));
	    Panel inner = new Panel();
	    inner.add(named(new TextField(), "field"));
	    add(named(inner, "inner"));
	}
    }

    /**
     * Its buttons are expected under a content pane named JFrameContentPane, and its menu bar as
     * the property JMenuBar, not as a part.
     */
    public static class SwingWindow extends JFrame {
	public SwingWindow() {
	    getContentPane().add(new JButton("One"));
	    getContentPane().add(new JButton("Two"));
	    JMenu menu = new JMenu("File");
	    menu.add(new JMenuItem("Open"));
	    menu.add(new JMenuItem("Save"));
	    setJMenuBar(new JMenuBar());
	    getJMenuBar().add(menu);
	}
    }

    /**
     * Its Recent menu sits inside File, so the expected tree nests Menu2 under Menu1 with its item
     * a level deeper.
     */
    public static class AwtFrame extends Frame {
	public AwtFrame() {
	    Menu menu = new Menu("File");
	    menu.add(new MenuItem("Open"));
	    Menu recent = new Menu("Recent");
	    recent.add(new MenuItem("Last"));
	    menu.add(recent);
	    setMenuBar(new MenuBar());
	    getMenuBar().add(menu);
	}
    }

    /**
     * It has only a constructor taking a String, so createPBTree is expected to give null for it.
     */
    public static class NoDefaultConstructor extends Panel {
	public NoDefaultConstructor(String name) {
	}
    }

    static Component named(Component component, String name) {
	component.setName(name);
	return component;
    }

    static RootBeanEditModel build(PrintStream dialog, Class beanClass) {
	return new TreeBuilder(dialog).createPBTree(beanClass.getName());
    }

    /**
     * The blue background set in the constructor must come back as the background property value.
     */
    @Test
    public void awtBeanGetsUniquelyNamedChildrenAndItsPropertyValues() {
	RootBeanEditModel model = build(null, AwtForm.class);
	assertEquals(AwtForm.class.getName()
		+ "\n  ok: java.awt.Button\n  Button1: java.awt.Button\n  title: java.awt.Label"
		+ "\n  check: java.awt.Checkbox\n  inner: java.awt.Panel\n    field: java.awt.TextField",
		model.toString());
	assertEquals(Color.blue, model.getPropertyValue("background"));
    }

    @Test
    public void swingWindowGetsItsContentPaneAndJMenuBar() {
	assertEquals(SwingWindow.class.getName()
		+ "\n  JFrameContentPane: javax.swing.JPanel"
		+ "\n    JButton1: javax.swing.JButton\n    JButton2: javax.swing.JButton"
		+ "\n  JMenuBar = javax.swing.JMenuBar\n    JMenu1: javax.swing.JMenu"
		+ "\n      JMenuItem1: javax.swing.JMenuItem\n      JMenuItem2: javax.swing.JMenuItem",
		build(null, SwingWindow.class).toString());
    }

    @Test
    public void awtFrameGetsItsMenuBarWithMenusAndItems() {
	assertEquals(AwtFrame.class.getName()
		+ "\n  menuBar = java.awt.MenuBar\n    Menu1: java.awt.Menu"
		+ "\n      MenuItem1: java.awt.MenuItem\n      Menu2: java.awt.Menu"
		+ "\n        MenuItem2: java.awt.MenuItem",
		build(null, AwtFrame.class).toString());
    }

    @Test
    public void progressReachesTheCallersDialog() {
	// The dialog stream autoflushes, so every progress line lands in the buffer before it is read.
	ByteArrayOutputStream shown = new ByteArrayOutputStream();
	build(new PrintStream(shown, true), AwtForm.class);
	String[] lines = shown.toString().split("\n");
	int total = 0;
	for (int i = 0; i < lines.length; i++) {
	    // Lines starting with a plus sign are progress increments, whose numbers are summed into
	    // total.
	    if (lines[i].startsWith("+")) {
		total += Integer.parseInt(lines[i].substring(1));
	    }
	}
	assertEquals("2: Analyzing " + AwtForm.class.getName(), lines[0]);
	// The cleanup message is expected as the second-to-last line.
	assertEquals("3: Cleaning up...", lines[lines.length - 2]);
	// The whole budget shared among the children, then one step for each of the six names
	assertEquals(135 + 6, total);
    }

    @Test
    public void unknownOrUninstantiableClassesGiveNull() {
	// System.out is swapped because the missing-class message is printed there, and it is restored
	// in finally so later tests print normally.
	PrintStream out = System.out;
	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	System.setOut(new PrintStream(printed, true));
	try {
	    assertNull(new TreeBuilder(null).createPBTree("no.such.Bean"));
	} finally {
	    System.setOut(out);
	}
	assertTrue(printed.toString().contains("Could not find class no.such.Bean"));
	assertNull(build(null, NoDefaultConstructor.class));
    }

    @Test
    public void queriesAnswerForAnyObject() {
	SwingWindow window = new SwingWindow();
	assertTrue(TreeBuilder.hasContentPane(window));
	assertTrue(TreeBuilder.hasJMenu(window));
	assertSame(window.getJMenuBar(), TreeBuilder.getJMenuBar(window));
	AwtFrame frame = new AwtFrame();
	assertFalse(TreeBuilder.hasContentPane(frame) || TreeBuilder.hasJMenu(frame));
	assertTrue(TreeBuilder.hasMenu(frame));
	assertSame(frame.getMenuBar(), TreeBuilder.getMenuBar(frame));
	// A String has no content pane and no menus, so each query must answer false or null instead
	// of failing.
	Object plain = "neither";
	assertFalse(TreeBuilder.hasContentPane(plain) || TreeBuilder.hasJMenu(plain) || TreeBuilder.hasMenu(plain));
	assertNull(TreeBuilder.getJMenuBar(plain));
	assertNull(TreeBuilder.getMenuBar(plain));
    }
}
