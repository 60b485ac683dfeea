package unnamed;

/**
 * Schedules a stamped event for the transport context it is sent in.
 */
public interface EventScheduler {
    void schedule(TransportContextInfo context, InternalEvent event, ScheduleCallback callback);
}
