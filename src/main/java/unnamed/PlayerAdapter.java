/*
 * Shows a list of Play Games players, one display name per row, using ArrayAdapter's own row
 * inflating and reuse.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.games.Player;

import java.util.List;

/**
 * Play Games players, one name per row.
 */
public class PlayerAdapter extends ArrayAdapter<Player> {

    public PlayerAdapter(Context context, int resource, List<Player> players) {
        super(context, resource, players);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The resource's layout must be a TextView alone; super fills it with toString, which the
        // next line replaces with the display name.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getDisplayName());
        return row;
    }
}
