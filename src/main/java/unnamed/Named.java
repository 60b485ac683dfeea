package unnamed;

/** Stands for a declaration container: a class, or the classes of a module. */
public interface Named {
}
