package unnamed;

import android.util.Log;

/**
 * Writes log lines at or above its level to Android's log.
 */
public class LogSink {
    /**
     * From most to least verbose; NONE turns logging off.
     */
    public enum Level {
        DEBUG,
        INFO,
        WARN,
        ERROR,
        NONE
    }

    private final Level level;

    public LogSink(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /**
     * The Android log stamps each line itself, so the time is not repeated.
     */
    public void log(Level level, String tag, String message, long msTimestamp) {
        // Lines below the sink's level are dropped: a sink at WARN drops DEBUG and INFO.
        if (level.ordinal() >= this.level.ordinal()) {
            // Log.DEBUG is 3, so DEBUG to ERROR map to 3 to 6, the values of Log.DEBUG to
            // Log.ERROR.
            Log.println(Log.DEBUG + level.ordinal(), tag, message);
        }
    }
}
