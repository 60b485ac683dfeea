package unnamed;

import java.util.ArrayList;
import java.util.Collection;

public final class IterableArrays {

    private IterableArrays() {
    }

    /**
     * A new array of the elements in iteration order, which the caller may change.
     */
    public static Object[] toArray(Iterable elements) {
        // A collection makes its array in one step; any other iterable is walked into a list
        // first.
        if (elements instanceof Collection) {
            return ((Collection) elements).toArray();
        }
        ArrayList list = new ArrayList();
        for (Object element : elements) {
            list.add(element);
        }
        return list.toArray();
    }
}
