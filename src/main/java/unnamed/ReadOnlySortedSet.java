/*
 * Base of immutable navigable sets ordered by a comparator. Static factories sort, de-duplicate
 * and wrap elements in an ArraySortedSet, reusing an existing set when they can. The public range
 * methods check their arguments and delegate to abstract internal hooks that subclasses implement.
 * The poll operations always throw.
 */
package unnamed;

import j$.util.SortedSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.NavigableSet;

public abstract class ReadOnlySortedSet extends ReadOnlySet implements NavigableSet, OrderedIterable, SortedSet {
    public final transient Comparator comparator;
    /**
     * Built lazily by descendingSet and linked back, so reversing the reversed set returns this
     * same instance.
     */
    public transient ReadOnlySortedSet descending;

    public ReadOnlySortedSet(Comparator comparator) {
        this.comparator = comparator;
    }

    /**
     * Natural ordering shares one empty instance; any other comparator gets a new empty set.
     */
    public static ArraySortedSet emptySet(Comparator comparator) {
        if (Orderings.natural().equals(comparator)) {
            return ArraySortedSet.NATURAL_EMPTY;
        }
        return new ArraySortedSet(ReadOnlyList.empty(), comparator);
    }

    public static int compareElements(Comparator comparator, Object obj, Object obj2) {
        return comparator.compare(obj, obj2);
    }

    /**
     * Sorts the first n entries of objArr in place, so the caller's array is changed. For example,
     * [3, 1, 3, 2] with n 4 sorts to [1, 2, 3, 3], keeps n2 = 3 and ends as [1, 2, 3, null].
     */
    public static ReadOnlySortedSet sortedCopyOf(Comparator comparator, int n, Object... objArr) {
        if (n == 0) {
            return ReadOnlySortedSet.emptySet(comparator);
        }
        ArrayChecks.checkElements(objArr, n);
        Arrays.sort(objArr, 0, n, comparator);
        // Drops adjacent duplicates, keeping the first of each run
        int n2 = 1;
        int i = 1;
        while (i < n) {
            Object object = objArr[i];
            if (comparator.compare(object, objArr[n2 - 1]) != 0) {
                objArr[n2] = object;
                ++n2;
            }
            ++i;
        }
        // Clears the slots past the kept elements so they hold no stale references.
        Arrays.fill(objArr, n2, n, null);
        // Copies only when under half the array is used; in the example 3 < 2 fails, so the array
        // itself backs the list, limited to n2 entries.
        Object[] elements = n2 < objArr.length / 2 ? Arrays.copyOf(objArr, n2) : objArr;
        return new ArraySortedSet(ReadOnlyList.fromArray(elements, n2), comparator);
    }

    public static ReadOnlySortedSet copyOf(Comparator comparator, Iterable iterable) {
        Checks.notNull(comparator);
        // A ReadOnlySortedSet with the same comparator is returned as is unless isView reports it
        // as a view; anything else is copied to an array and sorted.
        if (OrderedIterables.hasSameComparator(comparator, iterable) && (iterable instanceof ReadOnlySortedSet)) {
            ReadOnlySortedSet sortedSet = (ReadOnlySortedSet) iterable;
            if (!sortedSet.isView()) {
                return sortedSet;
            }
        }
        Object[] elements = IterableArrays.toArray(iterable);
        return ReadOnlySortedSet.sortedCopyOf(comparator, elements.length, elements);
    }

    public static ReadOnlySortedSet copyOfCollection(Comparator comparator, Collection collection) {
        return ReadOnlySortedSet.copyOf(comparator, collection);
    }

    public ReadOnlySortedSet descendingSet() {
        ReadOnlySortedSet readOnlySortedSet = this.descending;
        if (readOnlySortedSet == null) {
            readOnlySortedSet = this.createDescendingSet();
            this.descending = readOnlySortedSet;
            readOnlySortedSet.descending = this;
        }
        return readOnlySortedSet;
    }

    /**
     * The upper bound is exclusive by default, while tailSet below is inclusive and subSet is
     * half-open.
     */
    public ReadOnlySortedSet headSet(Object object) {
        return this.headSet(object, false);
    }

    public ReadOnlySortedSet headSet(Object object, boolean bl) {
        return this.headSetInternal(Checks.notNull(object), bl);
    }

    public ReadOnlySortedSet subSet(Object object, Object object2) {
        return this.subSet(object, true, object2, false);
    }

    public ReadOnlySortedSet subSet(Object object, boolean bl, Object object2, boolean bl2) {
        Checks.notNull(object);
        Checks.notNull(object2);
        // Bounds must be non-null and in order under this set's comparator; equal bounds are
        // allowed.
        Checks.argument(this.comparator.compare(object, object2) <= 0);
        return this.subSetInternal(object, bl, object2, bl2);
    }

    public ReadOnlySortedSet tailSet(Object object) {
        return this.tailSet(object, true);
    }

    public ReadOnlySortedSet tailSet(Object object, boolean bl) {
        return this.tailSetInternal(Checks.notNull(object), bl);
    }

    public int compare(Object object, Object object2) {
        return ReadOnlySortedSet.compareElements(this.comparator, object, object2);
    }

    public Comparator comparator() {
        return this.comparator;
    }

    public final Object pollFirst() {
        throw new UnsupportedOperationException();
    }

    public final Object pollLast() {
        throw new UnsupportedOperationException();
    }

    public abstract ReadOnlySortedSet createDescendingSet();

    public abstract ReadOnlySortedSet headSetInternal(Object object, boolean bl);

    public abstract ReadOnlySortedSet subSetInternal(Object object, boolean bl, Object object2, boolean bl2);

    public abstract ReadOnlySortedSet tailSetInternal(Object object, boolean bl);
}
