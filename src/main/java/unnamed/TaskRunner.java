/*
 * Contract for running Runnable tasks and shutting the runner down.
 */
package unnamed;

public interface TaskRunner {
    void execute(Runnable runnable);

    void shutdown();
}
