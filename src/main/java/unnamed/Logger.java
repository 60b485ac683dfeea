package unnamed;

/**
 * The settings and application classes log through this name; it is AppLog.
 */
public class Logger extends AppLog {
}
