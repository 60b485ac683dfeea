package unnamed;

/**
 * Encodes objects for sending.
 */
public interface DataEncoder {
}
