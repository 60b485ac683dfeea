// Stand-in for the value listener of the Firebase Realtime Database client (see DatabaseManager).
package unnamed;

public interface DbListener {

    void onDataChange(DbSnapshot snapshot);

    void onCancelled(DbError error);
}
