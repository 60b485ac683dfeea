package unnamed;

import java.util.Comparator;

/**
 * Elements that come in the order of a comparator.
 */
public interface OrderedIterable {
    /**
     * OrderedIterables matches this comparator against another one with equals.
     */
    Comparator comparator();
}
