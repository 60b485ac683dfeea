package unnamed;

import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzn;

/**
 * The bound measurement service, as its client calls it.
 */
public interface MeasurementService {
    /**
     * Each call crosses to the bound service and throws RemoteException when that call fails.
     */
    void sendAppLaunch(zzn metadata) throws RemoteException;

    void send(Object data, zzn metadata) throws RemoteException;
}
