package unnamed;

/**
 * The cleaner that every field registry starts with.
 */
public final class CleanerDefaults {
    /**
     * A single shared instance, created when the class loads.
     */
    public static final FieldCleaner CLEANER = new FieldCleaner("default");

    private CleanerDefaults() {
    }
}
