package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;

/** Tasks waiting for a worker, first in first out; any thread may add or take, whether one takes or many. */
public final class TaskQueue {
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public TaskQueue(boolean singleConsumer) {
    }

    public boolean add(Runnable task) {
        return tasks.add(task);
    }

    /**
     * Returns null at once when the queue is empty.
     */
    public Object removeFirstOrNull() {
        return tasks.poll();
    }

    /**
     * A snapshot that counts the whole queue, so the cost grows with its length.
     */
    public int size() {
        return tasks.size();
    }
}
