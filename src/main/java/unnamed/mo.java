package unnamed;

/**
 * Holds the key of a registered listener.
 */
public final class mo {
    private mo() {
    }

    /**
     * Identifies one registered listener; it has no members of its own yet.
     */
    public static final class a {
    }
}
