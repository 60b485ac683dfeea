package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Keeps a service bound until it is released.
 */
public class ServiceOwner {
    private final Context context;
    private ServiceConnection connection;

    /**
     * Binds the service that intent names; connection hears of it.
     */
    public ServiceOwner(Context context, Intent intent, ServiceConnection connection) {
        this.context = context;
        // connection is kept only when binding succeeds, so release unbinds only a bound service.
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            this.connection = connection;
        }
    }

    /**
     * Unbinds the owner's service; once released, it does nothing.
     */
    public static void release(ServiceOwner owner) {
        // Null after a failed bind or an earlier release, so a second call does nothing.
        if (owner.connection != null) {
            owner.context.unbindService(owner.connection);
            owner.connection = null;
        }
    }
}
