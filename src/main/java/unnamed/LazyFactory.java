/*
 * Wraps a non-null initializer, checked first, in a SynchronizedLazyImpl and returns it as a
 * Kotlin Lazy.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

public abstract class LazyFactory {
    public static Lazy createLazy(Function0 initializer) {
        Checks.checkNotNull(initializer, "initializer");
        // lock argument left at its default
        return new SynchronizedLazyImpl(initializer, null, 2, null);
    }
}
