package unnamed;

/** The class that function references extend. */
public abstract class ReferenceImpl implements Reference {
}
