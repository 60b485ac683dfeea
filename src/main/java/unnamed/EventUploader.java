package unnamed;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds the events the scheduler accepted until they are uploaded. The app registers no upload
 * backend, so they wait here in memory.
 */
public final class EventUploader {
    /**
     * A ConcurrentLinkedQueue: it is unbounded, and threads may add and poll without outside
     * locking.
     */
    public final Queue<InternalEvent> pending = new ConcurrentLinkedQueue<>();
}
