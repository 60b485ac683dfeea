/*
 * Abstract adapter whose subclasses process an AdapterRequest through handle, which takes a
 * coroutine Continuation; the Companion chooses the subclass.
 */
package unnamed;

import android.content.Context;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class PlatformAdapter {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        // Picks the implementation matching the available extension version, or null if unsupported
        public final PlatformAdapter create(Context context) {
            Checks.checkNotNull(context, "context");
            ExtensionVersion platform = ExtensionVersion.INSTANCE;
            // Example: version 6 gives PlatformAdapterV5, version 4 gives PlatformAdapterV4,
            // version 3 gives null; there is no branch above 5, so every newer version shares V5,
            // and callers must handle the null result.
            return platform.getVersion() >= 5 ? new PlatformAdapterV5(context) : platform.getVersion() == 4 ? new PlatformAdapterV4(context) : null;
        }

        public Companion() {
        }
    }

    public abstract Object handle(AdapterRequest request, Continuation continuation);
}
