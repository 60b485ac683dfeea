/*
 * Checks that TaggedLogger writes through LogSink to android.util.Log with its tag, joins an
 * optional prefix to the message with " - ", and uses the matching level. It also checks that
 * debug messages are dropped unless the sink's level is DEBUG. Robolectric's ShadowLog records
 * each call so the entries can be inspected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TaggedLoggerTest {

    @Test
    public void passesTagAndLevelAndLogsDebugOnlyWhenEnabled() {
        TaggedLogger logger = new TaggedLogger(new LogSink(LogSink.Level.INFO), "Repo", "net");
        // At INFO level the debug call writes nothing, which is why only three entries appear
        // under the tag.
        logger.debug("hidden %d", 1);
        logger.info("up");
        logger.warn("slow");
        logger.error("x=%d", new IllegalStateException("boom"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Repo");
        assertEquals(3, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("net - up", logs.get(0).msg);
        assertEquals(Log.WARN, logs.get(1).type);
        assertEquals(Log.ERROR, logs.get(2).type);
        // When a throwable is passed the format string is left unformatted, and the stack trace
        // follows on a new line.
        assertTrue(logs.get(2).msg.startsWith("net - x=%d\njava.lang.IllegalStateException: boom"));

        // Without a prefix the message is just the formatted text, x=5.
        new TaggedLogger(new LogSink(LogSink.Level.DEBUG), "Db").debug("x=%d", 5);
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("Db").get(0).type);
        assertEquals("x=5", ShadowLog.getLogsForTag("Db").get(0).msg);
    }
}
