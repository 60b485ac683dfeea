// Stand-in for a list of Play Games players (see PlayerClient).
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.common.data.DataHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Copies every row into a player object when it is built, while the library's buffer hands out
 * players that read the data holder row by row on access.
 */
public class PlayerBuffer implements Iterable<Player> {

    private final List<Player> players;

    PlayerBuffer(List<Player> players) {
        this.players = new ArrayList<>(players);
    }

    /** The players in a data holder's rows: columns player_id, display_name, name, icon_image_uri. */
    public PlayerBuffer(DataHolder holder) {
        this(new ArrayList<>());
        for (int row = 0; row < holder.getCount(); row++) {
            int window = holder.getWindowIndex(row);
            String icon = holder.getString("icon_image_uri", row, window);
            players.add(new PlayerEntity(holder.getString("player_id", row, window),
                    holder.getString("display_name", row, window), holder.getString("name", row, window),
                    icon == null ? null : Uri.parse(icon)));
        }
    }

    public int getCount() {
        return players.size();
    }

    public Player get(int index) {
        return players.get(index);
    }

    @Override
    public Iterator<Player> iterator() {
        return players.iterator();
    }
}
