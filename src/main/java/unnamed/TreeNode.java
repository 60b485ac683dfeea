/*
 * Interface for tree nodes that can be compared, iterated and reached by Path or Key; replace,
 * append, remove and insert each return a TreeNode. MAX_NODE is a shared sentinel whose
 * compareWith returns 1 against any other node and 0 only against itself. Its equality is
 * identity, it reports itself non-empty, and it has no path to any child.
 */
package unnamed;

import java.util.Iterator;

/**
 * A node of a tree whose children are reached by key or by path.
 */
public interface TreeNode extends Comparable, Iterable {
    /**
     * Selects one of two output styles for render.
     */
    public enum Format {
        V1,
        V2;


        private Format() {
        }
    }

    public final static Node MAX_NODE = new Node() {

        @Override
        public int compareWith(TreeNode other) {
            if (other == this) {
                return 0;
            }
            return 1;
        }

        @Override
        public boolean hasPath(Path path) {
            return false;
        }

        @Override
        public int compareTo(Object o) {
            // The cast throws ClassCastException for an argument that is not a TreeNode.
            return compareWith((TreeNode) o);
        }

        @Override
        public boolean equals(Object o) {
            return o == this;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public TreeNode getChild(Path p) {
            // An empty path resolves to the node itself; any other path gives the EmptyNodes
            // instance.
            if (p.isEmpty()) {
                return getNode();
            }
            return EmptyNodes.getInstance();
        }

        @Override
        public TreeNode getNode() {
            return this;
        }

        @Override
        public String toString() {
            return "<Max Node>";
        }
    };

    public String render(Format format);

    public String describe();

    public boolean isLeaf();

    public boolean isEmpty();

    public Object getValue();

    public Object getValueOf(boolean articulate);

    public TreeNode getNode();

    public TreeNode getChild(Path path);

    public int size();

    public TreeNode replace(Path path, TreeNode tree);

    public TreeNode append(TreeNode n);

    public TreeNode remove(Key k);

    public boolean hasPath(Path path);

    public TreeNode insert(Key key, TreeNode value);

    public Path resolve(Path path);

    public abstract Iterator childrenIterator();
}
