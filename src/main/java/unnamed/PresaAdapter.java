/*
 * Lists the capture options of a played card, each row a strip of card images drawn from the
 * deckType deck and scaled by scale; setDeckType redraws every row when the deck changes.
 */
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
 * deckType is the deck the images come from.
 */
public class PresaAdapter extends ArrayAdapter<List> {

    public final int resource;
    public String deckType;
    public final float scale;

    public PresaAdapter(Context context, int resource, List<List> options, String deckType, float scale) {
        super(context, resource, options);
        this.resource = resource;
        this.deckType = deckType;
        this.scale = scale;
    }

    public void setDeckType(String deckType) {
        this.deckType = deckType;
        // notifyDataSetChanged makes the list call getView again, so rows already shown switch to
        // the new deck's images.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false));
        // A recycled row still holds the images of the option it showed before, so they are
        // cleared before this option's cards are added.
        row.removeAllViews();
        for (Object item : getItem(position)) {
            // Options are raw lists, so each item must be a CardView or this cast throws.
            BoardGameFragment.CardView card = (BoardGameFragment.CardView) item;
            ImageView image = new ImageView(getContext());
            image.setImageBitmap(BitmapScaler.scale(CardBitmaps.getCardBitmap(card.getSeed(), card.getSymbol(), deckType), scale, scale));
            image.setPadding(2, 0, 2, 0);
            row.addView(image);
        }
        return row;
    }
}
