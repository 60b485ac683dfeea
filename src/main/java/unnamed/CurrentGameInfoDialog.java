/*
 * Builds a title-less dialog that shows the state of the hand in progress: the deck counter,
 * whether this player deals, the scope cards made and received, and the accusation cards and
 * counts on each side. The constructor inflates the layout, binds every view and installs one-shot
 * layout listeners that size the four horizontal card rows. updateInfo clears each row and
 * rebuilds it from the given lists each time it is called, using CardBitmaps for the images and
 * BitmapScaler to scale them. show loads the card back on first use, then scrolls every row and
 * the outer view back to the start before displaying.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import it.dt.cirulla.ui.CustomButton;
import it.dt.cirulla.ui.CustomTextView;
import it.dt.cirulla.ui.MainActivity;
import it.dt.cirulla.ui.R;
import it.dt.cirulla.ui.SettingsActivity;

import java.util.List;

public class CurrentGameInfoDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Set in the constructor and read by updateInfo as the context for every card ImageView it
     * creates; detach sets it to null.
     */
    public MainActivity activity;

    /**
     * Shows the card back; show fills it, and cardCoverLoaded keeps that to once.
     */
    public ImageView cardCoverImage;

    public CustomTextView dealerText;

    /**
     * Receives the remaining deck count as text in updateInfo.
     */
    public TextView deckCounterText;

    public CustomTextView scopeMadeText;

    public CustomTextView scopeReceivedText;

    public CustomTextView accusationsMadeText;

    public CustomTextView accusationsReceivedText;

    /**
     * Outer vertical scroll that show resets to the top.
     */
    public ScrollView infoScroll;

    /**
     * Each of the four horizontal rows gets a height of 80% of the screen from a one-shot layout
     * listener set up in the constructor, and show scrolls each back to x = 0.
     */
    public HorizontalScrollView cardsScopeMadeScroll;

    public HorizontalScrollView cardsScopeReceivedScroll;

    public HorizontalScrollView accusationsMadeScroll;

    public HorizontalScrollView accusationsReceivedScroll;

    /**
     * Each of the four card rows is emptied and refilled with ImageViews on every updateInfo call.
     */
    public LinearLayout cardsScopeMadeLayout;

    public LinearLayout cardsScopeReceivedLayout;

    public LinearLayout accusationsMadeLayout;

    public LinearLayout accusationsReceivedLayout;

    /**
     * Stays false until show has set the card back bitmap successfully; a failure leaves it false,
     * so the next show tries again.
     */
    public boolean cardCoverLoaded = false;

    public CurrentGameInfoDialog(final MainActivity mainActivity) {
        super(mainActivity);

        // Any exception here is printed, and the fields not yet bound stay null; show null-checks
        // the views it touches.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.info_partita_in_corso_dialog);
            activity = mainActivity;
            cardCoverLoaded = false;
            cardCoverImage = (ImageView) findViewById(R.id.cartaCopertaInfoPartitaInCorsoImageViewDialog);
            deckCounterText = (TextView) findViewById(R.id.contatoreCarteMazzoInfoPartitaInCorsoTextViewDialog);
            dealerText = (CustomTextView) findViewById(R.id.mazziereInfoPartitaInCorsoCustomTextDialog);
            scopeMadeText = (CustomTextView) findViewById(R.id.scopeFatteInfoPartitaInCorsoCustomTextDialog);
            scopeReceivedText = (CustomTextView) findViewById(R.id.scopeSubiteInfoPartitaInCorsoCustomTextDialog);
            accusationsMadeText = (CustomTextView) findViewById(R.id.accusiFattiInfoPartitaInCorsoCustomTextDialog);
            accusationsReceivedText = (CustomTextView) findViewById(R.id.accusiSubitiInfoPartitaInCorsoCustomTextDialog);
            cardsScopeMadeLayout = (LinearLayout) findViewById(R.id.carteScopeFatteInfoPartitaInCorsoLineraLayoutDialog);
            cardsScopeReceivedLayout = (LinearLayout) findViewById(R.id.carteScopeSubiteInfoPartitaInCorsoLineraLayoutDialog);
            accusationsMadeLayout = (LinearLayout) findViewById(R.id.accusiFattiInfoPartitaInCorsoLineraLayoutDialog);
            accusationsReceivedLayout = (LinearLayout) findViewById(R.id.accusiSubitiInfoPartitaInCorsoLineraLayoutDialog);
            cardsScopeMadeScroll = (HorizontalScrollView) findViewById(R.id.carteScopeFatteInfoPartitaInCorsoScrollViewDialog);
            cardsScopeReceivedScroll = (HorizontalScrollView) findViewById(R.id.carteScopeSubiteInfoPartitaInCorsoScrollViewDialog);
            accusationsMadeScroll = (HorizontalScrollView) findViewById(R.id.accusiFattiInfoPartitaInCorsoScrollViewDialog);
            accusationsReceivedScroll = (HorizontalScrollView) findViewById(R.id.accusiSubitiInfoPartitaInCorsoScrollViewDialog);
            infoScroll = (ScrollView) findViewById(R.id.infoPartitaInCorsoScrollViewDialog);

            // The four blocks below are identical except for the view they size; each waits for
            // the first layout pass, because the scroll's LayoutParams are changed only once it is
            // attached to its parent.
            ViewTreeObserver vto = cardsScopeMadeScroll.getViewTreeObserver();
            // Adding a listener to an observer that is no longer alive throws
            // IllegalStateException, so the check guards the add.
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        try {
                            // The listener removes itself first because requestLayout triggers
                            // another layout pass, which would otherwise call it again.
                            cardsScopeMadeScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // The cast needs the scroll's parent to be a LinearLayout; any other
                            // parent throws ClassCastException, which the catch prints, and the
                            // height is left unchanged.
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardsScopeMadeScroll.getLayoutParams();
                            // With a screenHeight of 1000 the row becomes (int)(1000 * 0.8F) = 800
                            // pixels tall.
                            params.height = (int) (BitmapScaler.screenHeight * 0.8F);
                            cardsScopeMadeScroll.requestLayout();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            vto = cardsScopeReceivedScroll.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        try {
                            cardsScopeReceivedScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardsScopeReceivedScroll.getLayoutParams();
                            params.height = (int) (BitmapScaler.screenHeight * 0.8F);
                            cardsScopeReceivedScroll.requestLayout();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            vto = accusationsMadeScroll.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        try {
                            accusationsMadeScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) accusationsMadeScroll.getLayoutParams();
                            params.height = (int) (BitmapScaler.screenHeight * 0.8F);
                            accusationsMadeScroll.requestLayout();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            vto = accusationsReceivedScroll.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        try {
                            accusationsReceivedScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) accusationsReceivedScroll.getLayoutParams();
                            params.height = (int) (BitmapScaler.screenHeight * 0.8F);
                            accusationsReceivedScroll.requestLayout();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // This is the only button wired up, and onClick dismisses for any view.
            CustomButton firstButton = (CustomButton) findViewById(R.id.firstButtonInfoPartitaInCorsoCustomDialog);
            firstButton.setOnClickListener(this);
            // Replaces the window's default dialog background with a transparent one, so only the
            // inflated layout draws.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // A touch outside the dialog does not close it, but setCancelable(true) still lets the
            // back key close it.
            setCanceledOnTouchOutside(false);

            setCancelable(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Update the info shown about the game in progress
     *
     * @param deckCounter             cards left in the deck
     * @param amIDealer               true if I'm dealer else false
     * @param actualScope             cards of the scope made
     * @param receivedScope           cards of the scope received
     * @param cardMyPlayerUncovered   cards of the accusations made; a null entry adds a hidden placeholder
     * @param cardOtherPlayerUncover  cards of the accusations received; a null entry adds a hidden placeholder
     * @param countAccusationsMade    count of accusations made
     * @param countAccusationsReceived count of accusations received
     */
    @SuppressWarnings("unchecked")
    public void updateInfo(final int deckCounter,
                           final boolean amIDealer,
                           final List<?> actualScope,
                           final List<?> receivedScope,
                           final List<?> cardMyPlayerUncovered,
                           final List<?> cardOtherPlayerUncover,
                           final int countAccusationsMade,
                           final int countAccusationsReceived) {

        // One try block covers the whole update. A failure stops every section after it; for
        // example, a list element that is not a StateGameManager.Card ends the update at that point.
        try {
            // Appending "" makes a String; a bare int would select the setText overload that
            // treats the number as a string resource id.
            deckCounterText.setText(deckCounter + "");

            // amIDealer only selects which of the two string resources is shown.
            String dealerMessage = getContext().getResources()
                    .getString(
                            amIDealer == true ? R.string.info_partita_in_corso_sei_mazziere
                                    : R.string.info_partita_in_corso_non_sei_mazziere);
            dealerText.setText(dealerMessage);

            // A null list counts as 0 scope, so a list of 3 cards gives the label, then a space,
            // then 3.
            scopeMadeText.setText(getContext().getResources().getString(
                    R.string.info_partita_in_corso_scope_fatte)
                    + " " + (actualScope != null ? actualScope.size() : 0));
            scopeReceivedText.setText(getContext().getResources().getString(
                    R.string.info_partita_in_corso_scope_subite)
                    + " " + (receivedScope != null ? receivedScope.size() : 0));

            // Reused across all four loops; in the accusation loops it holds the last non-null
            // card seen.
            StateGameManager.Card card;

            ImageView imgCard;

            // Clearing the row first keeps repeated calls from appending duplicate cards.
            cardsScopeMadeLayout.removeAllViews();

            // The null check sits in the loop condition, so a null list leaves the row empty; null
            // elements are skipped here, unlike in the accusation rows.
            for (int i = 0; actualScope != null && i < actualScope.size(); i++) {

                card = (StateGameManager.Card) actualScope.get(i);
                if (card == null)
                    continue;

                imgCard = new ImageView(activity);

                // Padding of 3 px left and right and 12 px top and bottom spaces the cards in the
                // row.
                imgCard.setPadding(3, 12, 3, 12);

                // The bitmap is looked up by suit, value and the static SettingsActivity.typeCard,
                // then scaled by 0.8F on both axes.
                imgCard.setImageBitmap(BitmapScaler.scale(CardBitmaps.getCardBitmap(card.getSuit(), card.getValue(),
                        SettingsActivity.typeCard), 0.8F, 0.8F));
                cardsScopeMadeLayout.addView(imgCard);

            }

            cardsScopeReceivedLayout.removeAllViews();

            for (int i = 0; receivedScope != null && i < receivedScope.size(); i++) {

                card = (StateGameManager.Card) receivedScope.get(i);
                if (card == null)
                    continue;

                imgCard = new ImageView(activity);

                imgCard.setPadding(3, 12, 3, 12);

                imgCard.setImageBitmap(BitmapScaler.scale(CardBitmaps.getCardBitmap(card.getSuit(), card.getValue(),
                        SettingsActivity.typeCard), 0.8F, 0.8F));

                cardsScopeReceivedLayout.addView(imgCard);

            }

            accusationsMadeLayout.removeAllViews();

            // last shown card, used to size the hidden placeholders
            card = null;

            for (int i = 0; cardMyPlayerUncovered != null && i < cardMyPlayerUncovered.size(); i++) {

                StateGameManager.Card c = (StateGameManager.Card) cardMyPlayerUncovered.get(i);
                // A null entry becomes an INVISIBLE view, which keeps its layout space, carrying
                // the previous card's bitmap so the gap matches a card's size; [A, null, B] shows
                // A, an empty slot the size of A, then B. A leading null has no bitmap and takes
                // up only its padding.
                if (c == null) {
                    imgCard = new ImageView(activity);

                    imgCard.setPadding(3, 12, 3, 12);
                    StateGameManager.Card c2 = card;
                    if (c2 != null) {
                        imgCard.setImageBitmap(BitmapScaler.scale(CardBitmaps.getCardBitmap(c2.getSuit(), c2.getValue(),
                                SettingsActivity.typeCard), 0.8F, 0.8F));
                    }
                    imgCard.setVisibility(View.INVISIBLE);
                    accusationsMadeLayout.addView(imgCard);
                } else {
                    // Remembered so that later null entries can copy this card's size.
                    card = c;
                    imgCard = new ImageView(activity);

                    imgCard.setPadding(3, 12, 3, 12);

                    imgCard.setImageBitmap(BitmapScaler.scale(CardBitmaps.getCardBitmap(card.getSuit(), card.getValue(),
                            SettingsActivity.typeCard), 0.8F, 0.8F));

                    accusationsMadeLayout.addView(imgCard);
                }

            }

            // card is not cleared before the received loop, so a leading null in this list copies
            // the last real card of the made list; with none seen, the placeholder has no bitmap.
            accusationsReceivedLayout.removeAllViews();

            for (int i = 0; cardOtherPlayerUncover != null && i < cardOtherPlayerUncover.size(); i++) {

                StateGameManager.Card c = (StateGameManager.Card) cardOtherPlayerUncover.get(i);
                if (c == null) {
                    imgCard = new ImageView(activity);

                    imgCard.setPadding(3, 12, 3, 12);
                    StateGameManager.Card c2 = card;
                    if (c2 != null) {
                        imgCard.setImageBitmap(BitmapScaler.scale(CardBitmaps.getCardBitmap(c2.getSuit(), c2.getValue(),
                                SettingsActivity.typeCard), 0.8F, 0.8F));
                    }
                    imgCard.setVisibility(View.INVISIBLE);
                    accusationsReceivedLayout.addView(imgCard);
                } else {
                    card = c;
                    imgCard = new ImageView(activity);

                    imgCard.setPadding(3, 12, 3, 12);

                    imgCard.setImageBitmap(BitmapScaler.scale(CardBitmaps.getCardBitmap(card.getSuit(), card.getValue(),
                            SettingsActivity.typeCard), 0.8F, 0.8F));

                    accusationsReceivedLayout.addView(imgCard);
                }

            }

            // These counts come straight from the parameters, whereas the scope labels above use
            // the list sizes.
            accusationsMadeText.setText(getContext().getResources().getString(
                    R.string.info_partita_in_corso_accusi_fatti)
                    + " " + countAccusationsMade);
            accusationsReceivedText.setText(getContext().getResources().getString(
                    R.string.info_partita_in_corso_accusi_subiti)
                    + " " + countAccusationsReceived);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the activity reference held since construction; updateInfo reads this field as the
     * context for every card view it creates.
     */
    public void detach() {
        activity = null;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void show() {
        try {
            // The card back is scaled only once, and the flag is set only after setImageBitmap
            // returns, so an exception leaves it to be retried on the next show.
            if (cardCoverImage != null && !cardCoverLoaded) {
                cardCoverImage.setImageBitmap(BitmapScaler.scale(CardBitmaps.cardBack, 0.8F, 0.8F));
                cardCoverLoaded = true;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every scroll returns to its origin so that each opening starts at the first card and the
        // top, whatever position was left before; each is null-checked in case the constructor
        // failed before binding it.
        if (cardsScopeMadeScroll != null)
            cardsScopeMadeScroll.scrollTo(0, 0);
        if (cardsScopeReceivedScroll != null)
            cardsScopeReceivedScroll.scrollTo(0, 0);

        if (accusationsMadeScroll != null)
            accusationsMadeScroll.scrollTo(0, 0);
        if (accusationsReceivedScroll != null)
            accusationsReceivedScroll.scrollTo(0, 0);

        if (infoScroll != null)
            infoScroll.scrollTo(0, 0);

        // super.show is called last, after the views are ready, and it runs even when loading the
        // card back failed.
        super.show();
    }
}
