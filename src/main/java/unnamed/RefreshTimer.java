package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * Runs the app's token refresh on its own thread, a margin before nextRefreshTime. Until a new token
 * resets currentDelay to -1, each further try waits twice as long as the one before.
 */
public final class RefreshTimer {
    /**
     * 5 minutes; the backoff runs from 30 seconds up to 16 minutes.
     */
    static final long MARGIN_MS = 5 * 60_000L;
    static final long MIN_DELAY_MS = 30_000L;
    static final long MAX_DELAY_MS = 16 * 60_000L;

    public volatile long nextRefreshTime;
    public volatile long currentDelay = -1;
    final Handler handler;
    final Runnable refresh = this::refreshNow;
    private final AppInstance app;

    public RefreshTimer(AppInstance app) {
        this.app = app;
        HandlerThread thread = new HandlerThread("RefreshTimer", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    public void schedule() {
        // Removes a pending run first, so rescheduling does not queue a second one.
        cancel();
        long delay = currentDelay;
        if (delay == -1) {
            // For example, a refresh due in 12 minutes runs after 7; a time already inside the
            // margin runs at once.
            delay = Math.max(nextRefreshTime - MARGIN_MS - System.currentTimeMillis(), 0);
        }
        handler.postDelayed(refresh, delay);
    }

    public void cancel() {
        handler.removeCallbacks(refresh);
    }

    private void refreshNow() {
        app.refresh();
        // 30 s, 1, 2, 4, 8 and 16 minutes, then stays at 16 minutes.
        currentDelay = currentDelay == -1 ? MIN_DELAY_MS : Math.min(currentDelay * 2, MAX_DELAY_MS);
        // Runs again after the new delay until cancel removes it.
        handler.postDelayed(refresh, currentDelay);
    }
}
