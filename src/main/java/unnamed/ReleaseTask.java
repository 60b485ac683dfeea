/*
 * DelayedTask that, when executed, releases the owner it was built with through
 * ServiceOwner.release.
 */
package unnamed;

public final class ReleaseTask extends DelayedTask {
    public final ServiceOwner owner;

    public ReleaseTask(ServiceOwner owner, TaskHost host) {
        super(host);
        this.owner = owner;
    }

    @Override
    public final void execute() {
        ServiceOwner.release(this.owner);
    }
}
