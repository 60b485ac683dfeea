/*
 * Tests ReadOnlySortedSet, an immutable navigable set built by sorting and deduplicating its input
 * under a comparator. The static factories produce the sets, and the navigation and range methods
 * return further sets, some of which are views over the same backing data. copyOf decides whether
 * an existing set can be returned as it is. The tests also check that nulls are refused and that
 * each mutating call tried, on the set, its iterator and a view, throws.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import org.junit.Test;

public class ReadOnlySortedSetTest {

    /**
     * Natural ordering shared by all tests; copyOf reuses an existing set only when that set's
     * comparator matches this one.
     */
    private static final Comparator NATURAL = Orderings.natural();

    /**
     * Collects a set's elements in iteration order, which is the order the assertions compare
     * against.
     */
    private static List list(Iterable set) {
        List out = new ArrayList();
        set.forEach(out::add);
        return out;
    }

    private static ReadOnlySortedSet tens() {
        // The duplicate 10 is dropped and the rest are sorted, giving 10, 20, 30.
        return ReadOnlySortedSet.copyOfCollection(NATURAL, Arrays.asList(30, 10, 20, 10));
    }

    @Test
    public void copiesSortWithoutDuplicatesAndNavigate() {
        Object[] array = {"b", "a", "b", "c"};
        // sortedCopyOf works in place: the array is sorted and deduplicated to a, b, c, and the
        // freed last slot is nulled, as the next assertion checks.
        ReadOnlySortedSet letters = ReadOnlySortedSet.sortedCopyOf(NATURAL, 4, array);
        assertEquals(Arrays.asList("a", "b", "c"), list(letters));
        assertEquals(Arrays.asList("a", "b", "c", null), Arrays.asList(array));
        assertTrue(letters.contains("b") && !letters.contains("d") && !letters.contains(null));
        // An empty copy in natural order is the shared empty instance.
        assertSame(ArraySortedSet.NATURAL_EMPTY, ReadOnlySortedSet.sortedCopyOf(NATURAL, 0));

        ReadOnlySortedSet set = tens();
        assertEquals(Arrays.asList(10, 20, 30), list(set));
        assertEquals(10, set.first());
        assertEquals(30, set.last());
        // For 20, which is in the set, lower and higher step past it while floor and ceiling
        // return it. For 25, which is absent, lower and floor both give 20 and ceiling and higher
        // both give 30.
        assertEquals(Arrays.asList(10, 20, 20, 30), Arrays.asList(set.lower(20), set.floor(20), set.ceiling(20), set.higher(20)));
        assertEquals(Arrays.asList(20, 20, 30, 30), Arrays.asList(set.lower(25), set.floor(25), set.ceiling(25), set.higher(25)));
        assertNull(set.lower(10));
        assertNull(set.higher(30));
    }

    @Test
    public void headSubAndTailSetsFollowTheirBounds() {
        ReadOnlySortedSet set = tens();
        assertEquals(Arrays.asList(10), list(set.headSet(20)));
        assertEquals(Arrays.asList(10, 20), list(set.headSet(20, true)));
        assertEquals(Arrays.asList(20, 30), list(set.tailSet(20)));
        assertEquals(Arrays.asList(30), list(set.tailSet(20, false)));
        // subSet includes its lower bound and excludes the upper one by default, so 10..30 yields
        // 10 and 20; with both ends exclusive only 20 remains.
        assertEquals(Arrays.asList(10, 20), list(set.subSet(10, 30)));
        assertEquals(Arrays.asList(20), list(set.subSet(10, false, 30, false)));
        assertTrue(set.subSet(20, 20).isEmpty());
        // A lower bound above the upper bound is refused.
        assertThrows(IllegalArgumentException.class, () -> set.subSet(30, 10));
        // A head bound beyond the last element covers the whole set, so the set itself is
        // returned.
        assertSame(set, set.headSet(40));

        // a set is reused by copyOf only with the same comparator and when it is not a view
        assertSame(set, ReadOnlySortedSet.copyOf(NATURAL, set));
        ReadOnlySortedSet head = set.headSet(30);
        assertTrue(head.isView());
        // A headSet view is copied into a new set that is equal to the view.
        ReadOnlySortedSet copy = ReadOnlySortedSet.copyOf(NATURAL, head);
        assertNotSame(head, copy);
        assertEquals(head, copy);
        // A different comparator forces a re-sorted copy.
        assertEquals(Arrays.asList(30, 20, 10), list(ReadOnlySortedSet.copyOf(Collections.reverseOrder(), set)));
    }

    @Test
    public void descendingSetReversesOrderAndBounds() {
        ReadOnlySortedSet set = tens();
        ReadOnlySortedSet descending = set.descendingSet();
        assertEquals(Arrays.asList(30, 20, 10), list(descending));
        // Reversing a descending set gives back the original instance.
        assertSame(set, descending.descendingSet());
        assertEquals(Arrays.asList(30, 20, 10), list(set::descendingIterator));
        // On the descending set, headSet(20) means the elements before 20 in descending order, so
        // only 30. higher(20) likewise means the next element in that order, which is 10.
        assertEquals(Arrays.asList(30), list(descending.headSet(20)));
        assertEquals(10, descending.higher(20));
    }

    @Test
    public void rejectsNullsAndChanges() {
        ReadOnlySortedSet set = tens();
        assertThrows(NullPointerException.class, () -> ReadOnlySortedSet.sortedCopyOf(NATURAL, 2, "a", null));
        assertThrows(NullPointerException.class, () -> set.headSet(null));
        assertThrows(NullPointerException.class, () -> set.subSet(10, null));
        assertThrows(UnsupportedOperationException.class, () -> set.add(40));
        assertThrows(UnsupportedOperationException.class, () -> set.remove(10));
        assertThrows(UnsupportedOperationException.class, set::pollFirst);
        Iterator iterator = set.iterator();
        iterator.next();
        assertThrows(UnsupportedOperationException.class, iterator::remove);
        // Views reject changes too, and the set still holds its three elements afterwards.
        assertThrows(UnsupportedOperationException.class, () -> set.headSet(30).clear());
        assertEquals(3, set.size());
    }
}
