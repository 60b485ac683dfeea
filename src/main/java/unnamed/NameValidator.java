package unnamed;

public final class NameValidator {

    private NameValidator() {
    }

    /**
     * A name is valid when it holds something besides whitespace.
     */
    public static boolean isValid(String name) {
        // Null, "" and "   " are invalid; " a " is valid.
        return name != null && !name.trim().isEmpty();
    }
}
