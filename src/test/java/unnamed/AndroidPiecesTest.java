/*
 * Runs Robolectric checks on three Android-facing pieces: CompatHolder equality through the
 * implementation it picks for the SDK level, PlatformAdapter.companion.create choosing an adapter
 * by the AdServices extension version, and FileSourceFactory seeding a new database from a
 * prepackaged SQLite file. Each test that rewrites a static platform constant saves the real value
 * first and restores it in a finally block. This keeps later tests in the same runner correct even
 * when an assertion fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.ext.SdkExtensions;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidPiecesTest {

    /**
     * Writes a static int through Robolectric's reflection helper, which lets the tests change
     * platform version constants that are normally final.
     */
    private static void setStatic(Class<?> owner, String field, int value) {
        ReflectionHelpers.setStaticField(owner, field, value);
    }

    @Test
    public void compatHolderIsEqualWhenItsImplementationIs() {
        CompatHolder holder = new CompatHolder("it.dt.cirulla", 10, 20);
        // At the runner's default SDK level the holder wraps Api28Impl. Equal arguments give equal
        // holders with equal hash codes, and changing only the third number breaks equality.
        assertTrue(holder.impl instanceof Api28Impl);
        assertEquals(holder, new CompatHolder("it.dt.cirulla", 10, 20));
        assertEquals(holder.hashCode(), new CompatHolder("it.dt.cirulla", 10, 20).hashCode());
        assertNotEquals(holder, new CompatHolder("it.dt.cirulla", 10, 21));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 27 before construction, so the holder takes the LegacyImpl branch
        // and the same equality contract is checked there.
        setStatic(Build.VERSION.class, "SDK_INT", 27);
        try {
            CompatHolder legacy = new CompatHolder("it.dt.cirulla", 10, 20);
            assertTrue(legacy.impl instanceof LegacyImpl);
            assertEquals(legacy, new CompatHolder("it.dt.cirulla", 10, 20));
            assertEquals(legacy.hashCode(), new CompatHolder("it.dt.cirulla", 10, 20).hashCode());
            assertNotEquals(legacy, new CompatHolder("other", 10, 20));
        } finally {
            setStatic(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void platformAdapterPicksByExtensionVersion() {
        Context context = RuntimeEnvironment.getApplication();
        // The real extension level is saved here so the finally block can put it back.
        int version = SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES);
        try {
            setStatic(SdkExtensions.class, "AD_SERVICES_EXTENSION_INT", 5);
            // Level 5 yields the V5 adapter.
            assertTrue(PlatformAdapter.companion.create(context) instanceof PlatformAdapterV5);
            setStatic(SdkExtensions.class, "AD_SERVICES_EXTENSION_INT", 4);
            PlatformAdapter v4 = PlatformAdapter.companion.create(context);
            // The check is on the exact class, so at level 4 a V5 adapter or any other subclass
            // would fail; level 3 then yields no adapter at all.
            assertEquals(PlatformAdapterV4.class, v4.getClass());
            setStatic(SdkExtensions.class, "AD_SERVICES_EXTENSION_INT", 3);
            assertNull(PlatformAdapter.companion.create(context));
        } finally {
            setStatic(SdkExtensions.class, "AD_SERVICES_EXTENSION_INT", version);
        }
    }

    @Test
    public void fileSourceFactoryCopiesOnceThenHandsOn() {
        Context context = RuntimeEnvironment.getApplication();
        // Builds the prepackaged source in the cache directory: one table, card, holding one row.
        File source = new File(context.getCacheDir(), "prepackaged.db");
        SQLiteDatabase prepackaged = SQLiteDatabase.openOrCreateDatabase(source, null);
        prepackaged.execSQL("CREATE TABLE card (name TEXT)");
        prepackaged.execSQL("INSERT INTO card VALUES (?)", new Object[] {"asso"});
        prepackaged.close();
        // A minimal delegate factory that opens the file named by the configuration under the
        // app's database path and does no versioning of its own.
        OpenHelper.Factory plain = configuration -> new OpenHelper() {
            public String getDatabaseName() {
                return configuration.name;
            }

            public SQLiteDatabase getWritableDatabase() {
                return SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(configuration.name), null);
            }
        };
        FileSourceFactory factory = new FileSourceFactory(null, source, plain);
        OpenHelper.Configuration configuration =
                new OpenHelper.Configuration(context, "game.db", new OpenHelper.Callback(3));
        SQLiteDatabase copied = factory.create(configuration).getWritableDatabase();
        assertEquals(3, copied.getVersion());
        copied.execSQL("INSERT INTO card VALUES (?)", new Object[] {"re"});
        copied.close();
        // The second create must open the existing game.db rather than copy again. The row added
        // after the first open survives, so the count is 2 (copied row plus new row) instead of 1.
        SQLiteDatabase reopened = factory.create(configuration).getWritableDatabase();
        try (Cursor cursor = reopened.rawQuery("SELECT name FROM card", null)) {
            assertEquals(2, cursor.getCount());
        }
        reopened.close();
    }
}
