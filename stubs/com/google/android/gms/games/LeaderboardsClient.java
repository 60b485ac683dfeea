// Stand-in for the Play Games leaderboards client (see GamesApi): the best score this device
// submitted per leaderboard, shown by the LeaderboardsActivity stand-in.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardsClient {

    static final String KEY = "/leaderboard/";

    private final Context context;
    private final SharedPreferences preferences;
    private final String prefix;

    LeaderboardsClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.preferences = GamesApi.preferences(context);
        this.prefix = account.getId() + KEY;
    }

    /** Keeps the score when it beats the one stored for that leaderboard. */
    public void submitScore(String leaderboardId, long score) {
        // Higher always wins here, even on a leaderboard that Play Games ranks lower-is-better.
        if (!preferences.contains(prefix + leaderboardId) || preferences.getLong(prefix + leaderboardId, 0L) < score) {
            preferences.edit().putLong(prefix + leaderboardId, score).apply();
        }
    }

    /** The player's score (a PlayerScore), or an empty result when none was submitted. */
    public Task<AnnotatedResult> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        return Tasks.forResult(new AnnotatedResult(score(leaderboardId)));
    }

    /** The top scores (ScoreBoard.Scores): this device knows only its own player's. */
    public Task<AnnotatedResult> loadTopScores(String leaderboardId, int timeSpan, int collection, int maxResults) {
        List<PlayerScore> scores = new ArrayList<>();
        if (score(leaderboardId) != null && maxResults > 0) {
            scores.add(score(leaderboardId));
        }
        return Tasks.forResult(new AnnotatedResult(new ScoreBoard.Scores(scores)));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(context, LeaderboardsActivity.class));
    }

    private PlayerScore score(String leaderboardId) {
        return preferences.contains(prefix + leaderboardId) ? new PlayerScore(preferences.getLong(prefix + leaderboardId, 0L)) : null;
    }
}
