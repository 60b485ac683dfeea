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

    static class Box {
        volatile Object value;
    }

    @Test
    public void composedHelpersCallBothInOrder() {
        List<String> calls = new ArrayList<>();
        a.a((x, y) -> calls.add("1" + x + y), (x, y) -> calls.add("2" + x + y)).accept("a", "b");
        a.c(x -> calls.add("3" + x), x -> calls.add("4" + x)).accept("c");
        a.d(v -> calls.add("5" + v), v -> calls.add("6" + v)).accept(1.5);
        a.e(v -> calls.add("7" + v), v -> calls.add("8" + v)).accept(2);
        a.f(v -> calls.add("9" + v), v -> calls.add("0" + v)).accept(3L);
        assertEquals(Arrays.asList("1ab", "2ab", "3c", "4c", "51.5", "61.5", "72", "82", "93", "03"), calls);
        BiFunction<Integer, Integer, Integer> sum = (x, y) -> x + y;
        Function<Integer, Integer> twice = x -> 2 * x;
        assertEquals(10, a.b(sum, twice).apply(2, 3));
        assertThrows(NullPointerException.class, () -> a.c(x -> { }, (Consumer) null));
    }

    @Test
    public void exactArithmeticThrowsOnOverflow() {
        assertEquals(5, a.g(2, 3));
        assertEquals(-1, a.n(2, 3));
        assertEquals(-6, a.m(2, -3));
        assertEquals(-Long.MAX_VALUE, a.m(-1, Long.MAX_VALUE));
        assertThrows(ArithmeticException.class, () -> a.g(Long.MAX_VALUE, 1));
        assertThrows(ArithmeticException.class, () -> a.n(Long.MIN_VALUE, 1));
        assertThrows(ArithmeticException.class, () -> a.m(-1, Long.MIN_VALUE));
        assertThrows(ArithmeticException.class, () -> a.m(1L << 32, 1L << 31));
    }

    @Test
    public void floorDivisionAndModuloRoundDown() {
        long[][] cases = {{7, 2}, {-7, 2}, {7, -2}, {-7, -2}, {-6, 3}};
        for (long[] c : cases) {
            assertEquals(Math.floorDiv(c[0], c[1]), a.l(c[0], c[1]));
            assertEquals(Math.floorMod(c[0], c[1]), a.k(c[0], c[1]));
        }
    }

    @Test
    public void copiesRejectNullsAndChanges() {
        assertEquals("k", a.h("k", "v").getKey());
        assertThrows(NullPointerException.class, () -> a.h("k", null));
        assertEquals(Arrays.asList("x", "y"), a.i(new Object[] {"x", "y"}));
        assertThrows(NullPointerException.class, () -> a.i(new Object[] {"x", null}));
        assertThrows(UnsupportedOperationException.class, () -> a.i(new Object[] {"x"}).add("y"));
    }

    @Test
    public void compareAndSetOnlyFillsANullField() throws Exception {
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        long offset = unsafe.objectFieldOffset(Box.class.getDeclaredField("value"));
        Box box = new Box();
        assertTrue(a.j(unsafe, box, offset, "first"));
        assertFalse(a.j(unsafe, box, offset, "second"));
        assertSame("first", box.value);
    }
}
