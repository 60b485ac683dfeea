/*
 * One Node, made once, shared by every caller of getInstance.
 */
package unnamed;

/**
 * Holds the empty TreeNode.
 */
public final class EmptyNodes {
    private static final TreeNode EMPTY = new Node();

    private EmptyNodes() {
    }

    public static TreeNode getInstance() {
        return EMPTY;
    }
}
