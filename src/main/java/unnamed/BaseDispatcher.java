package unnamed;

/** A context that runs the blocks given to it, on threads of its choosing. */
public abstract class BaseDispatcher implements CoroutineContext {

    public abstract void dispatch(CoroutineContext context, Runnable block);

    /** Whether a block must go through dispatch rather than run on the calling thread. */
    public boolean isDispatchNeeded(CoroutineContext context) {
        // True by default: every block goes through dispatch unless a subclass allows it to run in
        // place.
        return true;
    }
}
