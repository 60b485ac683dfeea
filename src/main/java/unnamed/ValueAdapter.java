/*
 * Lists the values a matta may take, each row one card image drawn from the deckType deck and
 * scaled by scale; setDeckType redraws the rows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import it.dt.cirulla.ui.fragment.BoardGameFragment;

import java.util.List;

/**
 * The values the matta may take, one card image of the deck per row.
 */
public class ValueAdapter extends ArrayAdapter<BoardGameFragment.CardView> {

    public final int resource;
    public String deckType;
    public final float scale;

    public ValueAdapter(Context context, int resource, List<BoardGameFragment.CardView> cards, String deckType, float scale) {
        super(context, resource, cards);
        this.resource = resource;
        this.deckType = deckType;
        this.scale = scale;
    }

    public void setDeckType(String deckType) {
        this.deckType = deckType;
        // notifyDataSetChanged has the list call getView again, so rows already shown take the new
        // deck.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The resource's layout root must be an ImageView; a recycled row only has its bitmap
        // replaced.
        ImageView row = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false));
        BoardGameFragment.CardView card = getItem(position);
        row.setImageBitmap(BitmapScaler.scale(CardBitmaps.getCardBitmap(card.getSeed(), card.getSymbol(), deckType), scale, scale));
        return row;
    }
}
