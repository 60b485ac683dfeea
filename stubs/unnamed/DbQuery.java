// Stand-in for a query of the Firebase Realtime Database client (see DatabaseManager): the node at a
// path, optionally filtered to one key, ordered by a child, started at a value and limited.
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A limit of zero or below means no limit here, while Firebase's limitToFirst throws on any limit
 * that is not positive.
 */
public class DbQuery {

    final DatabaseManager database;
    final String path;
    final String key;
    final String orderByChild;
    final Double startAt;
    final int limit;

    DbQuery(DatabaseManager database, String path, String key, String orderByChild, Double startAt, int limit) {
        this.database = database;
        this.path = path;
        this.key = key;
        this.orderByChild = orderByChild;
        this.startAt = startAt;
        this.limit = limit;
    }

    DbQuery(DbQuery query) {
        this(query.database, query.path, query.key, query.orderByChild, query.startAt, query.limit);
    }

    public String getKey() {
        return DatabaseManager.keyOf(path);
    }

    /** Only the child with this key. */
    public DbQuery equalToKey(String key) {
        return new DbQuery(database, path, key, orderByChild, startAt, limit);
    }

    public DbQuery orderByChild(String child) {
        return new DbQuery(database, path, key, child, startAt, limit);
    }

    /** Only the children whose ordering child is a number not below value. */
    public DbQuery startAt(double value) {
        return new DbQuery(database, path, key, orderByChild, value, limit);
    }

    /** Only the first children, in order. */
    public DbQuery limitToFirst(int limit) {
        return new DbQuery(database, path, key, orderByChild, startAt, limit);
    }

    public void addValueEventListener(DbListener listener) {
        database.addValueListener(this, listener);
    }

    public void addListenerForSingleValueEvent(DbListener listener) {
        database.readOnce(this, listener);
    }

    public void removeEventListener(DbListener listener) {
        database.removeListener(this, listener);
    }

    /** The value this query sees now. */
    @SuppressWarnings("unchecked")
    Object evaluate() {
        Object node = database.read(path);
        if (key == null && orderByChild == null && startAt == null && limit <= 0) {
            return node;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (key != null) {
            children.removeIf(child -> !child.getKey().equals(key));
        }
        if (orderByChild != null) {
            children.sort(Comparator.comparing((Map.Entry<String, Object> child) -> orderValue(child), DbQuery::compareValues));
            if (startAt != null) {
                // Only numeric ordering values pass here, whereas Firebase's startAt also keeps
                // strings and objects, which sort after numbers.
                children.removeIf(child -> !(orderValue(child) instanceof Number)
                        || ((Number) orderValue(child)).doubleValue() < startAt);
            }
        }
        if (limit > 0 && children.size() > limit) {
            children = children.subList(0, limit);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            result.put(child.getKey(), child.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderByChild) : null;
    }

    /** Missing values first, then numbers, then the rest as text. */
    private static int compareValues(Object a, Object b) {
        // Booleans and maps rank as text here, whereas Firebase sorts booleans before numbers and
        // objects after strings.
        int rankA = a == null ? 0 : a instanceof Number ? 1 : 2;
        int rankB = b == null ? 0 : b instanceof Number ? 1 : 2;
        if (rankA != rankB || rankA == 0) {
            return Integer.compare(rankA, rankB);
        }
        return rankA == 1 ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
                : String.valueOf(a).compareTo(String.valueOf(b));
    }
}
