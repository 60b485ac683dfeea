// Stand-in alias: the database error (DbError) under the name some GoogleGameManager pieces use.
package unnamed;

public class wa extends DbError {

    wa(DbError error) {
        super(error.getMessage(), error.getDetails());
    }

    public String g() { return getMessage(); }
    public String h() { return getDetails(); }
}
