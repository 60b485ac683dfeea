package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An immutable TreeNode: a leaf holding a value, or children sorted by key. The no-arg node is empty.
 */
public class Node implements TreeNode {
    public final Object value;
    private final TreeMap<Key, TreeNode> children;

    public Node() {
        this(null, new TreeMap<>());
    }

    public Node(Object value) {
        this(value, new TreeMap<>());
    }

    /**
     * The map is kept, not copied; every caller passes a new map, which keeps the node unchanged
     * afterwards.
     */
    private Node(Object value, TreeMap<Key, TreeNode> children) {
        this.value = value;
        this.children = children;
    }

    /**
     * Orders nodes by their V2 rendering; MAX_NODE comes after every node.
     */
    public int compareWith(TreeNode other) {
        // Compares rendered text, so the leaves 10 and 9 order as "10" before "9".
        return other == MAX_NODE ? -1 : render(Format.V2).compareTo(other.render(Format.V2));
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((TreeNode) o);
    }

    @Override
    public boolean equals(Object o) {
        // Equal when the V2 renderings match: the Integer 1 and the Long 1 both render 1 and are
        // equal, while the String "1" renders quoted and is not.
        return o instanceof TreeNode && compareWith((TreeNode) o) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same rendering that equals compares, so equal nodes hash alike.
        return render(Format.V2).hashCode();
    }

    @Override
    public String toString() {
        return describe();
    }

    /**
     * V1 is plain text, (a:1,b:x); V2 is JSON, {"a":1,"b":"x"}.
     */
    @Override
    public String render(Format format) {
        boolean json = format == Format.V2;
        if (isLeaf()) {
            // JSON quotes only strings; other leaves use String.valueOf, so true renders as true
            // in both formats.
            return json && value instanceof String ? quote((String) value) : String.valueOf(value);
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<Key, TreeNode> child : children.entrySet()) {
            // A comma goes before every child except the first.
            out.append(out.length() == 0 ? "" : ",").append(json ? quote(child.getKey().name) : child.getKey().name)
                    .append(':').append(child.getValue().render(format));
        }
        return json ? "{" + out + "}" : "(" + out + ")";
    }

    private static String quote(String s) {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again.
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    @Override
    public String describe() {
        return render(Format.V1);
    }

    @Override
    public boolean isLeaf() {
        // Any node with a value counts as a leaf; nodes built by insert never have one.
        return value != null;
    }

    @Override
    public boolean isEmpty() {
        return value == null && children.isEmpty();
    }

    @Override
    public Object getValue() {
        return getValueOf(false);
    }

    /**
     * A leaf's value, or the children's values by key name. Unless articulate, children keyed 0 to
     * n-1 give a list.
     */
    @Override
    public Object getValueOf(boolean articulate) {
        if (isLeaf() || isEmpty()) {
            // A leaf gives its value; the empty node gives null.
            return value;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<Key, TreeNode> child : children.entrySet()) {
            map.put(child.getKey().name, child.getValue().getValueOf(articulate));
        }
        List<Object> list = new ArrayList<>();
        // Keys "0", "1" and "2" give a list in number order, although the map orders "10" before
        // "2"; keys "0" and "2" stop at the missing "1".
        while (!articulate && map.containsKey(String.valueOf(list.size()))) {
            list.add(map.get(String.valueOf(list.size())));
        }
        // Only when every key was taken is the list returned; articulate always keeps the map.
        return list.size() == map.size() ? list : map;
    }

    @Override
    public TreeNode getNode() {
        return this;
    }

    @Override
    public TreeNode getChild(Path path) {
        if (path.isEmpty()) {
            return this;
        }
        TreeNode child = children.get(path.front());
        // A missing key ends the walk at the shared empty node.
        return child == null ? EmptyNodes.getInstance() : child.getChild(path.popFront());
    }

    @Override
    public int size() {
        return children.size();
    }

    @Override
    public TreeNode replace(Path path, TreeNode tree) {
        if (path.isEmpty()) {
            return tree;
        }
        // Missing nodes start from the empty node, so replace builds every node along the path.
        TreeNode child = children.getOrDefault(path.front(), EmptyNodes.getInstance());
        return insert(path.front(), child.replace(path.popFront(), tree));
    }

    /**
     * Adds n's children, replacing those under the same keys; a leaf replaces this node.
     */
    @Override
    public TreeNode append(TreeNode n) {
        // An empty n adds nothing and returns this node.
        if (n.isLeaf()) {
            return n;
        }
        TreeNode merged = this;
        for (Object o : n) {
            Map.Entry<Key, TreeNode> child = (Map.Entry<Key, TreeNode>) o;
            // Through insert, an empty child of n removes that key here.
            merged = merged.insert(child.getKey(), child.getValue());
        }
        return merged;
    }

    @Override
    public TreeNode remove(Key k) {
        // Removing the last child gives the shared empty node.
        return insert(k, EmptyNodes.getInstance());
    }

    @Override
    public boolean hasPath(Path path) {
        return !getChild(path).isEmpty();
    }

    /**
     * Puts value under key; an empty value removes the key. A leaf becomes a node with children.
     */
    @Override
    public TreeNode insert(Key key, TreeNode value) {
        // Works on a copy, so this node stays unchanged.
        TreeMap<Key, TreeNode> copy = new TreeMap<>(children);
        if (value.isEmpty()) {
            copy.remove(key);
        } else {
            copy.put(key, value);
        }
        // With no children left, the shared empty node is returned instead of a new Node.
        // Inserting into a leaf drops its value.
        return copy.isEmpty() ? EmptyNodes.getInstance() : new Node(null, copy);
    }

    /**
     * The longest front part of path that leads to a node here.
     */
    @Override
    public Path resolve(Path path) {
        int found = 0;
        // Each step checks the longer path again from this node: with a/b present, a/b/c resolves
        // to a/b.
        while (found < path.keys.size() && hasPath(new Path(path.keys.subList(0, found + 1)))) {
            found++;
        }
        return new Path(path.keys.subList(0, found));
    }

    /**
     * The child nodes in key order.
     */
    @Override
    public Iterator childrenIterator() {
        // Unmodifiable, so remove on the iterator fails instead of changing the node.
        return Collections.unmodifiableCollection(children.values()).iterator();
    }

    /**
     * The children as key and node entries, in key order.
     */
    @Override
    public Iterator iterator() {
        // Unmodifiable, so neither the iterator nor the entries can change the children.
        return Collections.unmodifiableMap(children).entrySet().iterator();
    }
}
