package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Utility class.  Wraps a {@link LogSink} so that you don't need to repeatedly
 * pass the tag.
 *
 */
public class TaggedLogger {

    public final LogSink sink;
    public final String tag;
    public final String prefix;

    public TaggedLogger(final LogSink sink, final String tag) {
        this(sink, tag, null);
    }

    public TaggedLogger(final LogSink sink, final String tag, final String prefix) {
        this.sink = sink;
        this.tag = tag;
        this.prefix = prefix;
    }

    /**
     * Renders the trace as printStackTrace prints it, causes included.
     */
    public static String stackTraceToString(Throwable e) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Log a message at the {@link LogSink.Level#DEBUG} level.
     *
     * @param format The {@link String#format(String, Object...)}-compatible
     * message to log.
     * @param exception An optional Throwable (can be null) to include in the
     * log message.
     * @param args Optional arguments to pass to {@link String#format(String,
     * Object...)}.
     */
    public void debug(String format, Throwable exception, Object... args) {
        // This is checked first, so formatting and trace rendering are skipped when debug output
        // is off.
        if (isDebugEnabled()) {
            String message = formatMessage(format, args);

            if (exception != null) {
                message += "\n" + stackTraceToString(exception);
            }

            sink.log(LogSink.Level.DEBUG, tag, message, currentTimeMillis());
        }
    }

    /**
     * Log a message at the {@link LogSink.Level#DEBUG} level.
     *
     * @param format The {@link String#format(String, Object...)}-compatible
     * message to log.
     * @param args Optional arguments to pass to {@link String#format(String,
     * Object...)}.
     */
    public void debug(String format, Object... args) {
        debug(format, null, args);
    }

    public void error(String message, Throwable exception) {
        // No args are passed, so the message never goes through String.format and a '%' stays
        // literal. exception must be non-null, because its trace is always appended.
        message = formatMessage(message);
        message += "\n" + stackTraceToString(exception);

        sink.log(LogSink.Level.ERROR, tag, message, currentTimeMillis());
    }

    public void info(String message) {
        message = formatMessage(message);

        sink.log(LogSink.Level.INFO, tag, message, currentTimeMillis());
    }

    public boolean isDebugEnabled() {
        // Levels compare by declaration order. Debug is on when the sink's level is DEBUG or any
        // constant declared before it.
        return sink.getLevel().ordinal() <= LogSink.Level.DEBUG.ordinal();
    }

    public final long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public final String formatMessage(String format, Object... args) {
        // Format runs only when args are given. Example: prefix "net", format "x=%d" and arg 5
        // give "net - x=5".
        if (args.length > 0) {
            format = String.format(format, args);
        }

        if (prefix != null) {
            format = prefix + " - " + format;
        }

        return format;
    }

    public void warn(String message) {
        warn(message, null);
    }

    public void warn(String message, Throwable exception) {
        message = formatMessage(message);

        if (exception != null) {
            message += "\n" + stackTraceToString(exception);
        }

        sink.log(LogSink.Level.WARN, tag, message, currentTimeMillis());
    }
}
