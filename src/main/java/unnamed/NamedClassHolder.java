package unnamed;

/** Stands for the top-level declarations compiled into a class, with the name of their module. */
public final class NamedClassHolder implements Named {
    public final Class clazz;
    public final String moduleName;

    /**
     * Both values are kept as given; neither is checked.
     */
    public NamedClassHolder(Class clazz, String moduleName) {
        this.clazz = clazz;
        this.moduleName = moduleName;
    }
}
