// Stand-in for Google Play Games services (not served): the clients for leaderboards, players and
// saved games, keeping this device's data in its preferences, per signed-in account.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class GamesApi {

    private GamesApi() {
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient(context, account);
    }

    public static PlayerClient getPlayerClient(Context context, GoogleSignInAccount account) {
        return new PlayerClient(account);
    }

    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account) {
        return new SnapshotsClient(preferences(context), account);
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("play_games", Context.MODE_PRIVATE);
    }
}
