/*
 * Wraps another OpenHelper so that the first getWritableDatabase call seeds the database path
 * before delegating. The check runs once per instance under the object's lock; the copy is written
 * beside the target, stamped if it has no version, and only then renamed into place.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * On first open, copies a prepackaged database (the asset at path, else file) into place unless the
 * database already exists, then hands on to the wrapped helper. A copy without a version gets the
 * expected one, so the wrapped helper opens it as current.
 */
public final class CopyOpenHelper implements OpenHelper {
    private final Context context;
    private final String path;
    private final File file;
    private final int version;
    private final OpenHelper delegate;
    /**
     * Set after the first check, whether or not a copy was made, so later calls go straight to the
     * delegate.
     */
    private boolean verified;

    public CopyOpenHelper(Context context, String path, File file, int version, OpenHelper delegate) {
        this.context = context;
        this.path = path;
        this.file = file;
        this.version = version;
        this.delegate = delegate;
    }

    @Override
    public String getDatabaseName() {
        return delegate.getDatabaseName();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (!verified) {
            File target = context.getDatabasePath(getDatabaseName());
            // A file already at the database path is never overwritten.
            if (!target.exists()) {
                copyTo(target);
            }
            verified = true;
        }
        return delegate.getWritableDatabase();
    }

    private void copyTo(File target) {
        // Writing to a side file and renaming last keeps a half-written copy away from the
        // database path.
        File copy = new File(target.getPath() + ".copy");
        target.getParentFile().mkdirs();
        // The asset path wins when set; file is read only when path is null.
        try (InputStream in = path != null ? context.getAssets().open(path) : new FileInputStream(file);
                OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot copy the prepackaged database to " + copy, e);
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            // A version already stored in the copy is kept, even if it differs from the expected
            // one.
            if (database.getVersion() == 0) {
                database.setVersion(version);
            }
        } finally {
            database.close();
        }
        // On a failed rename verified stays false, so the next call copies again over the same
        // side file.
        if (!copy.renameTo(target)) {
            throw new RuntimeException("Cannot move the copied database to " + target);
        }
    }
}
