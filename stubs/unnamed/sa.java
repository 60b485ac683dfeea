// Stand-in alias: the database snapshot (DbSnapshot) under the name some GoogleGameManager pieces use.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class sa extends DbSnapshot {

    sa(DbSnapshot snapshot) {
        super(snapshot.getKey(), snapshot.getValue());
    }

    public <T> T f(Class<T> type) { return getValue(type); }
    public Object e() { return getValue(); }
    public String c() { return getKey(); }

    public Iterable<sa> b() {
        List<sa> children = new ArrayList<>();
        for (DbSnapshot child : getChildren()) {
            children.add(new sa(child));
        }
        return children;
    }
}
