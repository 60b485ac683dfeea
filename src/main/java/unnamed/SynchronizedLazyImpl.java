package unnamed;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

/** A value computed once, under a lock, by the first thread that reads it; later reads take that value. */
public final class SynchronizedLazyImpl implements Lazy {
    private static final Object UNSET = new Object();

    private Function0 initializer;
    private volatile Object value = UNSET;
    private final Object lock;

    /** Bit 2 of mask leaves the lock at its default, the holder itself. */
    public SynchronizedLazyImpl(Function0 initializer, Object lock, int mask, DefaultConstructorMarker marker) {
        this.initializer = initializer;
        // A null lock also falls back to the holder itself.
        this.lock = (mask & 2) != 0 || lock == null ? this : lock;
    }

    @Override
    public Object getValue() {
        // Once the value is set, one volatile read and no lock.
        Object result = value;
        if (result != UNSET) {
            return result;
        }
        synchronized (lock) {
            // Checked again under the lock, because another thread may have set it meanwhile. If
            // initializer throws, value stays UNSET and the next read runs it again.
            if (value == UNSET) {
                value = initializer.invoke();
                // Dropped after its one run, so what it refers to can be collected.
                initializer = null;
            }
            return value;
        }
    }

    @Override
    public boolean isInitialized() {
        return value != UNSET;
    }
}
