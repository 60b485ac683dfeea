package unnamed;

/**
 * Takes a transport request and reports through the callback once it is scheduled.
 */
public interface EventSender {
    void send(TransportRequest request, ScheduleCallback callback);
}
