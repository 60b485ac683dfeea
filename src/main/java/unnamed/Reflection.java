package unnamed;

import java.lang.reflect.Field;

public final class Reflection {

    private Reflection() {
    }

    /**
     * Sets the field on the target, private fields included.
     */
    public static void setField(Field field, Object target, Object value) {
        try {
            // Lets private fields be set.
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            // Callers get an unchecked exception instead of a checked one.
            throw new IllegalArgumentException(e);
        }
    }
}
