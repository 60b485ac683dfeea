package unnamed;

import com.google.android.gms.common.api.Result;

import java.util.concurrent.TimeUnit;

/**
 * A result still to come, which can be waited for or listened to.
 */
public abstract class AbstractBase {
    public abstract void addStatusListener(ResultHandle.StatusCallback listener);

    /**
     * Subclasses decide how the wait of at most timeout in unit ends.
     */
    public abstract Result await(long timeout, TimeUnit unit);
}
