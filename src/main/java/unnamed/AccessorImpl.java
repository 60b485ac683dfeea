package unnamed;

/** The class that property references extend. */
public abstract class AccessorImpl implements Accessor {
}
