package unnamed;

import com.google.android.gms.common.api.Api;

/**
 * Holds the client type that listeners are unregistered through.
 */
public final class l1 {
    private l1() {
    }

    /**
     * A Play services client; it has no members of its own yet.
     */
    public interface b extends Api.AnyClient {
    }
}
