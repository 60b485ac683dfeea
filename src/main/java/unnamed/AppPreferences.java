package unnamed;

/**
 * The signed-in player's level (read from the "livelloDiGioco" saved game) and whether a player is
 * logged in.
 */
public class AppPreferences {

    public static AppPreferences instance = null;

    public long level = 0;
    public boolean loggedIn = false;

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

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
