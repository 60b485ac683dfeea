package unnamed;

/**
 * A result that a ResultSource hands to its subscribers.
 */
public interface Event {
}
