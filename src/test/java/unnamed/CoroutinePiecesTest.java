/*
 * Plain JUnit tests for coroutine support pieces: LimitedDispatcher's cap on parallel tasks, its
 * failure reporting and its timeouts, LazyFactory's single computation under contention,
 * JobCancellationException equality, Factory's naming of a lambda type, and ModuleNameResolver's
 * module lookup. The concurrency tests use real thread pools and latches with time limits. A
 * broken implementation therefore fails on a timeout instead of hanging the run.
 */
package unnamed;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import kotlin.Lazy;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import org.junit.Test;

public class CoroutinePiecesTest {

    @Test
    public void limitedDispatcherRunsEveryTaskWithinItsParallelismAndReportsFailures() throws Exception {
        List<Throwable> reported = new CopyOnWriteArrayList<>();
        // Each pool thread records any uncaught exception, which is how a task's failure reaches
        // the test once the dispatcher lets it escape.
        ExecutorService pool = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable);
            thread.setUncaughtExceptionHandler((t, e) -> reported.add(e));
            return thread;
        });
        // The limited dispatcher sits over a base that hands every block to the four-thread pool,
        // with a parallelism of 2.
        LimitedDispatcher limited = new LimitedDispatcher(new BaseDispatcher() {
            @Override
            public void dispatch(CoroutineContext context, Runnable block) {
                pool.execute(block);
            }
        }, 2);
        AtomicInteger running = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(100);
        RuntimeException failure = new RuntimeException("task 0");
        for (int i = 0; i < 100; i++) {
            boolean fails = i == 0;
            limited.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
                // Each task records the peak number of tasks running at once. The 1 ms park widens
                // the window in which a third overlapping task would be caught.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                LockSupport.parkNanos(1_000_000);
                running.decrementAndGet();
                done.countDown();
                // Only task 0 throws, and it does so after counting down, so the latch still
                // reaches zero. The failure must not stop the other 99 tasks, and it must be
                // reported exactly once.
                if (fails) {
                    throw failure;
                }
            });
        }
        assertTrue(done.await(20, SECONDS));
        // The pool has four threads, yet no more than two tasks may overlap.
        assertTrue(most.get() <= 2);
        assertEquals(List.of(failure), reported);
        pool.shutdown();
    }

    @Test
    public void limitedDispatcherTimeoutsRunWhenDueUnlessDisposed() throws Exception {
        // The base runs each block inline on the calling thread.
        LimitedDispatcher limited = new LimitedDispatcher(new BaseDispatcher() {
            @Override
            public void dispatch(CoroutineContext context, Runnable block) {
                block.run();
            }
        }, 1);
        AtomicInteger disposedRuns = new AtomicInteger();
        // A timeout disposed right after scheduling must never fire, so its counter has to stay at
        // 0.
        limited.invokeOnTimeout(20, disposedRuns::incrementAndGet, EmptyCoroutineContext.INSTANCE).dispose();
        CountDownLatch due = new CountDownLatch(1);
        // The disposed 20 ms timeout would come due before this 50 ms one. By the time this one
        // fires, the disposed one has had its chance to run.
        limited.invokeOnTimeout(50, due::countDown, EmptyCoroutineContext.INSTANCE);
        assertTrue(due.await(5, SECONDS));
        assertEquals(0, disposedRuns.get());
    }

    @Test
    public void lazyFactoryComputesOnceUnderConcurrentCalls() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // The initializer sleeps 20 ms, so the eight concurrent getValue calls overlap while it is
        // still running.
        Lazy lazy = LazyFactory.createLazy(() -> {
            calls.incrementAndGet();
            LockSupport.parkNanos(20_000_000);
            return new Object();
        });
        ExecutorService pool = Executors.newFixedThreadPool(8);
        // invokeAll starts all eight reads and waits for them. Every read must return the same
        // instance, and the initializer must have run once.
        List<Future<Object>> reads = pool.invokeAll(Collections.nCopies(8, (Callable<Object>) lazy::getValue));
        for (Future<Object> read : reads) {
            assertSame(reads.get(0).get(), read.get());
        }
        assertEquals(1, calls.get());
        assertTrue(lazy.isInitialized());
        pool.shutdown();
        // A null initializer is rejected when the lazy is created, not on its first read.
        assertThrows(NullPointerException.class, () -> LazyFactory.createLazy(null));
    }

    @Test
    public void jobCancellationExceptionIsEqualOnMessageJobAndCause() {
        // Job(null) makes a fresh job with no parent, so each call yields a distinct job for the
        // inequality cases below.
        Job job = JobKt.Job((Job) null);
        Throwable cause = new IllegalStateException();
        JobCancellationException cancelled = new JobCancellationException("cancelled", cause, job);
        JobCancellationException same = new JobCancellationException("cancelled", cause, job);
        // Equality needs the same message, the same cause and the same job; each of the three
        // inequality checks below changes just one of them.
        assertEquals(cancelled, same);
        assertEquals(cancelled.hashCode(), same.hashCode());
        assertNotEquals(cancelled, new JobCancellationException("cancelled", cause, JobKt.Job((Job) null)));
        assertNotEquals(cancelled, new JobCancellationException("cancelled", null, job));
        assertNotEquals(cancelled, new JobCancellationException("other", cause, job));
        // The exception carries an empty stack trace.
        assertEquals(0, cancelled.getStackTrace().length);
    }

    /**
     * Test lambda classes: each extends FunctionLambda and implements one generic interface, which
     * Factory.typeName reads back.
     */
    static final class Upper extends FunctionLambda implements Function1<String, String> {
        public String invoke(String s) {
            return s.toUpperCase();
        }
    }

    static final class Order extends FunctionLambda implements Comparable<String> {
        public int compareTo(String s) {
            return 0;
        }
    }

    @Test
    public void factoryNamesALambdaByItsFunctionInterface() {
        // The name is the implemented interface with its type arguments. Function1 appears by its
        // simple name, while the java.lang interface is fully qualified.
        assertEquals("Function1<java.lang.String, java.lang.String>", new Factory().typeName(new Upper()));
        assertEquals("java.lang.Comparable<java.lang.String>", new Factory().typeName(new Order()));
    }

    @Test
    public void moduleNameResolverNamesOnlyClassesInNamedModules() {
        // A proxy of a public interface alone lives in a JDK dynamic proxy module, whose name
        // starts with jdk.proxy, so a name is returned.
        Continuation proxy = (Continuation) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Continuation.class}, (p, method, args) -> null);
        assertTrue(ModuleNameResolver.INSTANCE.getModuleName(proxy).startsWith("jdk.proxy"));
        // Adding the package-private Hidden interface places the proxy class in Hidden's package,
        // inside the class loader's unnamed module. For that module the resolver returns null.
        Continuation plain = (Continuation) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Continuation.class, Hidden.class}, (p, method, args) -> null);
        assertNull(ModuleNameResolver.INSTANCE.getModuleName(plain));
    }

    interface Hidden {
    }
}
