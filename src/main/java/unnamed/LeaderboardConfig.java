package unnamed;

import it.dt.cirulla.ui.R;

/**
 * The two Play Games leaderboards, as string resource ids: the players' points and the leader board.
 */
public class LeaderboardConfig {

    public static LeaderboardConfig instance = null;

    public static synchronized LeaderboardConfig getInstance() {
        if (instance == null) {
            instance = new LeaderboardConfig();
        }
        return instance;
    }

    /**
     * These are string resource ids: read the text with getString before handing it to Play Games.
     */
    public int getLeaderboardId() {
        return R.string.leaderboard_points;
    }

    public int getLeaderLeaderboardId() {
        return R.string.leaderboard_leader;
    }
}
