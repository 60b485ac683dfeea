// Stand-in alias: the database transaction (TransactionResult) under the names some GoogleGameManager
// pieces use: the handler b, the result c, a() to abort and b(data) to succeed.
package unnamed;

public final class OF {

    private OF() {
    }

    public interface b {

        c a(kr currentData);

        void b(wa error, boolean committed, sa currentData);
    }

    public static final class c extends TransactionResult.Result {

        c(boolean success, MutableValue value) {
            super(success, value);
        }
    }

    public static c a() { return new c(false, null); }
    public static c b(kr currentData) { return new c(true, currentData); }
}
