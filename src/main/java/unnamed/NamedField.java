package unnamed;

/**
 * A metadata field, known by its name.
 */
public class NamedField {
    private final String name;

    /**
     * equals is not overridden, so two fields with the same name are still different objects.
     */
    public NamedField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
