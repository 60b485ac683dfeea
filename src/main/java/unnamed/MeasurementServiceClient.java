/*
 * Holds the bound measurement service, a flag set once the app launch is reported, an error log
 * channel and a local store of records. sendData pushes either one record or the whole drained
 * store through the service it is given, logging each RemoteException and going on with the rest
 * of the batch.
 */
package unnamed;

import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.measurement.internal.zzn;

import java.util.ArrayList;
import java.util.List;

/**
 * The app side of the measurement service: the bound service (null while unbound), the log and the
 * local store of data not yet sent.
 */
public class MeasurementServiceClient {
    /**
     * Volatile, so a write from one thread is seen by threads that read it through getService.
     */
    public volatile MeasurementService service;
    public volatile boolean appLaunched;
    private final MeasurementLog logger = new MeasurementLog();
    private final LocalStore localStore = new LocalStore();

    public static MeasurementService getService(MeasurementServiceClient client) {
        return client.service;
    }

    public static void afterAppLaunch(MeasurementServiceClient client) {
        client.appLaunched = true;
    }

    public MeasurementLog getLogger() {
        return logger;
    }

    public LocalStore getLocalStore() {
        return localStore;
    }

    /**
     * Sends data to the service, or, when data is null, everything the local store holds.
     */
    public void sendData(MeasurementService service, Object data, zzn metadata) {
        // With null data the store is emptied before sending; a record whose send throws is logged
        // and not returned to the store.
        List<Object> batch = data != null ? List.of(data) : localStore.takeAll();
        for (Object record : batch) {
            try {
                service.send(record, metadata);
            } catch (RemoteException e) {
                logger.error().logWithValue("Failed to send data to the service", e);
            }
        }
    }

    public static final class LocalStore {
        private final List<Object> records = new ArrayList<>();
        public int launchesSent;

        public synchronized void add(Object record) {
            records.add(record);
        }

        public synchronized void onAppLaunchSent() {
            launchesSent++;
        }

        /**
         * Copies and then clears under the store's lock, so a record added concurrently lands
         * either in this batch or in the next one, never in both.
         */
        synchronized List<Object> takeAll() {
            List<Object> all = new ArrayList<>(records);
            records.clear();
            return all;
        }
    }

    public static final class MeasurementLog {
        private final Channel error = new Channel(Log.ERROR);

        public Channel error() {
            return error;
        }
    }

    /**
     * Writes to Android's log at one priority.
     */
    public static final class Channel {
        private final int priority;

        Channel(int priority) {
            this.priority = priority;
        }

        public void log(String message) {
            Log.println(priority, "Measurement", message);
        }

        /**
         * Joins message and value with ": ", so an exception prints as its toString.
         */
        public void logWithValue(String message, Object value) {
            log(message + ": " + value);
        }
    }
}
