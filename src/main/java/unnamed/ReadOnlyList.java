package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lists that callers cannot change.
 */
public final class ReadOnlyList {

    private ReadOnlyList() {
    }

    public static List empty() {
        return Collections.emptyList();
    }

    /**
     * The first n slots of the array, backed by it and not copied.
     */
    public static List fromArray(Object[] array, int n) {
        // Throws when n is negative or larger than the array's length.
        return Collections.unmodifiableList(Arrays.asList(array).subList(0, n));
    }
}
