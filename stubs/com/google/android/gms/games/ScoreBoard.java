// Stand-in for the top scores of a Play Games leaderboard (see LeaderboardsClient).
package com.google.android.gms.games;

import java.util.Iterator;
import java.util.List;

public final class ScoreBoard {

    private ScoreBoard() {
    }

    public static class Scores {

        private final ScoreList scores;

        Scores(List<PlayerScore> scores) {
            this.scores = new ScoreList(scores);
        }

        public ScoreList getScores() {
            return scores;
        }
    }

    public static class ScoreList implements Iterable<PlayerScore> {

        private final List<PlayerScore> scores;

        ScoreList(List<PlayerScore> scores) {
            this.scores = scores;
        }

        public int getCount() {
            return scores.size();
        }

        public PlayerScore get(int index) {
            return scores.get(index);
        }

        @Override
        public Iterator<PlayerScore> iterator() {
            return scores.iterator();
        }
    }
}
