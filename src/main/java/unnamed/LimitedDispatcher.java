/*
 * Runs tasks on an underlying dispatcher while letting at most parallelism Workers run at once.
 * dispatch queues each task and starts a Worker only if it can take a free slot; each Worker then
 * drains the shared queue and gives up its slot through takeTask once the queue is empty.
 * runningWorkers counts the slots in use and is changed atomically, and both slot-taking paths
 * also hold lock. Delay requests go to the underlying dispatcher when it implements Delay,
 * otherwise to DefaultDelay.getDefault().
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class LimitedDispatcher extends BaseDispatcher implements Delay {
    /**
     * Updates the volatile runningWorkers field atomically, without a separate AtomicInteger.
     */
    public static final AtomicIntegerFieldUpdater runningWorkersUpdater = AtomicIntegerFieldUpdater.newUpdater(LimitedDispatcher.class, "runningWorkers");
    private volatile int runningWorkers = 0;

    public final BaseDispatcher dispatcher;
    public final int parallelism;

    public final Delay delay;

    public final TaskQueue queue;

    public final Object lock;

    public LimitedDispatcher(BaseDispatcher dispatcher, int parallelism) {
        this.dispatcher = dispatcher;
        this.parallelism = parallelism;
        Delay dispatcherDelay = dispatcher instanceof Delay ? (Delay) dispatcher : null;
        this.delay = dispatcherDelay == null ? DefaultDelay.getDefault() : dispatcherDelay;
        this.queue = new TaskQueue(false);
        this.lock = new Object();
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        Runnable task;
        this.queue.add(block);
        // The block is queued before any check, so when every slot is busy a running Worker will
        // still take it; the unlocked first check skips the lock when full. The Worker started
        // here may receive an older task from the queue rather than this block.
        if (runningWorkersUpdater.get(this) >= this.parallelism || !acquireWorker() || (task = takeTask()) == null) {
            return;
        }
        this.dispatcher.dispatch(this, new Worker(task));
    }

    @Override
    public DisposableHandle invokeOnTimeout(long timeMillis, Runnable block, CoroutineContext context) {
        return this.delay.invokeOnTimeout(timeMillis, block, context);
    }

    public final Runnable takeTask() {
        while (true) {
            Runnable task = (Runnable) this.queue.removeFirstOrNull();
            if (task != null) {
                return task;
            }
            // release the worker unless a task was queued meanwhile
            synchronized (this.lock) {
                runningWorkersUpdater.decrementAndGet(this);
                if (this.queue.size() == 0) {
                    return null;
                }
                runningWorkersUpdater.incrementAndGet(this);
            }
        }
    }

    public final boolean acquireWorker() {
        synchronized (this.lock) {
            // The check and the increment share the lock, so the count never goes past
            // parallelism.
            if (runningWorkersUpdater.get(this) >= this.parallelism) {
                return false;
            }
            runningWorkersUpdater.incrementAndGet(this);
            return true;
        }
    }

    public final class Worker implements Runnable {
        public Runnable currentTask;

        public Worker(Runnable currentTask) {
            this.currentTask = currentTask;
        }

        @Override // java.lang.Runnable
        public void run() {
            int fairnessCounter = 0;
            // after 16 tasks, give the thread back if the underlying dispatcher needs to dispatch
            do {
                try {
                    this.currentTask.run();
                } catch (Throwable th) {
                    // A failing task is reported and the Worker goes on to the next one instead of
                    // losing its slot.
                    ExceptionHandler.handleCoroutineException(EmptyCoroutineContext.INSTANCE, th);
                }
                Runnable task = takeTask();
                if (task == null) {
                    return;
                }
                this.currentTask = task;
            } while (++fairnessCounter < 16 || !dispatcher.isDispatchNeeded(LimitedDispatcher.this));
            // The Worker is re-dispatched still holding its slot, because runningWorkers is
            // decremented only inside takeTask.
            dispatcher.dispatch(LimitedDispatcher.this, this);
        }
    }
}
