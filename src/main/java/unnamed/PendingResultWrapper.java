/*
 * Adapts a result handle to CardBase by forwarding status-listener registration and timed await to
 * a Play services BasePendingResult.
 */
package unnamed;

import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.concurrent.TimeUnit;

public final class PendingResultWrapper extends CardBase {
    public final BasePendingResult pendingResult;

    public PendingResultWrapper(ResultHandle result) {
        // The handle must be a BasePendingResult, or the constructor throws ClassCastException.
        this.pendingResult = (BasePendingResult) result;
    }

    @Override
    public final void addStatusListener(ResultHandle.StatusCallback listener) {
        this.pendingResult.addStatusListener(listener);
    }

    @Override
    public final com.google.android.gms.common.api.Result await(long timeout, TimeUnit unit) {
        return pendingResult.await(timeout, unit);
    }
}
