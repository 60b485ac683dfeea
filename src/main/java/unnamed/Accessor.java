package unnamed;

/** A reference to a property read without a receiver. */
public interface Accessor {
}
