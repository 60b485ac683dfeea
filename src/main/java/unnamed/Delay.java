package unnamed;

/** Runs a block once a time has passed. */
public interface Delay {
    /**
     * Returns a handle whose dispose cancels the block if it has not run yet.
     */
    DisposableHandle invokeOnTimeout(long timeMillis, Runnable block, CoroutineContext context);
}
