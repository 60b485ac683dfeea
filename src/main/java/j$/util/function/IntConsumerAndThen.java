package j$.util.function;

import java.util.function.IntConsumer;

/* The andThen of two IntConsumers: accept runs the first, then the second */
public final class IntConsumerAndThen implements IntConsumer
{
    private final IntConsumer first;
    private final IntConsumer second;

    public IntConsumerAndThen(IntConsumer first, IntConsumer second)
    {
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(int value)
    {
        // The second consumer runs only if the first returns normally.
        first.accept(value);
        second.accept(value);
    }
}
