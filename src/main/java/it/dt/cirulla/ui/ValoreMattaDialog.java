/*
 * A dialog that lets the player pick a value for a card by tapping a row in a list of cards. The
 * value is the row position plus one. showCards refills the list, starts the timer in multiplayer
 * and displays the dialog. Every path ends in chooseValue: a row tap, cancelling with back, or the
 * eight-second multiplayer timer, and the last two pick 1. chooseValue stores the value in the
 * state game manager, asks the fragment to animate, then dismisses. dismiss always cancels the
 * timer.
 */
package it.dt.cirulla.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import it.dt.cirulla.ui.fragment.BoardGameFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapScaler;
import unnamed.CardBitmaps;
import unnamed.StateGameManager;
import unnamed.ValueAdapter;

public class ValoreMattaDialog extends Dialog implements AdapterView.OnItemClickListener, DialogInterface.OnCancelListener
{
    public BoardGameFragment fragment;
    public ImageView cardImage;
    public ListView listView;
    public ValueAdapter adapter;
    public BoardGameFragment.CardView card;
    public String deckType;
    public MainActivity.CardViewToPlay turnState;
    public CountDownTimer timer;

    public ValoreMattaDialog(Context context, BoardGameFragment fragment, String deckType)
    {
        super(context);

        // A failure here is only printed, so every field assigned after the failing step stays
        // null.
        try
        {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.valore_matta_dialog);

            this.fragment = fragment;
            this.deckType = deckType;

            cardImage = (ImageView) findViewById(R.id.cartaSelezionataImageView);
            // The adapter starts with an empty list and is filled by showCards; 0.8f matches the
            // scale applied to the selected card image.
            adapter = new ValueAdapter(context, R.layout.valore_matta_item, new ArrayList<BoardGameFragment.CardView>(), this.deckType, 0.8f);
            listView = (ListView) findViewById(R.id.valoreMattaListView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            // Colour 0 gives a fully transparent window background.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // Touching outside does not close the dialog, but back does, and that cancel reaches
            // onCancel, which picks 1.
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(true);
            this.setOnCancelListener(this);

            // Both the duration and the interval are 8000 ms, so only onFinish does any work. The
            // timer is built here but started only by showCards.
            timer = new CountDownTimer(8000, 8000)
            {
                public void onTick(long millisUntilFinished)
                {

                }

                public void onFinish()
                {
                    try
                    {
                        //In multiplayer, scaduto il tempo scelgo il valore 1
                        if (StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer"))
                        {
                            chooseValue(1);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void cancelTimer()
    {
        try
        {
            if (timer != null)
            {
                timer.cancel();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void updateDeckType(String deckType)
    {
        try
        {
            // Null, blank or unchanged values are ignored, so the adapter is told only of a real
            // change; the stored type is trimmed.
            if (deckType != null && !deckType.trim().equals("") && !deckType.trim().equals(this.deckType))
            {
                this.deckType = deckType.trim();
                this.adapter.setDeckType(this.deckType);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void showCards(BoardGameFragment.CardView card, List<BoardGameFragment.CardView> cardsToShow, MainActivity.CardViewToPlay turnState)
    {
        try
        {
            this.card = card;
            this.turnState = turnState;
            // The selected card is drawn for the current deck type and scaled to 80% in both
            // directions.
            Bitmap cardBmp = CardBitmaps.getCardBitmap(card.getSeed(), card.getSymbol(), this.deckType);
            cardBmp = BitmapScaler.scale(cardBmp, 0.8f, 0.8f);
            cardImage.setImageBitmap(cardBmp);
            // Old rows are cleared first, so repeated calls do not pile up cards.
            adapter.clear();

            for (BoardGameFragment.CardView cardView : cardsToShow)
            {
                adapter.add(cardView);
            }

            adapter.notifyDataSetChanged();

            if (StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer"))
            {
                if (timer != null)
                {
                    timer.start(); /* Metto un servizio di emergenza per chiudere il dialogo
                                      da parte del bottone*/
                }
            }

            if (listView != null)
            {
                listView.requestLayout();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // This call sits outside the try, so the dialog still appears if filling it failed; it
        // must call super because this class's show is empty.
        super.show();
    }

    public void chooseValue(int value)
    {
        try
        {
            // The state is updated before the fragment animates, and dismiss runs even if either
            // step throws.
            StateGameManager.getInstance().changeBottomMattaValue(value);

            if (this.fragment != null)
            {
                this.fragment.animateCardsAfterMattaChoice();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        this.dismiss();
    }

    /**
     * Empty on purpose of the class's flow: calling show directly displays nothing, so showCards
     * is the only way to open it.
     */
    @Override
    public void show()
    {
    }

    @Override
    public void dismiss()
    {
        // Cancelling here stops a pending timer from calling chooseValue(1) again after a choice
        // is already made.
        cancelTimer();

        super.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        chooseValue(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions start at 0, so row 0 gives 1 and row 2 gives 3.
        int value = position + 1;
        chooseValue(value);
    }
}
