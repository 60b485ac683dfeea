// Stand-in alias: the value listener of the Firebase Realtime Database client (DbListener) under the
// name some GoogleGameManager pieces use, with a(error) and b(snapshot).
package unnamed;

public abstract class CH implements DbListener {

    public abstract void a(wa error);

    public abstract void b(sa snapshot);

    @Override
    public void onDataChange(DbSnapshot snapshot) {
        b(snapshot instanceof sa ? (sa) snapshot : new sa(snapshot));
    }

    @Override
    public void onCancelled(DbError error) {
        a(error instanceof wa ? (wa) error : new wa(error));
    }
}
