package unnamed;

/** The context that holds nothing: work that belongs to no dispatcher. */
public final class EmptyCoroutineContext implements CoroutineContext {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    /**
     * Private, so INSTANCE is the only instance and it can be compared by identity.
     */
    private EmptyCoroutineContext() {
    }
}
