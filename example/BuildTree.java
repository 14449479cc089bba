import com.ibm.uvm.abt.edit.metainfo.TreeBuilder;

/**
 * Does the native caller's part: builds the model tree of the bean class named by the first
 * argument, with System.err as the progress dialog, and prints the model (or null) on System.out.
 */
public class BuildTree {

    public static void main(String[] args) {
	System.out.println(new TreeBuilder(System.err).createPBTree(args[0]));
    }
}
