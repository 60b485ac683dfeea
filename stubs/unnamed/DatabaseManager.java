// Stand-in for the Firebase Realtime Database client (the game server of GoogleGameManager): an
// in-memory tree of this process, shared by everyone who calls getInstance(), with callbacks
// posted on the main thread as the real client does.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class DatabaseManager {

    private static DatabaseManager instance;

    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private Handler mainHandler;
    private long lastPushTime;
    private int pushCounter;

    /** The game server's data at the start: the random-match lobby holds no room. */
    DatabaseManager() {
        root.put("cirullaMMatchMaker", "none");
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public DatabaseRef getReference(String path) {
        return new DatabaseRef(this, String.join("/", split(path)));
    }

    /** A copy of the value at path: a leaf (String, Long, Integer, ...), a map of children, or null. */
    synchronized Object read(String path) {
        Object node = root;
        for (String part : split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return copy(node);
    }

    /** Sets the value at path; null (or an empty map) removes the node, and emptied parents go too. */
    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        Object stored = copy(value);
        List<String> parts = split(path);
        if (parts.isEmpty()) {
            root.clear();
            if (stored instanceof Map) {
                root.putAll((Map<String, Object>) stored);
            }
        } else {
            // chain.get(i) is the map that holds parts.get(i)
            List<TreeMap<String, Object>> chain = new ArrayList<>();
            TreeMap<String, Object> map = root;
            for (int i = 0; i < parts.size() - 1 && map != null; i++) {
                chain.add(map);
                Object child = map.get(parts.get(i));
                if (!(child instanceof TreeMap) && stored != null) {
                    child = new TreeMap<String, Object>();
                    map.put(parts.get(i), child);
                }
                map = child instanceof TreeMap ? (TreeMap<String, Object>) child : null;
            }
            if (map != null) {
                chain.add(map);
                if (stored == null) {
                    map.remove(parts.get(parts.size() - 1));
                } else {
                    map.put(parts.get(parts.size() - 1), stored);
                }
                for (int i = chain.size() - 1; i > 0 && chain.get(i).isEmpty(); i--) {
                    chain.get(i - 1).remove(parts.get(i - 1));
                }
            }
        }
        notifyListeners();
    }

    synchronized String pushId() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            pushCounter++;
        } else {
            lastPushTime = now;
            pushCounter = 0;
        }
        // Keys here are a dash, 13 millisecond digits and a 5-digit counter, unlike real
        // 20-character push keys.
        return String.format(Locale.ROOT, "-%013d%05d", now, pushCounter);
    }

    /**
     * Compare-and-set, as the real client: the handler's result is stored only over the data it
     * saw; when that data changed meanwhile (the handler's own code may write), the handler runs
     * again on the new data, up to 25 times. An abort leaves the node as it is. Reports on the
     * main thread.
     */
    void runTransaction(final String path, final TransactionResult.Handler handler) {
        boolean stored = false;
        final Object result;
        synchronized (this) {
            for (int tries = 0; tries < 25 && !stored; tries++) {
                Object seen = read(path);
                TransactionResult.Result outcome;
                try {
                    // The handler runs on the caller's thread under this lock, not on the real
                    // client's own thread.
                    outcome = handler.doTransaction(new MutableValue(keyOf(path), seen));
                } catch (RuntimeException e) {
                    outcome = TransactionResult.abort();
                }
                if (outcome == null || !outcome.isSuccess()) {
                    break;
                }
                if (Objects.equals(seen, read(path))) {
                    write(path, outcome.getValue() == null ? null : outcome.getValue().getValue());
                    stored = true;
                }
            }
            result = read(path);
        }
        final boolean committed = stored;
        post(new Runnable() {
            @Override
            public void run() {
                // The error is always null here; the real client reports one when retries run out.
                handler.onComplete(null, committed, new DbSnapshot(keyOf(path), result));
            }
        });
    }

    /** A value listener: called now with the current value, then on every change until removed. */
    synchronized void addValueListener(DbQuery query, DbListener listener) {
        Registration registration = new Registration(query, listener);
        registrations.add(registration);
        deliver(registration);
    }

    synchronized void removeListener(DbQuery query, DbListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            // Any query on this path matches; the real client compares filters too.
            if (registration.listener == listener && registration.query.path.equals(query.path)) {
                registrations.remove(registration);
            }
        }
    }

    /** A single read: called once with the current value. */
    synchronized void readOnce(final DbQuery query, final DbListener listener) {
        final DbSnapshot snapshot = new DbSnapshot(keyOf(query.path), query.evaluate());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private void notifyListeners() {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (!Objects.equals(registration.query.evaluate(), registration.lastValue)) {
                deliver(registration);
            }
        }
    }

    private void deliver(final Registration registration) {
        registration.lastValue = registration.query.evaluate();
        final DbSnapshot snapshot = new DbSnapshot(keyOf(registration.query.path), registration.lastValue);
        post(new Runnable() {
            @Override
            public void run() {
                boolean active;
                synchronized (DatabaseManager.this) {
                    active = registrations.contains(registration);
                }
                if (active) {
                    registration.listener.onDataChange(snapshot);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        synchronized (this) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : Arrays.asList(path == null ? new String[0] : path.split("/"))) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    static String keyOf(String path) {
        List<String> parts = split(path);
        return parts.isEmpty() ? null : parts.get(parts.size() - 1);
    }

    /** Deep copy of a value; maps lose their null and empty children, an empty map becomes null. */
    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
                // Integers stay Integer here; the real client reads whole numbers back as Long.
                return value;
            }
            // Lists and plain objects are refused here; the real client stores both.
            throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
        }
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = copy(entry.getValue());
            if (child != null) {
                map.put(String.valueOf(entry.getKey()), child);
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** The value as the asked type, numbers converted between Integer, Long and Double; null when it does not fit. */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return (T) value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == Integer.class) {
                return (T) Integer.valueOf(number.intValue());
            } else if (type == Long.class) {
                return (T) Long.valueOf(number.longValue());
            } else if (type == Double.class) {
                return (T) Double.valueOf(number.doubleValue());
            }
        }
        return null;
    }

    private static final class Registration {
        final DbQuery query;
        final DbListener listener;
        Object lastValue;

        Registration(DbQuery query, DbListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
