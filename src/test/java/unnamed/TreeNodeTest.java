/*
 * Checks that TreeNode.MAX_NODE compares above an ordinary node, is not equal to an empty Node,
 * returns itself for the empty path and has no children under a named path.
 */
package unnamed;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TreeNodeTest {

    @Test
    public void maxNodeSortsLastAndHasOnlyItself() {
        TreeNode leaf = new Node(1);
        // The comparison is checked from both sides, so both MAX_NODE's compareTo and an ordinary
        // node's compareTo must order MAX_NODE last.
        assertTrue(TreeNode.MAX_NODE.compareTo(leaf) > 0);
        assertTrue(leaf.compareTo(TreeNode.MAX_NODE) < 0);
        assertNotEquals(new Node(), TreeNode.MAX_NODE);
        assertSame(TreeNode.MAX_NODE, TreeNode.MAX_NODE.getChild(new Path()));
        assertTrue(TreeNode.MAX_NODE.getChild(new Path("a")).isEmpty());
    }
}
