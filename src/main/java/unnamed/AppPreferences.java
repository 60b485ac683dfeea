package unnamed;

/**
 * The signed-in player's level (read from the "livelloDiGioco" saved game).
 */
public class AppPreferences {

    public static AppPreferences instance = null;

    /**
     * Zero until setLevel is called.
     */
    public long level = 0;

    /**
     * Created on the first call; synchronized so that concurrent first calls get the same
     * instance.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    /**
     * Sign-out tells it; nothing here keeps the flag.
     */
    public void setLoggedIn(boolean loggedIn) {
    }
}
