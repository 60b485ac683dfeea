// Stand-in for a reference of the Firebase Realtime Database client (see DatabaseManager): a path in
// the in-memory tree, to read, write, remove, push under, listen to and run transactions on.
package unnamed;

public class DatabaseRef extends DbQuery {

    DatabaseRef(DatabaseManager database, String path) {
        super(database, path, null, null, null, 0);
    }

    public DatabaseRef child(String childPath) {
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

    // The names some GoogleGameManager pieces use for the calls above.
    public DatabaseRef w(String childPath) { return child(childPath); }
    public DatabaseRef z() { return push(); }
    public String x() { return getKey(); }
    public void D(Object value) { setValue(value); }
    public void A() { removeValue(); }
    public Lw k(String child) { return new Lw(orderByChild(child)); }
    public Lw g(String key) { return new Lw(equalToKey(key)); }

    public void B(final OF.b handler) {
        runTransaction(new TransactionResult.Handler() {
            @Override
            public TransactionResult.Result doTransaction(MutableValue currentData) {
                return handler.a(new kr(currentData));
            }

            @Override
            public void onComplete(DbError error, boolean committed, DbSnapshot currentData) {
                handler.b(error == null ? null : new wa(error), committed, currentData == null ? null : new sa(currentData));
            }
        });
    }
}
