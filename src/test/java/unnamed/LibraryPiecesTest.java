/*
 * Plain JUnit tests of small library helpers. DeferredFieldWriter collects values per field and
 * writes them as typed arrays on flush. ArrayUtil copies keep the runtime array type. NamePair and
 * Present compare by value, and StringChecks validates names.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

public class LibraryPiecesTest {

    static class Target {
        private int[] numbers;
        String[] names;
    }

    @Test
    public void deferredFieldWriterWritesEachFieldOnceAsATypedArray() throws Exception {
        Target target = new Target();
        Field numbers = Target.class.getDeclaredField("numbers");
        Field names = Target.class.getDeclaredField("names");
        // Values are buffered until flush. numbers gets 1 then 2 as one int[], and the private
        // field is written as well as the package-private one.
        DeferredFieldWriter writer = new DeferredFieldWriter(target);
        writer.addValue(numbers, int.class, 1);
        writer.addValue(names, String.class, "a");
        writer.addValue(numbers, int.class, 2);
        // The first value fixes a field's element type, so Integer after int for the same field is
        // rejected and 3 never reaches the array.
        assertThrows(IllegalArgumentException.class, () -> writer.addValue(numbers, Integer.class, 3));
        writer.flush();
        assertArrayEquals(new int[] {1, 2}, target.numbers);
        assertArrayEquals(new String[] {"a"}, target.names);
    }

    @Test
    public void arrayUtilKeepsTheRuntimeType() {
        // Copies indexes 1 up to, but not including, 3 into an array of the runtime type of the
        // given String[].
        Object[] range = ArrayUtil.copyRange(new Object[] {"a", "b", "c"}, 1, 3, new String[0]);
        assertSame(String[].class, range.getClass());
        assertArrayEquals(new String[] {"b", "c"}, range);
        // Growing to length 2 keeps String[]; the expected result is a String[2] holding only
        // nulls.
        Object[] grown = ArrayUtil.copyOfLength(new String[] {"x"}, 2);
        assertSame(String[].class, grown.getClass());
        assertArrayEquals(new String[2], grown);
        // A put on one returned map does not show in the map from a later call.
        ArrayUtil.emptyMap().put("k", "v");
        assertTrue(ArrayUtil.emptyMap().isEmpty());
    }

    @Test
    public void valueTypesAreEqualByValue() {
        assertEquals(NamePair.create("a", "b"), NamePair.create("a", "b"));
        assertEquals(NamePair.create("a", "b").hashCode(), NamePair.create("a", "b").hashCode());
        // NamePair equality depends on order, so (a, b) differs from (b, a).
        assertNotEquals(NamePair.create("a", "b"), NamePair.create("b", "a"));
        assertEquals(new Present("x"), new Present("x"));
        assertEquals(new Present("x").hashCode(), new Present("x").hashCode());
        assertNotEquals(new Present("x"), new Present("y"));
        assertEquals("Optional.of(x)", new Present("x").toString());
    }

    @Test
    public void stringChecksRejectsMissingAndBlankNames() {
        assertTrue(StringChecks.isValidName("Anna"));
        assertFalse(StringChecks.isValidName(null));
        // A string of only whitespace counts as blank.
        assertFalse(StringChecks.isValidName(" \t"));
    }
}
