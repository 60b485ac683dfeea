package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.dt.cirulla.ui.fragment.BoardGameFragment;

import java.util.List;

/**
 * The capture options of a played card, one row per option with the images of its cards.
 * playerName is the deck type the images come from.
 */
public class PresaAdapter extends ArrayAdapter<List> {

    public final int resource;
    public String playerName;
    public final float scale;

    public PresaAdapter(Context context, int resource, List<List> options, String playerName, float scale) {
        super(context, resource, options);
        this.resource = resource;
        this.playerName = playerName;
        this.scale = scale;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false));
        row.removeAllViews();
        for (Object item : getItem(position)) {
            BoardGameFragment.CardView card = (BoardGameFragment.CardView) item;
            ImageView image = new ImageView(getContext());
            image.setImageBitmap(BitmapScaler.scale(CardBitmaps.getCardBitmap(card.getSeed(), card.getSymbol(), playerName), scale, scale));
            image.setPadding(2, 0, 2, 0);
            row.addView(image);
        }
        return row;
    }
}
