package unnamed;

import android.content.Context;
import android.os.SystemClock;

/**
 * Builds the transport runtime: the wall clock stamps event times, the elapsed-realtime clock the
 * uptime, and scheduled events go to an in-memory uploader.
 */
public final class RuntimeComponentFactory {
    private RuntimeComponentFactory() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /** The in-memory parts keep nothing on the device, so they need no context. */
        public Builder setApplicationContext(Context context) {
            return this;
        }

        /**
         * Each build makes a new runtime with its own empty uploader.
         */
        public RuntimeComponent build() {
            EventUploader uploader = new EventUploader();
            // Queues the event for the uploader and reports success at once.
            EventScheduler scheduler = (context, event, callback) -> {
                uploader.pending.add(event);
                // null tells the callback that scheduling succeeded.
                callback.onSchedule(null);
            };
            // Events live in memory only, so a new runtime finds no earlier contexts to schedule.
            TransportRuntime runtime = new TransportRuntime(System::currentTimeMillis, SystemClock::elapsedRealtime, scheduler, uploader, () -> { });
            return () -> runtime;
        }
    }
}
