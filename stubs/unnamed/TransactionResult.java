// Stand-in for the transaction of the Firebase Realtime Database client (see DatabaseManager): the
// handler runs against the current value; success stores the new value over the data it saw, abort leaves it.
package unnamed;

public class TransactionResult {

    public interface Handler {

        Result doTransaction(MutableValue currentData);

        void onComplete(DbError error, boolean committed, DbSnapshot currentData);
    }

    public static class Result {

        private final boolean success;
        private final MutableValue value;

        Result(boolean success, MutableValue value) {
            this.success = success;
            this.value = value;
        }

        public boolean isSuccess() {
            return success;
        }

        public MutableValue getValue() {
            return value;
        }
    }

    public static Result success(MutableValue value) {
        return new Result(true, value);
    }

    public static Result abort() {
        return new Result(false, null);
    }
}
