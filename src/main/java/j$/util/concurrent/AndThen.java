package j$.util.concurrent;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

/*
 * A composed andThen: two BiConsumers (kind 1), a BiFunction and a Function (kind 2) or two
 * Consumers (kind 3). Each call runs the first, then the second; the method called picks the pair.
 */
public final class AndThen implements BiConsumer, BiFunction, Consumer
{
    private final Object first;
    private final Object second;

    /**
     * The kind is not stored, and the method called decides which pair runs. A call that does not
     * match the stored types fails with ClassCastException.
     */
    public AndThen(int kind, Object first, Object second)
    {
        this.first = first;
        this.second = second;
    }

    public AndThen(BiFunction first, Function second)
    {
        this(2, first, second);
    }

    @Override
    public void accept(Object x, Object y)
    {
        ((BiConsumer) first).accept(x, y);
        ((BiConsumer) second).accept(x, y);
    }

    @Override
    public Object apply(Object x, Object y)
    {
        // The BiFunction's result goes to the Function. An exception from the first step stops the
        // second.
        return ((Function) second).apply(((BiFunction) first).apply(x, y));
    }

    @Override
    public void accept(Object x)
    {
        ((Consumer) first).accept(x);
        ((Consumer) second).accept(x);
    }
}
