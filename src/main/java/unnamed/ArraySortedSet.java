/*
 * Keeps its elements in a read-only list that must already be sorted by the comparator with no
 * duplicates, so every lookup is a binary search over that list. Neighbour queries and range views
 * both go through headIndex and tailIndex, which turn a search result into a list position. Range
 * views wrap a subList of the same list, and the descending set copies and reverses it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A ReadOnlySortedSet over a read-only list that is sorted by the comparator and holds no
 * duplicates. Lookups binary-search the list; head, sub and tail sets are views of a part of it.
 */
public final class ArraySortedSet extends ReadOnlySortedSet {
    public static final ArraySortedSet NATURAL_EMPTY = new ArraySortedSet(ReadOnlyList.empty(), Orderings.natural());

    public final transient List elements;
    /**
     * True only for sets made by range from a subList of another set's list.
     */
    private final boolean view;

    public ArraySortedSet(List elements, Comparator comparator) {
        this(elements, comparator, false);
    }

    private ArraySortedSet(List elements, Comparator comparator, boolean view) {
        super(comparator);
        this.elements = elements;
        this.view = view;
    }

    @Override
    public Iterator iterator() {
        return elements.iterator();
    }

    @Override
    public Iterator descendingIterator() {
        return descendingSet().iterator();
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public boolean isView() {
        return view;
    }

    @Override
    public boolean contains(Object object) {
        try {
            // Null keys and keys the comparator cannot compare count as absent rather than
            // throwing.
            return object != null && Collections.binarySearch(elements, object, comparator) >= 0;
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override
    public Object first() {
        if (elements.isEmpty()) {
            throw new NoSuchElementException();
        }
        return elements.get(0);
    }

    @Override
    public Object last() {
        if (elements.isEmpty()) {
            throw new NoSuchElementException();
        }
        return elements.get(elements.size() - 1);
    }

    @Override
    public Object lower(Object object) {
        // For elements [10, 20, 30], lower(20) takes headIndex 1 and returns 10; elementAt turns
        // an index of -1 into null.
        return elementAt(headIndex(object, false) - 1);
    }

    @Override
    public Object floor(Object object) {
        return elementAt(headIndex(object, true) - 1);
    }

    @Override
    public Object ceiling(Object object) {
        // For [10, 20, 30], ceiling(25) finds insertion point 2 and returns 30, while higher(30)
        // gets index 3 and returns null.
        return elementAt(tailIndex(object, true));
    }

    @Override
    public Object higher(Object object) {
        return elementAt(tailIndex(object, false));
    }

    @Override
    public ReadOnlySortedSet createDescendingSet() {
        List reversed = new ArrayList(elements);
        Collections.reverse(reversed);
        // The comparator is reversed along with the copy, so the reversed list stays sorted for
        // binary search.
        return new ArraySortedSet(ReadOnlyList.fromArray(reversed.toArray(), reversed.size()),
                Collections.reverseOrder(comparator));
    }

    @Override
    public ReadOnlySortedSet headSetInternal(Object object, boolean bl) {
        return range(0, headIndex(object, bl));
    }

    @Override
    public ReadOnlySortedSet subSetInternal(Object object, boolean bl, Object object2, boolean bl2) {
        // The upper bound is searched in the tail's own list, not in this one.
        return tailSetInternal(object, bl).headSetInternal(object2, bl2);
    }

    @Override
    public ReadOnlySortedSet tailSetInternal(Object object, boolean bl) {
        return range(tailIndex(object, bl), elements.size());
    }

    /** The count of elements before the key, or up to and including it when inclusive. */
    private int headIndex(Object key, boolean inclusive) {
        int index = Collections.binarySearch(elements, key, comparator);
        if (index < 0) {
            // A missing key gives -(insertion point) - 1, so this recovers the insertion point:
            // key 25 in [10, 20, 30] gives -3, then 2.
            return -index - 1;
        }
        return inclusive ? index + 1 : index;
    }

    /** The index of the first element from the key on, or after it when not inclusive. */
    private int tailIndex(Object key, boolean inclusive) {
        int index = Collections.binarySearch(elements, key, comparator);
        if (index < 0) {
            return -index - 1;
        }
        return inclusive ? index : index + 1;
    }

    private Object elementAt(int index) {
        return index >= 0 && index < elements.size() ? elements.get(index) : null;
    }

    private ReadOnlySortedSet range(int from, int to) {
        // A range covering the whole list returns this set, not a new view.
        if (from == 0 && to == elements.size()) {
            return this;
        }
        if (from >= to) {
            return ReadOnlySortedSet.emptySet(comparator);
        }
        // The view shares the backing list through subList, without copying it.
        return new ArraySortedSet(elements.subList(from, to), comparator, true);
    }
}
