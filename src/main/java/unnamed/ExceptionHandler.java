package unnamed;

/** Reports an exception that a task threw and nothing caught. */
public final class ExceptionHandler {

    private ExceptionHandler() {
    }

    /** Hands the exception to the current thread's uncaught-exception handler. */
    public static void handleCoroutineException(CoroutineContext context, Throwable exception) {
        Thread thread = Thread.currentThread();
        // Uses the thread's own handler, or its thread group when no handler is set.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
