/*
 * Stops a refresh scheduler's timer when the app goes to the background and starts it again on
 * return, marking the scheduler paused meanwhile.
 */
package unnamed;

import com.google.android.gms.common.api.internal.BackgroundDetector;

/**
 * Pauses a scheduler's refreshes in the background and resumes them in the foreground.
 */
public final class SchedulerBackgroundListener implements BackgroundDetector.BackgroundStateChangeListener {
    private final PeriodicRefreshScheduler scheduler;

    public SchedulerBackgroundListener(PeriodicRefreshScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void onBackgroundStateChanged(boolean background) {
        PeriodicRefreshScheduler.setPaused(scheduler, background);
        // On return the timer is scheduled only when checkActive allows it, so coming back alone
        // does not restart an inactive scheduler.
        if (background) {
            PeriodicRefreshScheduler.getTimer(scheduler).cancel();
        } else if (PeriodicRefreshScheduler.checkActive(scheduler)) {
            PeriodicRefreshScheduler.getTimer(scheduler).schedule();
        }
    }
}
