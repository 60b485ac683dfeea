package unnamed;

/**
 * Static argument checks only; the class cannot be instantiated.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Throws IllegalArgumentException when the expression is false.
     */
    public static void checkArgument(boolean expression) {
        Checks.argument(expression);
    }
}
