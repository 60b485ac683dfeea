// Stand-in alias: the database query (DbQuery) under the name some GoogleGameManager pieces use, with
// n(value) for startAt and j(n) for limitToFirst.
package unnamed;

public class Lw extends DbQuery {

    Lw(DbQuery query) {
        super(query);
    }

    public Lw n(double value) { return new Lw(startAt(value)); }
    public Lw j(int limit) { return new Lw(limitToFirst(limit)); }
}
