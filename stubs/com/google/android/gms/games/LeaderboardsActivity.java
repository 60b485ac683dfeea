// Stand-in for the Play Games leaderboards screen (not served): lists, per leaderboard, the scores
// that LeaderboardsClient keeps on this device, best first.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LeaderboardsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, List<Long>> boards = new TreeMap<>();
        for (Map.Entry<String, ?> entry : GamesApi.preferences(this).getAll().entrySet()) {
            int at = entry.getKey().indexOf(LeaderboardsClient.KEY);
            if (at >= 0) {
                boards.computeIfAbsent(entry.getKey().substring(at + LeaderboardsClient.KEY.length()), id -> new ArrayList<>())
                        .add((Long) entry.getValue());
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, List<Long>> board : boards.entrySet()) {
            board.getValue().sort(Collections.reverseOrder());
            text.append(board.getKey()).append('\n');
            for (Long score : board.getValue()) {
                text.append("    ").append(score).append('\n');
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
