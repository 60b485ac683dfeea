package unnamed;

/**
 * Makes transports for one destination.
 */
public interface EventTransportFactory {
}
