/*
 * Timers for dispatchers that have none: a single shared scheduler thread fires every block once
 * its delay has passed, and the handle it returns cancels the block.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** The delay of dispatchers that have none: one daemon thread runs each block when it is due. */
public final class DefaultDelay implements Delay {
    private static final DefaultDelay DEFAULT = new DefaultDelay();

    /**
     * A daemon thread, so pending timeouts never keep the JVM alive.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DefaultDelay");
        thread.setDaemon(true);
        return thread;
    });

    private DefaultDelay() {
    }

    public static Delay getDefault() {
        return DEFAULT;
    }

    @Override
    public DisposableHandle invokeOnTimeout(long timeMillis, Runnable block, CoroutineContext context) {
        ScheduledFuture<?> future = scheduler.schedule(block, timeMillis, TimeUnit.MILLISECONDS);
        // Cancels without interrupting, so a block already running finishes.
        return () -> future.cancel(false);
    }
}
