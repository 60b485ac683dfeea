/*
 * A thin static front for play-services' BackgroundDetector: initialize hands it the Application,
 * and getInstance returns its shared detector.
 */
package unnamed;

import android.app.Application;

import com.google.android.gms.common.api.internal.BackgroundDetector;

/**
 * Tells foreground from background through play-services' BackgroundDetector.
 */
public final class BackgroundStateTracker {

    /**
     * Only static members; never constructed.
     */
    private BackgroundStateTracker() {
    }

    public static void initialize(Application application) {
        BackgroundDetector.initialize(application);
    }

    public static BackgroundDetector getInstance() {
        return BackgroundDetector.getInstance();
    }
}
