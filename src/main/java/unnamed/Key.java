package unnamed;

/**
 * The key of a child in a TreeNode; keys sort by name.
 */
public final class Key implements Comparable<Key> {
    public final String name;

    public Key(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(Key other) {
        // Plain string order, so "10" sorts before "9"; it agrees with equals.
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Key && ((Key) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
