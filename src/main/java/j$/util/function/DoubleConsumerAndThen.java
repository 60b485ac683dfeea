package j$.util.function;

import java.util.function.DoubleConsumer;

/* The andThen of two DoubleConsumers: accept runs the first, then the second */
public final class DoubleConsumerAndThen implements DoubleConsumer
{
    private final DoubleConsumer first;
    private final DoubleConsumer second;

    public DoubleConsumerAndThen(DoubleConsumer first, DoubleConsumer second)
    {
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(double value)
    {
        // The second consumer runs only if the first returns normally.
        first.accept(value);
        second.accept(value);
    }
}
