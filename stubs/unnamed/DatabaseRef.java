// Stand-in for a reference of the Firebase Realtime Database client (see DatabaseManager): a path in
// the in-memory tree, to read, write, remove, push under, listen to and run transactions on.
package unnamed;

public class DatabaseRef extends DbQuery {

    DatabaseRef(DatabaseManager database, String path) {
        super(database, path, null, null, null, 0);
    }

    public DatabaseRef child(String childPath) {
        // Invalid path characters pass here; the real client throws.
        return new DatabaseRef(database, String.join("/", DatabaseManager.split(path + "/" + childPath)));
    }

    /** A new child under a unique key that sorts after the keys pushed before it. */
    public DatabaseRef push() {
        return child(database.pushId());
    }

    /** Strings, Integers, Longs and maps of them; null removes the node. */
    public void setValue(Object value) {
        database.write(path, value);
    }

    public void removeValue() {
        database.write(path, null);
    }

    public void runTransaction(TransactionResult.Handler handler) {
        database.runTransaction(path, handler);
    }
}
