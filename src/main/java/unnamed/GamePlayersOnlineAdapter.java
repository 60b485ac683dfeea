/*
 * Lists waiting-room players with the stock ArrayAdapter row, changing only the text shown.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The players in the waiting room. Entries are "name_position": a row shows the name.
 */
public class GamePlayersOnlineAdapter extends ArrayAdapter<String> {

    public GamePlayersOnlineAdapter(Context context, int resource, List<String> players) {
        super(context, resource, players);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        String player = getItem(position);
        // Cuts at the last underscore, so names that hold underscores survive; an underscore at
        // index 0, or none, shows the whole entry. For example "ann_b_2" shows "ann_b".
        row.setText(player.lastIndexOf('_') > 0 ? player.substring(0, player.lastIndexOf('_')) : player);
        return row;
    }
}
