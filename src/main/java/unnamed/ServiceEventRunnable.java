/*
 * Runnable that stores a service, a listener, a name and an origin. When run, it passes the
 * listener, name and origin, in that order, to the call chain service.a.E().A.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzdi;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class ServiceEventRunnable implements Runnable {
    public final zzdi listener;
    public final String name;
    public final String origin;
    public final AppMeasurementDynamiteService service;

    public ServiceEventRunnable(AppMeasurementDynamiteService service, zzdi listener, String name, String origin) {
        super();
        this.listener = listener;
        this.name = name;
        this.origin = origin;
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.a.E().A(this.listener, this.name, this.origin);
    }
}
