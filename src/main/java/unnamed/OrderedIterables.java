package unnamed;

import java.util.Comparator;
import java.util.SortedSet;

public final class OrderedIterables {

    private OrderedIterables() {
    }

    /**
     * True when the elements are already sorted by an equal comparator. A SortedSet without a
     * comparator is in natural order.
     */
    public static boolean hasSameComparator(Comparator comparator, Iterable elements) {
        Comparator own;
        if (elements instanceof SortedSet) {
            own = ((SortedSet) elements).comparator();
            if (own == null) {
                // A SortedSet without a comparator is in natural order, so it is matched against
                // the shared natural comparator.
                own = Orderings.natural();
            }
        } else if (elements instanceof OrderedIterable) {
            own = ((OrderedIterable) elements).comparator();
        } else {
            return false;
        }
        // Compared with equals: an equal ordering in another comparator object still gives false,
        // unless that comparator overrides equals.
        return comparator.equals(own);
    }
}
