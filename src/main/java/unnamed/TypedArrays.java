package unnamed;

import java.lang.reflect.Array;
import java.util.List;

public final class TypedArrays {

    private TypedArrays() {
    }

    /**
     * An array of the component type holding the list's values; a primitive type such as int
     * gives an int[] of the unboxed values.
     */
    public static Object fromList(List values, Class componentType) {
        Object array = Array.newInstance(componentType, values.size());
        for (int i = 0; i < values.size(); i++) {
            // For a primitive component type, Array.set unboxes the value; a null or mismatched
            // value throws IllegalArgumentException.
            Array.set(array, i, values.get(i));
        }
        return array;
    }
}
