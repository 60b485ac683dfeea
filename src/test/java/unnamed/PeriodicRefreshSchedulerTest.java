/*
 * Checks that PeriodicRefreshScheduler keeps its timer's refresh runnable queued only while the
 * active count is positive and the app is in the foreground. It also checks that a token response
 * sets the next refresh time. Foreground state comes from the shared BackgroundDetector singleton,
 * which the tests drive through its resume and trim-memory callbacks. Each refresh that runs is
 * counted through the callback handed to AppInstance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.common.api.internal.BackgroundDetector;
import com.google.android.gms.internal.firebase_auth_api.zzafm;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PeriodicRefreshSchedulerTest {
    /**
     * Incremented once by each refresh the scheduler runs, and read after the looper is advanced.
     */
    private final AtomicInteger refreshes = new AtomicInteger();
    private final PeriodicRefreshScheduler scheduler =
            new PeriodicRefreshScheduler(new AppInstance(RuntimeEnvironment.getApplication(), refreshes::incrementAndGet));

    /**
     * Scheduling is observed as whether the timer's refresh runnable is still queued on the
     * timer's own handler.
     */
    private boolean scheduled() {
        return scheduler.timer.handler.hasCallbacks(scheduler.timer.refresh);
    }

    @Test
    public void schedulesOnlyWhileActiveAndInTheForeground() {
        BackgroundDetector detector = BackgroundDetector.getInstance();
        detector.onActivityResumed(null);
        scheduler.updateFromResponse(new zzafm(3600, System.currentTimeMillis()));
        // A response alone queues nothing while the active count is still zero.
        assertFalse(scheduled());
        scheduler.setActiveCount(1);
        assertTrue(scheduled());
        // The trim-memory call moves the detector to the background, which must remove the queued
        // refresh even though a listener is still active.
        detector.onTrimMemory(20);
        assertFalse(scheduled());
        scheduler.setActiveCount(2);
        assertFalse(scheduled());
        // Coming back to the foreground with a positive count queues the refresh again.
        detector.onActivityResumed(null);
        assertTrue(scheduled());
        scheduler.setActiveCount(0);
        assertFalse(scheduled());
    }

    @Test
    public void tokenResponseSetsTheRefreshTimeAndTheRefreshRunsWhenDue() {
        BackgroundDetector.getInstance().onActivityResumed(null);
        scheduler.updateFromResponse(new zzafm(60, 5000));
        // The expiry is 60 seconds after the 5000 ms issue time: 5000 + 60 × 1000 = 65 000.
        assertEquals(65_000, scheduler.timer.nextRefreshTime);

        long now = System.currentTimeMillis();
        // A zero lifetime falls back to one hour, so the refresh time becomes now + 3 600 000.
        scheduler.updateFromResponse(new zzafm(0, now));
        assertEquals(now + 3_600_000, scheduler.timer.nextRefreshTime);
        scheduler.setActiveCount(1);
        // Nothing has run after 54 minutes but one refresh has run 70 seconds later, so the
        // refresh fires somewhat before the hour-long expiry.
        shadowOf(scheduler.timer.handler.getLooper()).idleFor(Duration.ofMinutes(54));
        assertEquals(0, refreshes.get());
        shadowOf(scheduler.timer.handler.getLooper()).idleFor(Duration.ofSeconds(70));
        assertEquals(1, refreshes.get());
    }
}
