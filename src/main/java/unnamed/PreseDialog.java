/*
 * Shows a selected card with a list of options and reports the chosen option index, along with the
 * card's seed and symbol, to the main activity. showWithCards stores the card, fills the adapter
 * with the option lists and shows the dialog. A tap on a row, a back press or, in a multiplayer
 * game, an 8-second timer each end in select, which dismisses the dialog and passes on the choice.
 * Every close path goes through the dismiss override, which cancels the timer.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import it.dt.cirulla.ui.MainActivity;
import it.dt.cirulla.ui.R;
import it.dt.cirulla.ui.fragment.BoardGameFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PreseDialog extends Dialog implements AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {

    public MainActivity activity;
    /**
     * Set by showWithCards and read by select; if select runs before any card was shown, the null
     * access is caught and only printed.
     */
    public BoardGameFragment.CardView selectedCard;
    public ImageView selectedCardImage;
    public String deckType;

    public ListView listView;
    public PresaAdapter adapter;

    /**
     * Only onFinish does work; with the interval equal to the 8000 ms total, it acts as a single
     * 8-second timeout.
     */
    public CountDownTimer timer;

    public PreseDialog(Context context, MainActivity activity, String deckType) {
        super(context);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.prese_dialog);

            this.activity = activity;
            this.deckType = deckType;

            selectedCardImage = (ImageView) this.findViewById(R.id.cartaSelezionataImageView);

            adapter = new PresaAdapter(context, R.layout.presa_item,new ArrayList<List>(), deckType, 0.8f);
            listView = (ListView) this.findViewById(R.id.preseListView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Setto il fatto che il Dialog non venga chiuso cliccando al di fuori del dialog
            setCanceledOnTouchOutside(false);

            // Setto il fatto che il Dialog venga chiuso premendo il bottone back del telefono
            setCancelable(true);
            // A back press cancels the dialog, and onCancel picks option 0, so leaving this way
            // still reports a choice.
            setOnCancelListener(this);

            /**
             * Inizializzo il countdowntimer della partita
             */
            timer = new CountDownTimer(8000, 8000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    try {
                        // The multiplayer flag is checked again when the timer fires; if it is off
                        // by then, the dialog stays open and nothing is picked.
                        if (StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer")) {
                            select(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelTimer() {
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void select(int position) {
        try {
            // The dismiss override already cancels the timer, so the explicit cancel below repeats
            // it for this path.
            dismiss();

            /**
             * Disinnesco il timer in quanto l'utente ha selezionato una delle opzioni.
             */
            if (timer != null) {
                timer.cancel();
            }

            /**
             * Comunichiamo la scelta all'activity
             */
            activity.applyMoveAndPlay(selectedCard.getSeed(), selectedCard.getSymbol(), position, selectedCard.getSeed() == 99 && selectedCard.getSymbol() == 7);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDeckType(String deckType) {
        try {
            // Null, blank or unchanged deck types are ignored, and the stored one is trimmed.
            if (deckType != null && !deckType.trim().equals("") && !deckType.trim().equals(this.deckType)) {

                // showWithCards reads this field for the card image, so the new type is used from
                // its next call on.
                this.deckType = deckType.trim();

                /**
                 * Aggiorno il nome anche nell'adapter
                 */
                adapter.setDeckType(this.deckType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Covers every close path, including select and back presses, so no timer keeps running after
     * the dialog closes.
     */
    @Override
    public void dismiss() {
        /**
         * Annullo il timer
         */
        cancelTimer();

        super.dismiss();
    }

    // Sets the data, then shows the dialog
    public void showWithCards(BoardGameFragment.CardView selectedCard, List presa) {
        try {
            this.selectedCard = selectedCard;
            // Image
            selectedCardImage.setImageBitmap(BitmapScaler.scale(CardBitmaps.getCardBitmap(selectedCard.getSeed(), selectedCard.getSymbol(), deckType), 0.8f, 0.8f));

            // Each element of presa must be a List; a non-List throws ClassCastException, which is
            // caught, leaving only the options added so far.
            adapter.clear();
            Iterator iterator = presa.iterator();
            while (iterator.hasNext()) {
                List opzione = (List) iterator.next();
                adapter.add(opzione);
            }

            adapter.notifyDataSetChanged();

            /**
             * Faccio partire il timer solo se è iniziata una partita multiplayer
             */
            if (StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer")) {
                // Started on each show only in multiplayer; single-player choices have no timeout.
                if (timer != null) {
                    timer.start();
                }
            }

            if (listView != null) {

                /**
                 * Forzo il ricalcolo del layout della lista.
                 */
                listView.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the dialog is shown even when filling it failed.
        super.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        select(0);
    }

    /**
     * Left empty so a plain show() does nothing; the dialog only appears through showWithCards,
     * which calls super.show().
     */
    @Override
    public void show() {
        // Detta classe non gestisce direttamente la chiamata del metodo show
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The row position is the index into the presa list given to showWithCards.
        select(position);
    }
}
