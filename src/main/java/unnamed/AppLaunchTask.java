/*
 * Runnable that sends one app-launch record to a measurement service looked up from the client
 * when it runs. With no service, the record is dropped and an error is logged. Otherwise the
 * launch is sent, then the client's local store is told, then data goes out with the same
 * metadata, then the client's after-launch step runs.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzn;

public final class AppLaunchTask implements Runnable {
    public final zzn metadata;
    public final MeasurementServiceClient measurementService;

    public AppLaunchTask(MeasurementServiceClient client, zzn metadata) {
        super();
        this.metadata = metadata;
        this.measurementService = client;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        MeasurementService appService = MeasurementServiceClient.getService(this.measurementService);
        if(appService == null) {
            this.measurementService.getLogger().error().log("Discarding data. Failed to send app launch");
            return;
        }

        try {
            Checks.checkNotNull(this.metadata);
            appService.sendAppLaunch(this.metadata);
            this.measurementService.getLocalStore().onAppLaunchSent();
            this.measurementService.sendData(appService, null, this.metadata);
            MeasurementServiceClient.afterAppLaunch(this.measurementService);
            return;
        }
        catch(RemoteException e) {
            this.measurementService.getLogger().error().logWithValue("Failed to send app launch to the service", e);
        }
    }
}
