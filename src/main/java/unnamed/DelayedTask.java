package unnamed;

/**
 * Work that runs later on its host's thread.
 */
public abstract class DelayedTask {
    private final TaskHost host;

    protected DelayedTask(TaskHost host) {
        this.host = host;
    }

    public abstract void execute();

    public final void runAfter(long delayMillis) {
        // execute runs later on the host's thread, not on the caller's.
        host.postDelayed(this::execute, delayMillis);
    }
}
