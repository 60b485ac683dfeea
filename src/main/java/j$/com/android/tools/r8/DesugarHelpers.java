package j$.com.android.tools.r8;

import j$.util.Objects;
import j$.util.concurrent.AndThen;
import j$.util.function.DoubleConsumerAndThen;
import j$.util.function.IntConsumerAndThen;
import j$.util.function.LongConsumerAndThen;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.LongConsumer;

import sun.misc.Unsafe;

/**
 * Static helpers for andThen composition, overflow-checked and floor arithmetic, null-rejecting
 * immutable copies, and a set-if-null compare-and-swap.
 */
public abstract class DesugarHelpers
{
    /* andThen per BiConsumer */
    public static AndThen biConsumerAndThen(BiConsumer biConsumer, BiConsumer biConsumer2)
    {
        // Only the second action is checked here, so a null first action fails only when the
        // composite runs.
        Objects.requireNonNull(biConsumer2);
        return new AndThen(1, biConsumer, biConsumer2);
    }

    /* andThen per BiFunction */
    public static AndThen biFunctionAndThen(BiFunction biFunction, Function function)
    {
        Objects.requireNonNull(function);
        return new AndThen(biFunction, function);
    }

    /* andThen per Consumer */
    public static AndThen consumerAndThen(Consumer consumer, Consumer consumer2)
    {
        Objects.requireNonNull(consumer2);
        return new AndThen(3, consumer, consumer2);
    }

    /* andThen per DoubleConsumer */
    public static DoubleConsumerAndThen doubleConsumerAndThen(DoubleConsumer doubleConsumer, DoubleConsumer doubleConsumer2)
    {
        Objects.requireNonNull(doubleConsumer2);
        return new DoubleConsumerAndThen(doubleConsumer, doubleConsumer2);
    }

    /* andThen per IntConsumer */
    public static IntConsumerAndThen intConsumerAndThen(IntConsumer intConsumer, IntConsumer intConsumer2)
    {
        Objects.requireNonNull(intConsumer2);
        return new IntConsumerAndThen(intConsumer, intConsumer2);
    }

    /* andThen per LongConsumer */
    public static LongConsumerAndThen longConsumerAndThen(LongConsumer longConsumer, LongConsumer longConsumer2)
    {
        Objects.requireNonNull(longConsumer2);
        return new LongConsumerAndThen(longConsumer, longConsumer2);
    }

    /* Somma con controllo di overflow */
    public static long addExact(long x, long y)
    {
        long r = x + y;
        // Overflow only when the result's sign differs from both operands. Example: Long.MAX_VALUE
        // + 1 gives a negative r and throws.
        if (((x ^ r) & (y ^ r)) < 0)
        {
            throw new ArithmeticException();
        }
        return r;
    }

    /* Coppia chiave/valore immutabile, senza null */
    public static AbstractMap.SimpleImmutableEntry immutableEntry(String key, String value)
    {
        // A null key or value throws NullPointerException before any entry is built.
        return new AbstractMap.SimpleImmutableEntry<>(Objects.requireNonNull(key), Objects.requireNonNull(value));
    }

    /* Lista immutabile, senza elementi null */
    public static List immutableList(Object[] array)
    {
        // The elements are copied, so later writes to the array do not show in the list. An empty
        // array gives an empty list, and a null element throws and returns nothing.
        List asList = new ArrayList(array.length);
        for (Object obj : array)
        {
            asList.add(Objects.requireNonNull(obj));
        }
        return Collections.unmodifiableList(asList);
    }

    /* Imposta il campo solo se ancora null */
    public static boolean compareAndSetIfNull(Unsafe unsafe, Object obj, long field, Object value)
    {
        do
        {
            // Loops only while the field is still null, retrying on a failed swap. Returns false
            // once another thread has stored a value.
            if (unsafe.compareAndSwapObject(obj, field, null, value))
            {
                return true;
            }
        }
        while (unsafe.getObject(obj, field) == null);
        return false;
    }

    /* Modulo arrotondato verso il basso */
    public static long floorMod(long dividend, long divisor)
    {
        long mod = dividend % divisor;
        // An exact division returns 0 whatever the signs, so no correction is applied. A zero
        // divisor has already thrown ArithmeticException.
        if (mod == 0)
        {
            return 0;
        }
        // A nonzero remainder with operands of opposite sign is shifted by the divisor. Example:
        // floorMod(-7, 3) gives -1 + 3 = 2.
        return ((divisor ^ dividend) >> 63 | 1) > 0 ? mod : mod + divisor;
    }

    /* Divisione arrotondata verso il basso */
    public static long floorDiv(long dividend, long divisor)
    {
        long quotient = dividend / divisor;
        // An exact quotient needs no rounding. floorDiv(Long.MIN_VALUE, -1) wraps to
        // Long.MIN_VALUE without throwing.
        if (dividend - (divisor * quotient) == 0)
        {
            return quotient;
        }
        // Java division truncates toward zero, so an inexact quotient with opposite signs is
        // lowered by 1. Example: floorDiv(-7, 2) gives -3 - 1 = -4.
        return (((dividend ^ divisor) >> 63) | 1) < 0 ? quotient - 1 : quotient;
    }

    /* Moltiplicazione con controllo di overflow */
    public static long multiplyExact(long x, long y)
    {
        // This counts the sign-extension bits of both operands. Example: x = y = 1 gives 63 + 0 +
        // 63 + 0 = 126.
        int leadingZeros = Long.numberOfLeadingZeros(x) + Long.numberOfLeadingZeros(x ^ -1) + Long.numberOfLeadingZeros(y) + Long.numberOfLeadingZeros(y ^ -1);
        // More than 65 combined leading zero or one bits means the product surely fits in 64 bits.
        if (leadingZeros > 65)
        {
            return x * y;
        }
        // At the boundary the product is checked by dividing back. A negative x times
        // Long.MIN_VALUE is excluded and throws, e.g. multiplyExact(-1, Long.MIN_VALUE).
        if (leadingZeros >= 64 && (x >= 0 | y != Long.MIN_VALUE))
        {
            long r = x * y;
            if (x == 0 || r / x == y)
            {
                return r;
            }
        }

        throw new ArithmeticException();
    }

    /* Sottrazione con controllo di overflow */
    public static long subtractExact(long x, long y)
    {
        long r = x - y;
        // Overflow only when the operands differ in sign and the result's sign differs from x.
        // Example: Long.MIN_VALUE - 1 throws.
        if (((x ^ y) & (x ^ r)) < 0)
        {
            throw new ArithmeticException();
        }
        return r;
    }
}
