package unnamed;

import java.util.Objects;

/** The remote user before API 28: equal, as on later platforms, when package, pid and uid are. */
public final class LegacyImpl implements Platform {
    public final String packageName;
    public final int pid;
    public final int uid;

    public LegacyImpl(String packageName, int pid, int uid) {
        this.packageName = packageName;
        this.pid = pid;
        this.uid = uid;
    }

    @Override
    public boolean equals(Object obj) {
        // Only another LegacyImpl can be equal.
        if (!(obj instanceof LegacyImpl)) {
            return false;
        }
        LegacyImpl other = (LegacyImpl) obj;
        // The package name is compared null-safely; pid and uid are compared by value.
        return Objects.equals(packageName, other.packageName) && pid == other.pid && uid == other.uid;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, so equal instances hash alike.
        return Objects.hash(packageName, pid, uid);
    }
}
