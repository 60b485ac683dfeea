/*
 * Turns transport requests into timestamped internal events and passes them to a scheduler.
 * initialize creates a single RuntimeComponent, which must exist before getInstance is called;
 * otherwise getInstance throws. Each send converts the request using the two clocks and hands it
 * to the scheduler, with the context's priority taken from the event.
 */
package unnamed;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

public class TransportRuntime implements EventSender {
    /**
     * volatile so that the double-checked locking in initialize publishes a fully built component
     * to other threads.
     */
    public static volatile RuntimeComponent instance = null;
    public final TimeSource eventClock;
    public final TimeSource uptimeClock;
    public final EventScheduler scheduler;
    public final EventUploader uploader;

    public TransportRuntime(TimeSource eventClock, TimeSource uptimeClock, EventScheduler scheduler, EventUploader uploader, ContextsInitializer initializer) {
        this.eventClock = eventClock;
        this.uptimeClock = uptimeClock;
        this.scheduler = scheduler;
        this.uploader = uploader;
        // Constructing the runtime also triggers the initializer's context scheduling.
        initializer.scheduleContexts();
    }

    public static TransportRuntime getInstance() {
        RuntimeComponent component = instance;
        if (component != null) {
            return component.getRuntime();
        }
        throw new IllegalStateException("Not initialized!");
    }

    public static Set getSupportedEncodings(EventDestination destination) {
        // A destination that declares encodings gets a read-only view of them; any other
        // destination supports only "proto".
        return destination instanceof EncodedEventDestination ? Collections.unmodifiableSet(((EncodedEventDestination) destination).getEncodings()) : Collections.singleton(PayloadEncoding.of("proto"));
    }

    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (TransportRuntime.class) {
                if (instance == null) {
                    instance = RuntimeComponentFactory.builder().setApplicationContext(context).build();
                }
            }
        }
    }

    public final InternalEvent convert(TransportRequest request) {
        // Both clock readings are taken when convert runs, not when the request was created.
        return InternalEvent.builder().setEventMillis(this.eventClock.millis()).setUptimeMillis(this.uptimeClock.millis()).setTransportName(request.getTransportName()).setPayload(new PayloadData(request.getEncoding(), request.getPayloadBytes())).setCode(request.getEvent().getCode()).build();
    }

    public EventUploader getUploader() {
        return this.uploader;
    }

    public EventTransportFactory newFactory(EventDestination destination) {
        return new EventTransportFactoryImpl(getSupportedEncodings(destination), TransportContextInfo.builder().setBackendName(destination.getName()).setExtras(destination.getExtras()).build(), this);
    }

    @Override // unnamed.EventSender
    public void send(TransportRequest request, ScheduleCallback callback) {
        this.scheduler.schedule(request.getTransportContext().withPriority(request.getEvent().getPriority()), convert(request), callback);
    }
}
