// Stand-in for a Play Games leaderboard score (see LeaderboardsClient).
package com.google.android.gms.games;

public class PlayerScore {

    private final long rawScore;

    PlayerScore(long rawScore) {
        this.rawScore = rawScore;
    }

    public long getRawScore() {
        return rawScore;
    }
}
