package unnamed;

/**
 * An entity that a data buffer holds; it has no members of its own.
 */
public interface BufferEntity {
}
