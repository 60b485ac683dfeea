/*
 * Wraps one Platform implementation, chosen once in the constructor by API level, and hands equals
 * and hashCode to it, so two holders are equal exactly when their implementations are.
 */
package unnamed;

import android.os.Build;

public final class CompatHolder {
    public Platform impl;

    public CompatHolder(String packageName, int pid, int uid) {
        // the implementation depends on the running API level
        if (Build.VERSION.SDK_INT >= 28) {
            // SDK_INT of 28 or higher gets Api28Impl, while 27 or lower takes the else branch.
            this.impl = new Api28Impl(packageName, pid, uid);
        } else {
            this.impl = new LegacyImpl(packageName, pid, uid);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CompatHolder)) {
            return false;
        }
        return impl.equals(((CompatHolder) obj).impl);
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }
}
