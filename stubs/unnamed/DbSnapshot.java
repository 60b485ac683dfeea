// Stand-in for a snapshot of the Firebase Realtime Database client (see DatabaseManager): the key
// and a copy of the value of a node when it was read; a missing node has a null value.
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DbSnapshot {

    private final String key;
    private final Object value;

    DbSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /** The value as that type (numbers converted), or null when it is missing or of another kind. */
    public <T> T getValue(Class<T> type) {
        // Another kind gives null here; the real snapshot throws DatabaseException.
        return DatabaseManager.convert(value, type);
    }

    public Iterable<DbSnapshot> getChildren() {
        List<DbSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DbSnapshot(String.valueOf(child.getKey()), child.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DbSnapshot { key = " + key + ", value = " + value + " }";
    }
}
