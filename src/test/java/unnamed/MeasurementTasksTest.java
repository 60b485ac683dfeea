/*
 * Robolectric tests of AppLaunchTask running against a MeasurementServiceClient, with a test
 * Service that records what it receives and can be made to fail with RemoteException. They check
 * the order in which the launch and queued local data reach the service, plus the launch counter
 * and appLaunched flag. They also check the log messages, read from the Measurement tag, for the
 * case where no service is bound and the case where the call fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;
import com.google.android.gms.measurement.internal.zzn;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTasksTest {

    /**
     * Records launch metadata and each forwarded data item in arrival order; setting down makes
     * sendAppLaunch throw before recording anything.
     */
    static class Service implements MeasurementService {
        final List<Object> received = new ArrayList<>();
        boolean down;

        @Override
        public void sendAppLaunch(zzn metadata) throws RemoteException {
            if (down) {
                throw new RemoteException("gone");
            }
            received.add(metadata);
        }

        @Override
        public void send(Object data, zzn metadata) {
            received.add(data);
        }
    }

    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Measurement");
        // Returns the newest message under the tag; it throws if nothing was logged.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void appLaunchGoesToTheBoundServiceBeforeTheQueuedData() {
        MeasurementServiceClient client = new MeasurementServiceClient();
        Service service = new Service();
        client.service = service;
        // One event is queued locally before the task runs.
        client.getLocalStore().add("event");
        zzn metadata = new zzn();
        new AppLaunchTask(client, metadata).run();
        // The metadata arrives before the queued event, and the client counts one launch and marks
        // itself launched.
        assertEquals(List.of(metadata, "event"), service.received);
        assertEquals(1, client.getLocalStore().launchesSent);
        assertTrue(client.appLaunched);
    }

    @Test
    public void appLaunchIsDroppedWithoutServiceAndStopsOnRemoteException() {
        MeasurementServiceClient client = new MeasurementServiceClient();
        client.getLocalStore().add("event");
        // No service is set, so the launch is discarded and the reason is logged.
        new AppLaunchTask(client, new zzn()).run();
        assertEquals("Discarding data. Failed to send app launch", lastLog());

        Service service = new Service();
        service.down = true;
        client.service = service;
        new AppLaunchTask(client, new zzn()).run();
        // The RemoteException is logged with its text. Nothing reaches the service, not even the
        // queued event, and the counter and flag stay unchanged.
        assertEquals("Failed to send app launch to the service: android.os.RemoteException: gone", lastLog());
        assertTrue(service.received.isEmpty());
        assertEquals(0, client.getLocalStore().launchesSent);
        assertFalse(client.appLaunched);
    }
}
