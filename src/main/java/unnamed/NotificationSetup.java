package unnamed;

/**
 * Notes that this process has set up the invite notification channel.
 */
public abstract class NotificationSetup {

    public static boolean initialized = false;

    public static void initialize() {
        // Only the first call logs; later calls do nothing.
        if (!initialized) {
            initialized = true;
            AppLog.log("NotificationSetup initialize");
        }
    }
}
