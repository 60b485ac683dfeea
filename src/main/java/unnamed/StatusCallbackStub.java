package unnamed;

import com.google.android.gms.common.api.internal.IStatusCallback;

/**
 * The receiving end of Play services' status callback binder.
 */
public abstract class StatusCallbackStub extends IStatusCallback.Stub {
}
