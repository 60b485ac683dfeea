/*
 * Static name check that delegates entirely to NameValidator.isValid.
 */
package unnamed;

public abstract class StringChecks {
    public static boolean isValidName(String value) {
        return NameValidator.isValid(value);
    }
}
