package unnamed;

/**
 * The game invite received last and not yet answered: its game id, who sent it, and the id of
 * the status-bar notification that shows it (-1 when the running app showed it instead).
 */
public class NotificheDiGiocoRicevuteManager {

    public static NotificheDiGiocoRicevuteManager instance;
    public int notificationId = -1;
    public String displayName = "";
    public String idGame = "";
    public boolean notifica = false;

    /**
     * Made on first use; synchronized so every thread gets the same instance.
     */
    public static synchronized NotificheDiGiocoRicevuteManager getInstance() {
        if (instance == null) {
            instance = new NotificheDiGiocoRicevuteManager();
        }
        return instance;
    }

    /**
     * shownInApp is true when the running app shows the invite itself, false when a status-bar
     * notification does.
     */
    public synchronized void addNotification(int notificationId, String displayName, String idGame, boolean shownInApp) {
        // Only one invite is kept: a new one replaces the last.
        this.notificationId = notificationId;
        this.displayName = displayName;
        this.idGame = idGame;
        // notifica is the inverse of shownInApp: true means a status-bar notification shows the
        // invite.
        this.notifica = !shownInApp;
    }

    public synchronized void clearNotification() {
        // The same values as a new instance: -1, empty strings and false.
        this.notificationId = -1;
        this.displayName = "";
        this.idGame = "";
        this.notifica = false;
    }

    public String getIdGame() {
        return idGame;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public boolean isNotifica() {
        return notifica;
    }
}
