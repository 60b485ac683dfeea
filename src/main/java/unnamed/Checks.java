/*
 * Static guards that fail fast: the checkNotNull forms throw NullPointerException on null and
 * otherwise return the reference itself, and argument throws IllegalArgumentException when its
 * condition is false.
 */
package unnamed;

/**
 * The null and argument checks that several classes share.
 */
public final class Checks {

    private Checks() {
    }

    public static Object checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static Object checkNotNull(Object reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /**
     * Same as the one-argument checkNotNull, with no message.
     */
    public static Object notNull(Object reference) {
        return checkNotNull(reference);
    }

    public static void argument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
