package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Opens one database; a Factory makes it from the Configuration of that database. */
public interface OpenHelper {

    /** The database's file name under the app's database folder. */
    String getDatabaseName();

    SQLiteDatabase getWritableDatabase();

    interface Factory {
        /**
         * Each call makes a helper for the one database the configuration describes.
         */
        OpenHelper create(Configuration configuration);
    }

    /** The database to open: the app's context, its name, and the callback with the version it expects. */
    final class Configuration {
        public final Context context;
        public final String name;
        public final Callback callback;

        /**
         * All three values are kept as given; none is checked.
         */
        public Configuration(Context context, String name, Callback callback) {
            this.context = context;
            this.name = name;
            this.callback = callback;
        }
    }

    class Callback {
        public final int version;

        /**
         * The version is kept as given; it is the version the callback expects the database to
         * have.
         */
        public Callback(int version) {
            this.version = version;
        }
    }
}
