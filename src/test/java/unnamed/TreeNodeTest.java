package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import org.junit.Test;

public class TreeNodeTest {

    @Test
    public void reachesChildrenByKeyAndPathAndRendersThem() {
        TreeNode tree = new Node().insert(new Key("b"), new Node(2)).replace(new Path("a", "x"), new Node("say \"hi\""));
        assertEquals("say \"hi\"", tree.getChild(new Path("a", "x")).getValue());
        assertTrue(tree.hasPath(new Path("b")));
        assertFalse(tree.hasPath(new Path("b", "c")));
        assertEquals(List.of(new Key("a")), tree.resolve(new Path("a", "y")).keys);
        assertEquals("(a:(x:say \"hi\"),b:2)", tree.render(TreeNode.Format.V1));
        assertEquals("{\"a\":{\"x\":\"say \\\"hi\\\"\"},\"b\":2}", tree.render(TreeNode.Format.V2));
        assertEquals(new Node().insert(new Key("b"), new Node(2)), tree.remove(new Key("a")));
        assertTrue(tree.remove(new Key("a")).remove(new Key("b")).isEmpty());
    }

    @Test
    public void valuesTurnIndexedChildrenIntoListsUnlessArticulate() {
        TreeNode list = new Node().append(new Node().insert(new Key("0"), new Node("x")).insert(new Key("1"), new Node("y")));
        assertEquals(List.of("x", "y"), list.getValue());
        assertEquals(Map.of("0", "x", "1", "y"), list.getValueOf(true));
    }

    @Test
    public void maxNodeSortsLastAndHasOnlyItself() {
        TreeNode leaf = new Node(1);
        assertTrue(TreeNode.MAX_NODE.compareTo(leaf) > 0);
        assertTrue(leaf.compareTo(TreeNode.MAX_NODE) < 0);
        assertNotEquals(new Node(), TreeNode.MAX_NODE);
        assertSame(TreeNode.MAX_NODE, TreeNode.MAX_NODE.getChild(new Path()));
        assertTrue(TreeNode.MAX_NODE.getChild(new Path("a")).isEmpty());
    }
}
