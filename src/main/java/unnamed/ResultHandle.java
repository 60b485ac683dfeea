package unnamed;

import com.google.android.gms.common.api.PendingResult;

/**
 * A pending result of Play services as PendingResultWrapper takes it: a BasePendingResult.
 */
public interface ResultHandle {
    /**
     * Hears the status when the result is ready.
     */
    interface StatusCallback extends PendingResult.StatusListener {
    }
}
