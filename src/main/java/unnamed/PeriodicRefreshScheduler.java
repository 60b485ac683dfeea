/*
 * Drives a RefreshTimer. It schedules refreshes only while activeCount is positive and the
 * scheduler is not paused, and cancels them when the count drops to zero. It registers a
 * background listener on construction. updateFromResponse sets the next refresh time from a
 * response and reschedules if the scheduler is active.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.internal.firebase_auth_api.zzafm;

public final class PeriodicRefreshScheduler {
    public final RefreshTimer timer;
    public volatile boolean paused = false;
    public volatile int activeCount = 0;

    public PeriodicRefreshScheduler(AppInstance app) {
        this(app.getContext(), new RefreshTimer(app));
    }

    public PeriodicRefreshScheduler(Context context, RefreshTimer timer) {
        this.timer = timer;
        // The tracker is initialized with the application context before its instance is fetched.
        BackgroundStateTracker.initialize((Application) context.getApplicationContext());
        BackgroundStateTracker.getInstance().addListener(new SchedulerBackgroundListener(this));
    }

    public static RefreshTimer getTimer(PeriodicRefreshScheduler scheduler) {
        return scheduler.timer;
    }

    public static void setPaused(PeriodicRefreshScheduler scheduler, boolean paused) {
        scheduler.paused = paused;
    }

    public static boolean checkActive(PeriodicRefreshScheduler scheduler) {
        return scheduler.isActive();
    }

    public final void setActiveCount(int i) {
        // The count is stored before isActive() runs so the new value is seen. A change between
        // two positive counts only stores the new count.
        if (i > 0 && this.activeCount == 0) {
            this.activeCount = i;
            if (isActive()) {
                timer.schedule();
            }
        } else if (i == 0 && this.activeCount != 0) {
            timer.cancel();
        }
        this.activeCount = i;
    }

    public final void stop() {
        this.timer.cancel();
    }

    public final void updateFromResponse(zzafm response) {
        if (response == null) {
            return;
        }
        long zza = response.zza();
        if (zza <= 0) {
            // A non-positive zza() falls back to 3600, so 3,600,000 is added to zzb().
            zza = 3600;
        }
        this.timer.nextRefreshTime = response.zzb() + (zza * 1000);
        this.timer.currentDelay = -1;
        if (isActive()) {
            this.timer.schedule();
        }
    }

    public final boolean isActive() {
        return this.activeCount > 0 && !this.paused;
    }
}
