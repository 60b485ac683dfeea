// Stand-in for the error of the Firebase Realtime Database client (see DatabaseManager); the
// in-memory tree itself never fails.
package unnamed;

public class DbError {

    private final String message;
    private final String details;

    public DbError(String message, String details) {
        this.message = message;
        this.details = details;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return "DbError: " + message;
    }
}
