package unnamed;

/** A reference to a function. */
public interface Reference {
}
