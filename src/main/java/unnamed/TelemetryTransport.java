/*
 * Sends one TelemetryData record and returns a Task for the asynchronous result.
 */
package unnamed;

import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.Task;

public interface TelemetryTransport {
    Task sendTelemetry(TelemetryData telemetryData);
}
