package unnamed;

/**
 * The null check of the JSON pieces.
 */
public final class zv {
    private zv() {
    }

    public static Object d(Object reference) {
        return Checks.checkNotNull(reference);
    }
}
