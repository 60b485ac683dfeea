package unnamed;

/** Stands for a class; its label is the class's simple name. */
public final class ClassHolder implements Labeled {
    public final Class clazz;

    public ClassHolder(Class clazz) {
        this.clazz = clazz;
    }

    /**
     * Simple name only, so classes with the same name in different packages share a label.
     */
    @Override
    public String label() {
        return clazz.getSimpleName();
    }
}
