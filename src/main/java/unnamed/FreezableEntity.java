package unnamed;

/**
 * An entity that can be kept apart from its buffer; it has no members of its own.
 */
public interface FreezableEntity {
}
