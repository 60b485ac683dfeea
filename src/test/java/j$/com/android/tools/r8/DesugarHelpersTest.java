/*
 * These tests compare DesugarHelpers with the JDK behaviour its methods reproduce: composed
 * functional interfaces, exact long arithmetic, floor division and modulo, immutable copies, and a
 * compare-and-set done through sun.misc.Unsafe. Expected values are either written out or computed
 * with Math.floorDiv and Math.floorMod.
 */
package j$.com.android.tools.r8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import org.junit.Test;
import sun.misc.Unsafe;

public class DesugarHelpersTest {

    /**
     * The volatile field gives compareAndSetIfNull a field whose offset Unsafe can read.
     */
    static class Box {
        volatile Object value;
    }

    @Test
    public void composedHelpersCallBothInOrder() {
        List<String> calls = new ArrayList<>();
        // Each composed call must run the first function before the second with the same
        // arguments, as the recorded prefixes 1 and then 2 show.
        DesugarHelpers.biConsumerAndThen((x, y) -> calls.add("1" + x + y), (x, y) -> calls.add("2" + x + y)).accept("a", "b");
        DesugarHelpers.consumerAndThen(x -> calls.add("3" + x), x -> calls.add("4" + x)).accept("c");
        DesugarHelpers.doubleConsumerAndThen(v -> calls.add("5" + v), v -> calls.add("6" + v)).accept(1.5);
        DesugarHelpers.intConsumerAndThen(v -> calls.add("7" + v), v -> calls.add("8" + v)).accept(2);
        DesugarHelpers.longConsumerAndThen(v -> calls.add("9" + v), v -> calls.add("0" + v)).accept(3L);
        assertEquals(Arrays.asList("1ab", "2ab", "3c", "4c", "51.5", "61.5", "72", "82", "93", "03"), calls);
        BiFunction<Integer, Integer, Integer> sum = (x, y) -> x + y;
        Function<Integer, Integer> twice = x -> 2 * x;
        // Composing the two functions gives (2 + 3) * 2 = 10.
        assertEquals(10, DesugarHelpers.biFunctionAndThen(sum, twice).apply(2, 3));
        // A null second consumer throws as soon as the two are composed, before any accept.
        assertThrows(NullPointerException.class, () -> DesugarHelpers.consumerAndThen(x -> { }, (Consumer) null));
    }

    @Test
    public void exactArithmeticThrowsOnOverflow() {
        assertEquals(5, DesugarHelpers.addExact(2, 3));
        assertEquals(-1, DesugarHelpers.subtractExact(2, 3));
        assertEquals(-6, DesugarHelpers.multiplyExact(2, -3));
        // -1 * Long.MAX_VALUE fits in a long, while -1 * Long.MIN_VALUE below overflows, because
        // the range has one more negative value than positive.
        assertEquals(-Long.MAX_VALUE, DesugarHelpers.multiplyExact(-1, Long.MAX_VALUE));
        assertThrows(ArithmeticException.class, () -> DesugarHelpers.addExact(Long.MAX_VALUE, 1));
        assertThrows(ArithmeticException.class, () -> DesugarHelpers.subtractExact(Long.MIN_VALUE, 1));
        assertThrows(ArithmeticException.class, () -> DesugarHelpers.multiplyExact(-1, Long.MIN_VALUE));
        // 2^32 * 2^31 = 2^63, one more than Long.MAX_VALUE.
        assertThrows(ArithmeticException.class, () -> DesugarHelpers.multiplyExact(1L << 32, 1L << 31));
    }

    @Test
    public void floorDivisionAndModuloRoundDown() {
        // Mixed signs are where floor and truncation differ: -7 / 2 floors to -4 with modulo 1,
        // and -6 / 3 divides exactly.
        long[][] cases = {{7, 2}, {-7, 2}, {7, -2}, {-7, -2}, {-6, 3}};
        for (long[] c : cases) {
            assertEquals(Math.floorDiv(c[0], c[1]), DesugarHelpers.floorDiv(c[0], c[1]));
            assertEquals(Math.floorMod(c[0], c[1]), DesugarHelpers.floorMod(c[0], c[1]));
        }
    }

    @Test
    public void copiesRejectNullsAndChanges() {
        assertEquals("k", DesugarHelpers.immutableEntry("k", "v").getKey());
        assertThrows(NullPointerException.class, () -> DesugarHelpers.immutableEntry("k", null));
        assertEquals(Arrays.asList("x", "y"), DesugarHelpers.immutableList(new Object[] {"x", "y"}));
        assertThrows(NullPointerException.class, () -> DesugarHelpers.immutableList(new Object[] {"x", null}));
        // The list returned cannot be changed.
        assertThrows(UnsupportedOperationException.class, () -> DesugarHelpers.immutableList(new Object[] {"x"}).add("y"));
    }

    @Test
    public void compareAndSetOnlyFillsANullField() throws Exception {
        // Unsafe has no public constructor, so its single instance is read from the private static
        // field by reflection.
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        long offset = unsafe.objectFieldOffset(Box.class.getDeclaredField("value"));
        Box box = new Box();
        // The first call fills the null field and returns true; the second finds it set, returns
        // false and leaves the first value in place.
        assertTrue(DesugarHelpers.compareAndSetIfNull(unsafe, box, offset, "first"));
        assertFalse(DesugarHelpers.compareAndSetIfNull(unsafe, box, offset, "second"));
        assertSame("first", box.value);
    }
}
