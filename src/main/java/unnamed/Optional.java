package unnamed;

/**
 * A value that may be missing.
 */
public abstract class Optional {

    public abstract boolean isPresent();

    /**
     * Check isPresent first; the subclass decides what get does when the value is missing.
     */
    public abstract Object get();
}
