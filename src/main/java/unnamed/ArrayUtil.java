/*
 * Static array helpers that copy ranges typed after a sample array and build null-filled arrays of
 * another array's type.
 */
package unnamed;

import java.util.Arrays;
import java.util.Map;

public abstract class ArrayUtil {
    public static Object[] copyRange(Object[] objectArray, int n, int n2, Object[] objectArray2) {
        return Arrays.copyOfRange(objectArray, n, n2, objectArray2.getClass());
    }

    /**
     * Contents are dropped: a non-empty String[] with newLength 5 gives an all-null String[5].
     */
    public static Object[] copyOfLength(Object[] copyFrom, int newLength) {
        Object[] toInit;
        if (copyFrom.length != 0) {
            toInit = Arrays.copyOf(copyFrom, 0);
        } else {
            toInit = copyFrom;
        }
        return Arrays.copyOf(toInit, newLength);
    }

    public static Map emptyMap() {
        return MapFactory.create();
    }
}
