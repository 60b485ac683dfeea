package unnamed;

/** Cancels what it was returned for, if that has not happened yet. */
public interface DisposableHandle {
    void dispose();
}
