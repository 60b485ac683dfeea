package unnamed;

public final class ArrayChecks {

    private ArrayChecks() {
    }

    /**
     * Throws NullPointerException when one of the first n elements is null.
     */
    public static Object[] checkElements(Object[] array, int n) {
        // Only indices below n are checked; an n past the array's length throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < n; i++) {
            Checks.checkNotNull(array[i], "element " + i);
        }
        return array;
    }
}
