package unnamed;

import java.util.AbstractSet;

/**
 * A set that callers cannot change: add throws, and its subclasses' iterators do not remove, so
 * remove, clear and the bulk changes throw too.
 */
public abstract class ReadOnlySet extends AbstractSet {

    /**
     * True when the set shows part of a larger set's storage, so a copy can let that go.
     */
    public boolean isView() {
        // The default: the set owns its own storage.
        return false;
    }
}
