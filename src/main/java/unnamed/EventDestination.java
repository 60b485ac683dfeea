package unnamed;

/**
 * A backend that events are sent to, by name, with its extras.
 */
public interface EventDestination {
    String getName();

    byte[] getExtras();
}
