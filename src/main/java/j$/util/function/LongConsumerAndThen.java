package j$.util.function;

import java.util.function.LongConsumer;

/* The andThen of two LongConsumers: accept runs the first, then the second */
public final class LongConsumerAndThen implements LongConsumer
{
    private final LongConsumer first;
    private final LongConsumer second;

    public LongConsumerAndThen(LongConsumer first, LongConsumer second)
    {
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(long value)
    {
        // The second consumer runs only if the first returns normally.
        first.accept(value);
        second.accept(value);
    }
}
