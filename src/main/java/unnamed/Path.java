package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of keys leading from a TreeNode down to one of its descendants.
 */
public final class Path {
    public final List<Key> keys;

    public Path(String... names) {
        keys = new ArrayList<>();
        for (String name : names) {
            keys.add(new Key(name));
        }
    }

    /**
     * The list is used as given, not copied; popFront's paths share it.
     */
    public Path(List<Key> keys) {
        this.keys = keys;
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    /**
     * Fails on an empty path; test isEmpty first.
     */
    public Key front() {
        return keys.get(0);
    }

    /**
     * A view of the same list without the first key.
     */
    public Path popFront() {
        return new Path(keys.subList(1, keys.size()));
    }
}
