/*
 * Shows a two-column score detail for one page, chosen by currentPage: the cards each side holds,
 * a per-side count, the points each side earned, and a face icon comparing the two scores.
 * onCreate reads the page number and card style from the fragment arguments. onCreateView binds
 * the views, builds one reusable ImageView for each of forty cards (four suit arrays of ten
 * values), and calls refresh. Callers store card lists through setUserCards and setAndroidCards.
 * refresh moves the matching card views into each column, fills null entries with invisible
 * placeholders, and reads the scores from StateGameManager's state; changeTypeCard redraws all
 * forty views in another card style in place.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.images.ImageManager;

import it.dt.cirulla.ui.CustomApplication;
import it.dt.cirulla.ui.CustomTextView;
import it.dt.cirulla.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ItemDetailsScoreFragment extends Fragment {

    /**
     * Raw list whose entries are cast to StateGameManager.Card or are null; a null entry becomes
     * an invisible placeholder slot in refresh. A null list is replaced by an empty one there.
     */
    public List userCards;

    public List androidCards;

    /**
     * Read from the CURRENT_PAGE argument, defaulting to 0. Both switches in refresh treat any
     * value outside 1 to 5 as zero counts and zero score.
     */
    public int currentPage;

    /**
     * Card style passed to CardBitmaps.getCardBitmap. It may be null when the TYPE_CARD argument
     * is absent; changeTypeCard compares its trimmed argument against this value.
     */
    public String typeCard;

    public ImageView faceImage;

    public CustomTextView userTeamName;

    public CustomTextView androidTeamName;

    public CustomTextView userHeaderText;

    public CustomTextView androidHeaderText;

    public LinearLayout userHeaderLayout;

    public LinearLayout androidHeaderLayout;

    public ImageView userPhoto;

    public ImageView androidPhoto;

    public ScrollView userScroll;

    public ScrollView androidScroll;

    /**
     * Each of the four arrays holds one view per card value, indexed by value minus 1, so value 1
     * is at index 0 and value 10 at index 9. A view has at most one parent, so each card can
     * appear in only one column at a time.
     */
    public ImageView[] denierImages = new ImageView[10];

    public ImageView[] cupImages = new ImageView[10];

    public ImageView[] swordImages = new ImageView[10];

    public ImageView[] clubImages = new ImageView[10];

    /**
     * These stay null until onCreateView binds them; refresh returns at once while either layout
     * is null.
     */
    public LinearLayout userCardsLayout = null;

    public LinearLayout androidCardsLayout = null;

    public CustomTextView userCountText = null;

    public CustomTextView androidCountText = null;

    public CustomTextView userScoreText = null;

    public CustomTextView androidScoreText = null;

    public void changeTypeCard(String typeCard) {
        try {
            // A null, blank, or unchanged style returns without touching any view. For example, "
            // x " when typeCard is "x" trims to "x", matches, and redraws nothing.
            if (typeCard != null && !typeCard.trim().equals("") && !typeCard.trim().equals(this.typeCard)) {
                this.typeCard = typeCard.trim();

                // All forty views are rebuilt in place, so the arrays must already have been
                // filled by onCreateView. Otherwise the first access throws, the catch below logs
                // it, and no view changes.
                for (byte j = 0; j < 10; j++) {

                    AppLog.log("ItemDetailsScoreFragment changeTypeCard newTypeCard: " + typeCard + " index: " + j);

                    // The log above prints the untrimmed argument, while the bitmap lookup uses
                    // the trimmed value stored in this.typeCard.
                    Bitmap denierBitmap = CardBitmaps.getCardBitmap((byte) 100, (byte) (j + 1), this.typeCard);

                    // The view shows the result of scale(…, 0.8f, 0.8f), but its layout size below
                    // is taken from the unscaled denierBitmap.
                    denierImages[j].setImageBitmap(BitmapScaler.scale(denierBitmap, 0.8f, 0.8f));
                    // The layout params are null while the view has never been added to a parent.
                    // In that case only the bitmap changes, and the size is set later by the
                    // one-shot listener registered in onCreateView.
                    if (denierImages[j].getLayoutParams() != null) {
                        ((LayoutParams) denierImages[j].getLayoutParams()).width = denierBitmap.getWidth();
                        ((LayoutParams) denierImages[j].getLayoutParams()).height = denierBitmap.getHeight();
                    }
                    denierImages[j].requestLayout();

                    // Same steps for suit code 99, which fills cupImages.
                    Bitmap cupBitmap = CardBitmaps.getCardBitmap((byte) 99, (byte) (j + 1), this.typeCard);
                    cupImages[j].setImageBitmap(BitmapScaler.scale(cupBitmap, 0.8f, 0.8f));
                    if (cupImages[j].getLayoutParams() != null) {
                        ((LayoutParams) cupImages[j].getLayoutParams()).width = cupBitmap.getWidth();
                        ((LayoutParams) cupImages[j].getLayoutParams()).height = cupBitmap.getHeight();
                    }
                    cupImages[j].requestLayout();

                    // Same steps for suit code 115, which fills swordImages.
                    Bitmap swordBitmap = CardBitmaps.getCardBitmap((byte) 115, (byte) (j + 1), this.typeCard);
                    swordImages[j].setImageBitmap(BitmapScaler.scale(swordBitmap, 0.8f, 0.8f));
                    if (swordImages[j].getLayoutParams() != null) {
                        ((LayoutParams) swordImages[j].getLayoutParams()).width = swordBitmap.getWidth();
                        ((LayoutParams) swordImages[j].getLayoutParams()).height = swordBitmap.getHeight();
                    }
                    swordImages[j].requestLayout();

                    // Same steps for suit code 98, which fills clubImages.
                    Bitmap clubBitmap = CardBitmaps.getCardBitmap((byte) 98, (byte) (j + 1), this.typeCard);
                    clubImages[j].setImageBitmap(BitmapScaler.scale(clubBitmap, 0.8f, 0.8f));
                    if (clubImages[j].getLayoutParams() != null) {
                        ((LayoutParams) clubImages[j].getLayoutParams()).width = clubBitmap.getWidth();
                        ((LayoutParams) clubImages[j].getLayoutParams()).height = clubBitmap.getHeight();
                    }
                    clubImages[j].requestLayout();
                }
            }
        } catch (Exception ex){
            // Any exception partway through the loop leaves the earlier views in the new style and
            // the later ones in the old, while this.typeCard already holds the new value.
            Log.e("Cirulla", "Exception ItemDetailScoreFragment changeTypeCard");
            ex.printStackTrace();
        }
    }

    public void refresh() {
        try {
            // Guards against calls made before onCreateView, for example setUserCards followed by
            // refresh. The stored lists are shown by the refresh that onCreateView makes at its
            // end.
            if (userCardsLayout == null || androidCardsLayout == null) {
                return;
            }

            StateGameManager.StateGame stateGame = StateGameManager.getInstance().getStateGame();

            // Updates the user header on every refresh, so a new one-shot sizing listener is
            // registered on the user photo each time.
            updateUserHeader();
            androidHeaderText.setVisibility(View.GONE);
            androidPhoto.setImageResource(R.drawable.no_profile);
            androidPhoto.setVisibility(View.VISIBLE);
            // The opponent photo always shows the no_profile placeholder, and a tap opens popup 56
            // through the main activity when one is available.
            androidPhoto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (CustomApplication.getMainActivity() != null) {
                        CustomApplication.getMainActivity().showPopup(56);
                    }
                }
            });
            // This is the same one-shot sizing as for the user photo: square at photoSize
            // after the next layout pass.
            final ViewTreeObserver androidPhotoVto = androidPhoto.getViewTreeObserver();
            if (androidPhotoVto.isAlive()) {
                androidPhotoVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first makes it run once. Without this, the
                        // requestLayout below would trigger it again on every later layout pass.
                        androidPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        ((LayoutParams) androidPhoto.getLayoutParams()).width = BitmapScaler.photoSize;
                        ((LayoutParams) androidPhoto.getLayoutParams()).height = BitmapScaler.photoSize;

                        androidPhoto.requestLayout();
                    }
                });
            }

            // The opponent name wins when it is non-empty. Otherwise the multiplayer flag in the
            // saved state blanks the label, and if that flag is false the android_team_name string
            // is used. Each shown name gets a trailing space.
            if (GoogleGameManager.getInstance().getOpponentName() != null && !GoogleGameManager.getInstance().getOpponentName().equals("")) {
                androidTeamName.setText(GoogleGameManager.getInstance().getOpponentName() + " ");
            } else {
                if (StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer")) {
                    androidTeamName.setText("");
                } else {
                    androidTeamName.setText(getResources().getString(R.string.android_team_name) + " ");
                }
            }
            androidTeamName.setVisibility(View.VISIBLE);
            androidHeaderLayout.setVisibility(View.VISIBLE);

            // Null lists become empty lists, so the loops below and the size checks in the
            // switches always have something to work on.
            if (userCards == null) {
                userCards = new ArrayList();
            }

            if (androidCards == null) {
                androidCards = new ArrayList();
            }

            // Clearing both columns first detaches every card view added by the previous refresh
            // before the views are added again.
            userCardsLayout.removeAllViews();
            androidCardsLayout.removeAllViews();
            // These two counters are reused three times: first as null-slot counts, then as the
            // figures shown in the count texts, and finally as the scores.
            int userPlayedCardCount = 0;
            int androidPlayedCardCount = 0;
            for (byte j = 0; j < userCards.size(); j++) {
                ImageView placeCardImage = null;
                // Suit codes 98, 100 and 115 pick clubs, deniers and swords. Any other code falls
                // to cups. The card value must be 1 to 10; any other value throws on the array
                // index, and the catch at the end abandons the rest of refresh.
                if (userCards.get(j) != null) {

                    switch (((StateGameManager.Card) userCards.get(j)).getSuit()) {

                        case 98:
                            placeCardImage = clubImages[((StateGameManager.Card) userCards.get(j)).getValue() - 1];
                            break;

                        case 100:
                            placeCardImage = denierImages[((StateGameManager.Card) userCards.get(j)).getValue() - 1];
                            break;

                        case 115:
                            placeCardImage = swordImages[((StateGameManager.Card) userCards.get(j)).getValue() - 1];
                            break;

                        default:
                            placeCardImage = cupImages[((StateGameManager.Card) userCards.get(j)).getValue() - 1];
                            break;
                    }

                    // The card view may still sit in a layout, including the other column, so it
                    // is detached first. addView would throw for a child that already has a
                    // parent. If the same card is in both lists, it ends up only in the android
                    // column, because that loop runs second.
                    if (placeCardImage.getParent() != null) {
                        ((LinearLayout) placeCardImage.getParent()).removeView(placeCardImage);
                    }
                    userCardsLayout.addView(placeCardImage);
                } else {
                    // A null entry keeps its slot with an invisible card-sized view. Being
                    // INVISIBLE rather than GONE, it still takes up space. It is added before its
                    // params are touched because addView supplies the LayoutParams that are then
                    // resized.
                    placeCardImage = new ImageView(getActivity().getApplicationContext());
                    userCardsLayout.addView(placeCardImage);
                    ((LayoutParams) placeCardImage.getLayoutParams()).width = BitmapScaler.cardWidth;
                    ((LayoutParams) placeCardImage.getLayoutParams()).height = BitmapScaler.cardHeight;

                    placeCardImage.requestLayout();

                    placeCardImage.setVisibility(View.INVISIBLE);

                    userPlayedCardCount++;
                }
                // Copying the params keeps the width and height set above or in the listeners and
                // adds a 5-pixel top and bottom margin.
                LayoutParams linearLayoutParams = new LayoutParams(placeCardImage.getLayoutParams());
                linearLayoutParams.setMargins(0, 5, 0, 5);
                placeCardImage.setLayoutParams(linearLayoutParams);

            }

            // Mirrors the user loop above for the android column, with the same suit mapping,
            // detaching, placeholders and margins.
            for (byte j = 0; j < androidCards.size(); j++) {
                ImageView placeCardImage = null;
                if (androidCards.get(j) != null) {

                    switch (((StateGameManager.Card) androidCards.get(j)).getSuit()) {

                        case 98:
                            placeCardImage = clubImages[((StateGameManager.Card) androidCards.get(j)).getValue() - 1];
                            break;

                        case 100:
                            placeCardImage = denierImages[((StateGameManager.Card) androidCards.get(j)).getValue() - 1];
                            break;

                        case 115:
                            placeCardImage = swordImages[((StateGameManager.Card) androidCards.get(j)).getValue() - 1];
                            break;

                        default:
                            placeCardImage = cupImages[((StateGameManager.Card) androidCards.get(j)).getValue() - 1];
                            break;
                    }

                    if (placeCardImage.getParent() != null) {
                        ((LinearLayout) placeCardImage.getParent()).removeView(placeCardImage);
                    }
                    androidCardsLayout.addView(placeCardImage);
                } else {
                    placeCardImage = new ImageView(getActivity().getApplicationContext());
                    androidCardsLayout.addView(placeCardImage);

                    ((LayoutParams) placeCardImage.getLayoutParams()).width = BitmapScaler.cardWidth;
                    ((LayoutParams) placeCardImage.getLayoutParams()).height = BitmapScaler.cardHeight;

                    placeCardImage.requestLayout();

                    placeCardImage.setVisibility(View.INVISIBLE);

                    androidPlayedCardCount++;
                }
                LayoutParams linearLayoutParams = new LayoutParams(placeCardImage.getLayoutParams());
                linearLayoutParams.setMargins(0, 5, 0, 5);
                placeCardImage.setLayoutParams(linearLayoutParams);

            }

            // Chooses the count shown in the header texts. Pages 1, 3 and 4 show list sizes, null
            // entries included.
            switch (this.currentPage) {
                case 1:
                    userPlayedCardCount = userCards.size();
                    androidPlayedCardCount = androidCards.size();
                    break;

                // This adds primiera points, with null entries worth 0.
                case 2:
                    userPlayedCardCount = 0;
                    androidPlayedCardCount = 0;
                    for (byte j = 0; j < userCards.size(); j++) {
                        // Example: entries [card worth 21, null, card worth 18] give 39.
                        userPlayedCardCount += userCards.get(j) == null ? 0 : ((StateGameManager.Card) userCards.get(j)).getPoints();
                    }
                    for (byte j = 0; j < androidCards.size(); j++) {
                        androidPlayedCardCount += androidCards.get(j) == null ? 0 : ((StateGameManager.Card) androidCards.get(j)).getPoints();
                    }
                    break;

                case 3:
                case 4:
                    userPlayedCardCount = userCards.size();
                    androidPlayedCardCount = androidCards.size();
                    break;

                case 5:
                    // Page 5 adds 1 to the null-slot count when the list is non-empty. For
                    // example, [null, null, card] gives 2 + 1 = 3, and an empty list gives 0.
                    userPlayedCardCount += userCards.size() > 0 ? 1 : 0;
                    androidPlayedCardCount += androidCards.size() > 0 ? 1 : 0;
                    break;

                default:
                    userPlayedCardCount = 0;
                    androidPlayedCardCount = 0;
                    break;
            }

            userCountText.setText(" " + userPlayedCardCount);
            androidCountText.setText(" " + androidPlayedCardCount);

            // Chooses the score. Pages 1 and 2 turn the state's booleans into 0 or 1. Page 3 adds
            // two booleans to two integer entries, for example true, false, 2 and 0 gives 3. Page
            // 5 reads two integer entries directly.
            switch (this.currentPage) {

                case 1:
                    userPlayedCardCount = stateGame.getBoolean("score_cards_user") ? 1 : 0;
                    androidPlayedCardCount = stateGame.getBoolean("score_cards_android") ? 1 : 0;
                    break;

                case 2:
                    userPlayedCardCount = stateGame.getBoolean("score_primiera_user") ? 1 : 0;
                    androidPlayedCardCount = stateGame.getBoolean("score_primiera_android") ? 1 : 0;
                    break;

                case 3:
                    userPlayedCardCount = (stateGame.getBoolean("score_denier_user") ? 1 : 0)
                            + (stateGame.getBoolean("score_seven_beautiful_user") ? 1 : 0)
                            + stateGame.getInt("score_piccola_user") + stateGame.getInt("score_grande_user");
                    androidPlayedCardCount = (stateGame.getBoolean("score_denier_android") ? 1 : 0)
                            + (stateGame.getBoolean("score_seven_beautiful_android") ? 1 : 0)
                            + stateGame.getInt("score_piccola_android") + stateGame.getInt("score_grande_android");
                    break;

                case 4:
                    // the card counts shown above are also the score
                    break;

                case 5:
                    userPlayedCardCount = StateGameManager.getInstance().getStateGame().getInt("accusi_utente");
                    androidPlayedCardCount = StateGameManager.getInstance().getStateGame().getInt("accusi_avversario");
                    break;

                default:
                    userPlayedCardCount = 0;
                    androidPlayedCardCount = 0;
                    break;
            }

            // The padding space goes after the user score and before the android score.
            userScoreText.setText(userPlayedCardCount + " ");
            androidScoreText.setText(" " + androidPlayedCardCount);

            // Compares the scores just computed, not the header counts, except on page 4 where
            // they are the same. For example, 3 against 1 shows the smile face, 1 against 3 the
            // sad face, and 0 against 0 the plain face.
            if (userPlayedCardCount == androidPlayedCardCount) {
                faceImage.setImageResource(R.drawable.plain_face_48);
            } else {
                if (userPlayedCardCount > androidPlayedCardCount) {
                    faceImage.setImageResource(R.drawable.smile_face_48);
                } else {
                    faceImage.setImageResource(R.drawable.sad_face_48);
                }
            }

            // Both columns return to the top, because their contents have just been replaced.
            userScroll.scrollTo(0, 0);
            androidScroll.scrollTo(0, 0);


        } catch (Exception ex) {
            // Any failure ends refresh at that point, so some views may already be updated while
            // later ones keep their old values.
            Log.e("Cirulla", "Exception ItemDetailScoreFragment refresh");
        }
    }

    /**
     * Only stores the list. Nothing is redrawn until the next refresh.
     */
    public void setAndroidCards(List cards) {
        this.androidCards = cards;
    }

    public void updateUserHeader() {
        try {

            userHeaderText.setVisibility(View.GONE);
            // With a login URI, the Play Services ImageManager loads the photo into userPhoto.
            // Without one, the no_profile placeholder is shown. A tap opens popup 57.
            if (CustomApplication.getMainActivity() != null && CustomApplication.getMainActivity().getLoginUri() != null) {
                ImageManager imageManager = ImageManager.create(getContext());
                imageManager.loadImage(userPhoto, CustomApplication.getMainActivity().getLoginUri());
            } else {
                userPhoto.setImageResource(R.drawable.no_profile);
            }
            userPhoto.setVisibility(View.VISIBLE);
            userPhoto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (CustomApplication.getMainActivity() != null) {
                        CustomApplication.getMainActivity().showPopup(57);
                    }
                }
            });
            final ViewTreeObserver userPhotoVto = userPhoto.getViewTreeObserver();
            if (userPhotoVto.isAlive()) {
                userPhotoVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Same one-shot pattern as the opponent photo: the listener removes
                        // itself, then fixes the photo as a square of photoSize pixels.
                        userPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        ((LayoutParams) userPhoto.getLayoutParams()).width = BitmapScaler.photoSize;
                        ((LayoutParams) userPhoto.getLayoutParams()).height = BitmapScaler.photoSize;

                        userPhoto.requestLayout();
                    }
                });
            }

            // Falls back to the user_team_name string when the player name is null or empty. A
            // trailing space is added either way.
            if (GoogleGameManager.getInstance().getPlayerName() != null && !GoogleGameManager.getInstance().getPlayerName().equals("")) {
                userTeamName.setText(GoogleGameManager.getInstance().getPlayerName() + " ");
            } else {
                userTeamName.setText(getResources().getString(R.string.user_team_name) + " ");
            }
            userTeamName.setVisibility(View.VISIBLE);
            userHeaderLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Only stores the list. The caller must call refresh to show it.
     */
    public void setUserCards(List userCards) {
        this.userCards = userCards;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must be non-null here, otherwise the getInt call throws. A missing page
        // number gives 0, which both switches in refresh turn into zeros.
        this.currentPage = args.getInt("CURRENT_PAGE", 0);
        this.typeCard = args.getString("TYPE_CARD");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_item_details_score, container, false);

        // All view lookups must succeed before refresh runs. An exception here skips the rest, and
        // the inflated view is still returned.
        try {
            userCardsLayout = (LinearLayout) fragmentView.findViewById(R.id.elencoCarteUtenteLinearLayout);
            androidCardsLayout = (LinearLayout) fragmentView.findViewById(R.id.elencoCarteAndroidLinearLayout);

            faceImage = (ImageView) fragmentView.findViewById(R.id.dettaglioFaceHeaderImageView);

            userScoreText = (CustomTextView) fragmentView.findViewById(R.id.dettaglioPuntiUtenteTextView);
            androidScoreText = (CustomTextView) fragmentView.findViewById(R.id.dettaglioPuntiAndroidTextView);

            userCountText = (CustomTextView) fragmentView.findViewById(R.id.dettaglioHeaderUtenteTextView);
            androidCountText = (CustomTextView) fragmentView.findViewById(R.id.dettaglioHeaderAndroidTextView);

            userTeamName = (CustomTextView) fragmentView.findViewById(R.id.nameUserTextViewDetailsScore);
            androidTeamName = (CustomTextView) fragmentView.findViewById(R.id.nameAndroidTextViewDetailsScore);

            userHeaderText = (CustomTextView) fragmentView.findViewById(R.id.tuHeaderUtenteTextViewDetailsScore);
            androidHeaderText = (CustomTextView) fragmentView.findViewById(R.id.luiHeaderAndroidTextViewDetailsScore);

            userHeaderLayout = (LinearLayout) fragmentView.findViewById(R.id.headerUserLinearLayoutDetailsScore);
            androidHeaderLayout = (LinearLayout) fragmentView.findViewById(R.id.headerAndroidLinearLayoutDetailsScore);

            userPhoto = (ImageView) fragmentView.findViewById(R.id.photoUserProfileViewDetailsScore);
            androidPhoto = (ImageView) fragmentView.findViewById(R.id.photoAndroidProfileViewDetailsScore);

            userScroll = (ScrollView) fragmentView.findViewById(R.id.elencoCarteUtenteScrollView);
            androidScroll = (ScrollView) fragmentView.findViewById(R.id.elencoCarteAndroidScrollView);


            // Builds the forty card views once for the lifetime of this view. Later refreshes only
            // re-parent them, and changeTypeCard only redraws them.
            for (byte j = 0; j < 10; j++) {

                final Bitmap denierBitmap = CardBitmaps.getCardBitmap((byte) 100, (byte) (j + 1), typeCard);

                denierImages[j] = new ImageView(getActivity().getApplicationContext());
                denierImages[j].setImageBitmap(BitmapScaler.scale(denierBitmap, 0.8f, 0.8f));

                // The loop counter cannot be captured by the anonymous listeners, so each pass
                // keeps its own final copy. That copy serves all four suit listeners of that pass.
                final byte position = j;
                // The views have no parent yet, so their size is applied after the first layout
                // pass that sees them attached. The size comes from the unscaled bitmap, and the
                // listener then removes itself.
                final ViewTreeObserver denierVto = denierImages[j].getViewTreeObserver();
                if (denierVto.isAlive()) {
                    denierVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            denierImages[position].getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            ((LayoutParams) denierImages[position].getLayoutParams()).width = denierBitmap.getWidth();
                            ((LayoutParams) denierImages[position].getLayoutParams()).height = denierBitmap.getHeight();

                            denierImages[position].requestLayout();
                        }
                    });
                }

                // Same construction for suit code 99, into cupImages.
                final Bitmap cupBitmap = CardBitmaps.getCardBitmap((byte) 99, (byte) (j + 1), typeCard);
                cupImages[j] = new ImageView(getActivity().getApplicationContext());
                cupImages[j].setImageBitmap(BitmapScaler.scale(cupBitmap, 0.8f, 0.8f));

                final ViewTreeObserver cupVto = cupImages[j].getViewTreeObserver();
                if (cupVto.isAlive()) {
                    cupVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            cupImages[position].getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            ((LayoutParams) cupImages[position].getLayoutParams()).width = cupBitmap.getWidth();
                            ((LayoutParams) cupImages[position].getLayoutParams()).height = cupBitmap.getHeight();

                            cupImages[position].requestLayout();
                        }
                    });
                }

                // Same construction for suit code 115, into swordImages.
                final Bitmap swordBitmap = CardBitmaps.getCardBitmap((byte) 115, (byte) (j + 1), typeCard);
                swordImages[j] = new ImageView(getActivity().getApplicationContext());
                swordImages[j].setImageBitmap(BitmapScaler.scale(swordBitmap, 0.8f, 0.8f));

                final ViewTreeObserver swordVto = swordImages[j].getViewTreeObserver();
                if (swordVto.isAlive()) {
                    swordVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            swordImages[position].getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            ((LayoutParams) swordImages[position].getLayoutParams()).width = swordBitmap.getWidth();
                            ((LayoutParams) swordImages[position].getLayoutParams()).height = swordBitmap.getHeight();

                            swordImages[position].requestLayout();
                        }
                    });
                }

                // Same construction for suit code 98, into clubImages.
                final Bitmap clubBitmap = CardBitmaps.getCardBitmap((byte) 98, (byte) (j + 1), typeCard);
                clubImages[j] = new ImageView(getActivity().getApplicationContext());
                clubImages[j].setImageBitmap(BitmapScaler.scale(clubBitmap, 0.8f, 0.8f));

                final ViewTreeObserver clubVto = clubImages[j].getViewTreeObserver();
                if (clubVto.isAlive()) {
                    clubVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            clubImages[position].getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            ((LayoutParams) clubImages[position].getLayoutParams()).width = clubBitmap.getWidth();
                            ((LayoutParams) clubImages[position].getLayoutParams()).height = clubBitmap.getHeight();

                            clubImages[position].requestLayout();
                        }
                    });
                }

            }


            // Runs once the fields are bound, so the null guard in refresh passes. Lists not yet
            // supplied show as empty columns with zero counts on pages 1, 3 and 4.
            refresh();


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return fragmentView;
    }
}
