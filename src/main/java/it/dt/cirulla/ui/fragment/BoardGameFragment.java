/*
 * Draws the card table of a two-player game and animates every move on it. One view per card (four
 * seed codes of ten symbols), face-down placeholders and a deck image are children of
 * boardGameLayout; they are placed from the StateGameManager state and moved with X/Y
 * ObjectAnimators. Each step's onAnimationEnd starts the next. A deal runs animateCardFromDeck and
 * dealNextCard in turn until cardsToDeal is spent. Table moves end in animatePostPlayCard, which
 * with a true flag calls nextCardToPlay; accuse reveals and the scopa banner hook into the same
 * chain. Shared state is the CardPile singleton of table cards, the hand grids indexed [hand -
 * 1][order - 1], and interactionEnabled, which onClick reads so that a tap counts only while it is
 * false; onCreateView must run first because every other method uses the views it creates.
 */
package it.dt.cirulla.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.images.ImageManager;

import it.dt.cirulla.ui.CustomButton;
import it.dt.cirulla.ui.CustomTextView;
import it.dt.cirulla.ui.MainActivity;
import it.dt.cirulla.ui.R;
import it.dt.cirulla.ui.SettingsActivity;
import it.dt.cirulla.ui.ValoreMattaDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import unnamed.AppLog;
import unnamed.AppPreferences;
import unnamed.BitmapScaler;
import unnamed.CardBitmaps;
import unnamed.CardUtils;
import unnamed.GameEventListener;
import unnamed.GoogleGameManager;
import unnamed.PreseDialog;
import unnamed.StateGameManager;
import unnamed.TimingConfig;

/**
 * Acts as the click listener of the bottom player's card views, which layoutCardsOnTable wires
 * with setOnClickListener(this) while leaving them unclickable until a choice is offered.
 */
public class BoardGameFragment extends Fragment implements View.OnClickListener, DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {
    /**
     * Countdown label beside the top player's hand; layoutCardsOnTable sets it to the seconds of
     * countdownMillis and hides it, and the opponent score layout listener places it right of the
     * third kind-3 slot.
     */
    public CustomTextView countdownTopTextView;
    /**
     * Created on the first showValoreMattaDialog call with this fragment as its host, then reused;
     * setDeckType and cancelTimers reach it only when it exists.
     */
    public ValoreMattaDialog mattaDialog;
    public CustomTextView modalitaDiGiocoTextView;
    /**
     * View animation for the first half of the scopa banner, used only when TimingConfig reports
     * that animators are off; its end starts scopaDueAnimation.
     */
    public Animation scopaUnoAnimation;
    /**
     * Label centred across the board at the first table slot's height, placed by a layout listener
     * once its measured width has changed.
     */
    public CustomTextView attendereSpotTextView;
    public Animation scopaDueAnimation;
    public CustomButton infoPartitaButton;
    public RelativeLayout boardGameLayout;
    /**
     * A single face-down image for the deck. animateCardFromDeck also moves it to the top player's
     * slot in place of each face-down card, then snaps it back to the dealer's spot.
     */
    public ImageView deckImageView;
    /**
     * Top player's cards (position 0), indexed [turnoDiGioco - 1][ordinamentoCarta - 1] for hands
     * 1..6 and orders 1..3; layoutCardsOnTable nulls every cell and refills it from the activity's
     * card list.
     */
    public CardView[][] carteGiocatoreTop;
    /**
     * Bottom player's cards (position 1), indexed like the top grid; onClick nulls a cell when its
     * card is played, which is how the auto-play and pulse code find the cards still in hand.
     */
    public CardView[][] carteGiocatoreBottom;
    /**
     * The four cards that go to the table in the first hand (turnoDiGioco 1, order 1..4);
     * dealNextCard deals them while cardsToDeal runs from 10 down to 7.
     */
    public CardView[] carteSulTavolo;
    public LinearLayout scoreUserLayout;
    public LinearLayout scoreOpponentLayout;
    public LinearLayout scopeUserLayout;
    public LinearLayout scopeOpponentLayout;
    public TextView scoreUserTextView;
    public TextView scoreOpponentTextView;
    public TextView scopeUserTextView;
    public TextView scopeOpponentTextView;
    public TextView livelloOpponentTextView;
    public TextView livelloUserTextView;
    public FrameLayout livelloOpponentFrameLayout;
    public FrameLayout livelloUserFrameLayout;
    /**
     * Fifteen-second multiplayer turn countdown built in onCreateView;
     * setClickableCardViewsBottomPlayer(true) starts it, and every onClick and cancelTimers cancel
     * it.
     */
    public CountDownTimer turnTimer;
    public CountDownTimer playDelayTimer;
    public CountDownTimer secondTimer;
    public CountDownTimer thirdTimer;
    /**
     * The host activity, cast in onAttach; it receives numeric game events such as 25, 26, 28 and
     * 43 from the animation callbacks and the info button.
     */
    public GameEventListener listener;
    public ImageView scopaImageView;
    public ImageView userPhotoView;
    public ImageView opponentPhotoView;
    /**
     * Bar marking the bottom player's turn; a layout listener sizes it across the three kind-2
     * hand slots and updateScopeAndTurnView shows it when giocatore_di_turno is 1.
     */
    public View segnalatoreGiocatoreBottom;
    /**
     * Bar marking the top player's turn, spanning the three kind-3 placeholder slots; it is
     * visible whenever giocatore_di_turno is not 1.
     */
    public View segnalatoreGiocatoreTop;
    public CustomTextView nomeUserTextView;
    public CustomTextView nomeOpponentTextView;
    public LinearLayout userInfoLayout;
    public LinearLayout opponentInfoLayout;
    /**
     * Set in onCreateView from getActivity(); the callbacks test it for null before calling into
     * it, while layoutCardsOnTable uses it directly for getBouquetCardViews.
     */
    public MainActivity mainActivity;
    /**
     * Auto-play countdown banner; the turn timer shows it only in the last six seconds of a
     * multiplayer turn, and animatePostPlayCard and layoutCardsOnTable hide it.
     */
    public LinearLayout autoPlayLayout;
    public CustomTextView autoPlayTextView;
    public CustomTextView countdownBottomTextView;
    /**
     * Created on the first showPreseDialog call and reused afterwards; setDeckType passes it the
     * new deck key and cancelTimers dismisses it.
     */
    public PreseDialog preseDialog;
    /**
     * Used only for the countdown labels, as whole seconds: 20000 / 1000 makes layoutCardsOnTable
     * write "20".
     */
    public int countdownMillis = 20000;
    public final int timeSleepDefault;
    public final CardComparator comparator;
    /**
     * Cards left in the current deal: 10 for the first hand (four table cards and two hands of
     * three), otherwise the value nextCardToPlay copies from getCardsToPlayCount. dealNextCard
     * reads it to pick the target and decrements it after starting each card.
     */
    public int cardsToDeal;
    public int animatingChangedCount;
    /**
     * Countdown of the three opponent cards that slide to the accuse row; animateCardsForAccuse
     * resets it to 3 and the slide that brings it to 0 calls showAccuseToast.
     */
    public int accuseCardsToAnimate;
    /**
     * Seven views of seed 99 with symbols 1..7 that are never added to the board;
     * showValoreMattaDialog gives the dialog the first valore_matta of them as choices and the
     * seventh as the card being valued.
     */
    public CardView[] mattaCardViews;
    /**
     * One view per symbol at index symbol - 1; getCardView maps seed 100 to this array, 99 to
     * coppeCardViews, 115 to spadeCardViews and 98 to bastoniCardViews.
     */
    public CardView[] denariCardViews;
    public CardView[] coppeCardViews;
    public CardView[] spadeCardViews;
    public CardView[] bastoniCardViews;
    /**
     * Extra pixels added on each side of the board width in layoutCardsOnTable, on top of one
     * opponent card height per side.
     */
    public int cardsDisplaySpillover;
    public int accuseToastDisplayed;
    /**
     * Animations still running in animateCardFromTableToPlayer;
     * decrementaContatoreAnimazioneCarteDalTavoloAlGiocatore lowers it and runs the follow-up once
     * it reaches 0.
     */
    public int tableToPlayerAnimationCounter;
    public int cardsBouquetCount;
    /**
     * Face-down images for the top player's current hand, resting at the kind-3 slots; a visible
     * one stands for a card not yet shown. onCreateView replaces this array with three views added
     * to the board.
     */
    public ImageView[] opponentPlaceholders;
    public ImageView[] bottomSlotViews;
    public ImageView[] tableSlotViews;
    /**
     * Face-down images resting at the kind-7 slots, created hidden in onCreateView and hidden
     * again by every layoutCardsOnTable.
     */
    public ImageView[] userPlaceholders;
    /**
     * Face-down images resting at the kind-2 slots, created hidden in onCreateView and hidden
     * again by every layoutCardsOnTable.
     */
    public ImageView[] tablePlaceholders;
    /**
     * Replaced by a new toast each time dealNextCard announces the first player or the last hand;
     * onHiddenChanged cancels the latest one.
     */
    public Toast turnToast;
    /**
     * Created on the first resume of a saved game and shown again on later resumes.
     */
    public Toast savedGameToast;
    /**
     * Created once in onCreateView with empty text and centred; the bonus and accuse messages
     * reuse it through setText, so a new message replaces the one on screen.
     */
    public Toast bonusToast;
    /**
     * Deck key passed to CardBitmaps for every face and back; onCreateView reads it from the
     * fragment arguments, and afterwards setDeckType alone changes it.
     */
    public String deckType;
    /**
     * Process-wide singleton, so its table cards outlive this fragment; layoutCardsOnTable clears
     * it before refilling it from the saved state.
     */
    public CardPile cardPile;
    /**
     * Taken once when the fragment is constructed, while some methods read
     * StateGameManager.getInstance().getStateGame() each time; the two agree only while the
     * manager keeps returning the same object.
     */
    public StateGameManager.StateGame stateGame;
    /**
     * onClick ignores taps while this is true. Most animation steps set it, and it is cleared
     * where the bottom player may choose: animateBottomPreSelection, nextCardToPlay and the end of
     * a deal.
     */
    public boolean interactionEnabled;
    /**
     * Set when the turn timer expires just before its synthetic tap; animateBottomCardSelection
     * then passes 0 instead of -1 to playSelectedCard and clears it, and every timer tick clears
     * it too.
     */
    public boolean autoPlayed;
    /**
     * Singleton of animation durations; layoutCardsOnTable calls reset on it at the start of each
     * board layout.
     */
    public TimingConfig timings;

    /**
     * The platform recreates fragments through a public no-argument constructor, so every default
     * is set here; the card and placeholder arrays are allocated empty and filled by onCreateView.
     */
    public BoardGameFragment() {
        timeSleepDefault = 500;
        comparator = new CardComparator();
        cardsToDeal = 10;
        animatingChangedCount = 0;
        accuseCardsToAnimate = 3;
        mattaCardViews = new CardView[7];
        denariCardViews = new CardView[10];
        coppeCardViews = new CardView[10];
        spadeCardViews = new CardView[10];
        bastoniCardViews = new CardView[10];
        cardsDisplaySpillover = 10;
        accuseToastDisplayed = 0;
        tableToPlayerAnimationCounter = 0;
        cardsBouquetCount = 0;
        opponentPlaceholders = new ImageView[3];
        bottomSlotViews = new ImageView[3];
        tableSlotViews = new ImageView[4];
        userPlaceholders = new ImageView[3];
        tablePlaceholders = new ImageView[3];
        turnToast = null;
        savedGameToast = null;
        bonusToast = null;
        deckType = "";
        cardPile = CardPile.getInstance();
        stateGame = StateGameManager.getInstance().getStateGame();
        interactionEnabled = true;
        autoPlayed = false;
        timings = TimingConfig.getInstance();
    }

    /**
     * Fades the matta view (seed 99, symbol 7) to 10% opacity over one second. When the fade ends,
     * the bottom player (1) is offered the value dialog only with a Cirulla accuse and no Decino,
     * a matta order of 0..2 and a valore_matta above 1; in every other case revealCard runs at
     * once. With valore_matta 1 the dialog would list a single card, so it is skipped.
     */
    public final synchronized void coverMattaCard(MainActivity.CardViewToPlay cardViewToPlay) {
        try {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(getCardView((byte) 99, (byte) 7), "alpha",
                    new float[]{1.0F, 0.1F});
            objectAnimator.setDuration(1000L);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    AppLog.log("BoardGameFragment alphaAnimation copri carta end");
                    // the user may pick the matta value for a Cirulla accuse
                    if (cardViewToPlay.getGiocatoreDiTurno() == 1 && cardViewToPlay.getOrdinamentoCartaMatta() >= 0
                            && cardViewToPlay.getOrdinamentoCartaMatta() < 3 && !cardViewToPlay.isAccusoDecino()
                            && cardViewToPlay.isAccusoCirulla()
                            && stateGame.getInteger("valore_matta").intValue() > 1) {
                        showValoreMattaDialog(cardViewToPlay);
                    } else {
                        revealCard();
                    }
                    onAnimatingChanged(false);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    onAnimatingChanged(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            objectAnimator.start();
        } catch (Exception e) {
            // A failure clears the flag, so onClick accepts taps again instead of staying blocked
            // behind a sequence that will not finish.
            interactionEnabled = false;
            Log.e("Cirulla", "Exception BoardGameFragment alphaCardAnimationListenerCopriCarta");
        }
    }

    /**
     * Completes the matta reveal: while the view is faded, it takes the face of seed 99 with the
     * current valore_matta, fades back to full opacity over one second, and then
     * finishAccuseAnimation closes the accuse sequence.
     */
    public final synchronized void revealCard() {
        try {
            ImageView cardViewAnimated = getCardView((byte) 99, (byte) 7);
            // Example: valore_matta 4 makes the matta view show the seed 99, symbol 4 bitmap of
            // the current deck.
            cardViewAnimated.setImageBitmap(CardBitmaps.getCardBitmap((byte) 99,
                    stateGame.getInteger("valore_matta").byteValue(), deckType));
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(cardViewAnimated, "alpha", new float[]{0.1F, 1.0F});
            objectAnimator.setDuration(1000L);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finishAccuseAnimation();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    onAnimatingChanged(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            objectAnimator.start();
        } catch (Exception e) {
            interactionEnabled = false;
            Log.e("Cirulla", "Exception BoardGameFragment alphaCardAnimationListenerScopriCarta");
        }
    }

    /**
     * Slides the face-down placeholder at index from its kind-3 spot onto the kind-4 spot of the
     * same order over getPlaceholderDuration. It then hides the placeholder, returns it to kind 3
     * with a zero-length animator and starts animateOpponentCardToAccuse for that index, so the
     * placeholder appears to turn into the real card.
     */
    public final synchronized void animateCoveredCardsToAccuse(int index, MainActivity.CardViewToPlay cardViewToPlay) {
        if (index < 0 && index > 2) {
            return;
        }
        try {
            ImageView topCardView = opponentPlaceholders[index];
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(topCardView, "X",
                    new float[]{BitmapScaler.getX(4, index)});
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(topCardView, "Y",
                    new float[]{BitmapScaler.getY(4, index)});
            AnimatorSet animationSet = new AnimatorSet();
            animationSet.setDuration(timings.getPlaceholderDuration());
            animationSet.playTogether(objectAnimatorX, objectAnimatorY);
            animationSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The placeholder is hidden before its reset, so the jump back to its resting
                    // spot is never seen.
                    opponentPlaceholders[index].setVisibility(View.INVISIBLE);
                    ObjectAnimator resetX = ObjectAnimator.ofFloat(opponentPlaceholders[index], "X",
                            new float[]{BitmapScaler.getX(3, index)});
                    ObjectAnimator resetY = ObjectAnimator.ofFloat(opponentPlaceholders[index], "Y",
                            new float[]{BitmapScaler.getY(3, index)});
                    AnimatorSet resetSet = new AnimatorSet();
                    resetSet.setDuration(0L);
                    resetSet.playTogether(resetX, resetY);
                    resetSet.start();
                    // The opponent's card moves only after the placeholder has arrived; each of
                    // the three indexes runs this chain on its own.
                    animateOpponentCardToAccuse(index, cardViewToPlay);
                    onAnimatingChanged(false);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    onAnimatingChanged(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            animationSet.start();
        } catch (Exception e) {
            interactionEnabled = false;
            Log.e("Cirulla", "Exception BoardGameFragment animazioneCarteCoperteTopPerAccuso");
        }
    }

    /**
     * Moves each captured table card of the current turn, and the played card when there is one,
     * to the capturing player's pile. It counts the animations so that the follow-up runs once,
     * after the last one ends. The captured list is the entry of getTableCardViewList at
     * getTurnoGioco.
     */
    public void animateCardFromTableToPlayer(MainActivity.CardViewToPlay cardViewToPlay) {
        try {
            // Set first, so taps are ignored while the cards are in flight.
            interactionEnabled = true;
            byte playerArrivalID = cardViewToPlay.getGiocatoreDiTurno();
            CardView cardViewTemp = cardViewToPlay.getCardPlayed();
            List bouquet = (List) cardViewToPlay.getTableCardViewList().get(cardViewToPlay.getTurnoGioco());
            // Example: three captured cards and a played card give a counter of 4; each
            // onAnimationEnd below takes one off.
            tableToPlayerAnimationCounter = bouquet.size() + (cardViewTemp != null ? 1 : 0);
            // With nothing to move, setting the counter to 1 and decrementing once reaches 0 and
            // runs the same follow-up as a real capture, without an animation.
            if (tableToPlayerAnimationCounter == 0) {
                tableToPlayerAnimationCounter = 1;
                decrementaContatoreAnimazioneCarteDalTavoloAlGiocatore(playerArrivalID, cardViewToPlay);
                return;
            }
            boolean isScopa;
            // Four table cards taken while progressivo_carta is still 0 produce a bonus toast for
            // the dealer. The symbols are summed: under 10 names three scope, exactly 30 names
            // two, anything else one. Example: 1+2+3+3 = 9 gives "tre scope", 10+10+5+5 = 30 gives
            // "due scope". Four symbols of at most 10 add to 40, which fits the byte.
            if (stateGame.getInteger("progressivo_carta").intValue() == 0 && bouquet.size() == 4) {
                byte sommaDelTurno = 0;
                for (byte i = 0; i < bouquet.size(); i++) {
                    sommaDelTurno += ((CardView) bouquet.get(i)).getSymbol();
                }
                // The toast only shows while the activity is in front or absent; the game info
                // refresh below happens either way.
                if (bonusToast != null) {
                    if (mainActivity == null || mainActivity.isInForeground()) {
                        bonusToast.setText("Bonus: "
                                + (sommaDelTurno < 10 ? "tre scope" : sommaDelTurno == 30 ? "due scope" : "una scopa")
                                + " per il mazziere.");
                        bonusToast.show();
                    }
                }
                if (mainActivity != null) {
                    mainActivity.showGameInfo(-1, true);
                }
                // Here isScopa only stretches the captured cards' slide to ten times the usual
                // duration; whether the scopa banner follows is decided by
                // cardViewToPlay.isScopa() when the counter reaches zero.
                isScopa = true;
            } else {
                isScopa = false;
            }
            int x;
            int y;
            // Destination pile: player 0 uses slot kind 5 and player 1 kind 6, both with index -1;
            // any other player code leaves the target at 0,0.
            if (playerArrivalID != 0) {
                if (playerArrivalID != 1) {
                    y = 0;
                    x = 0;
                } else {
                    x = BitmapScaler.getX(6, -1);
                    y = BitmapScaler.getY(6, -1);
                }
            } else {
                x = BitmapScaler.getX(5, -1);
                y = BitmapScaler.getY(5, -1);
            }
            for (byte i = 0; i < bouquet.size(); i++) {
                CardView scopaCardView = (CardView) bouquet.get(i);
                // The card views were added to the board in a fixed order, so bringChildToFront
                // keeps the moving card above the rest.
                boardGameLayout.bringChildToFront(scopaCardView);
                ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(scopaCardView, "X", new float[]{x});
                ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(scopaCardView, "Y", new float[]{y});
                AnimatorSet animationSet = new AnimatorSet();
                animationSet.setDuration((isScopa ? 10 : 1) * timings.getSlideDuration());
                animationSet.playTogether(objectAnimatorX, objectAnimatorY);
                animationSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Each captured card leaves the CardPile as its own slide ends, so the
                        // pile is empty when the counter hits zero only if every table card was
                        // captured.
                        cardPile.remove(scopaCardView);
                        decrementaContatoreAnimazioneCarteDalTavoloAlGiocatore(playerArrivalID, cardViewToPlay);
                        onAnimatingChanged(false);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        onAnimatingChanged(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
                animationSet.start();
            }
            // The played card slides at normal speed and, unlike the captured cards, is not
            // removed from the CardPile in its callback.
            if (cardViewTemp != null) {
                boardGameLayout.bringChildToFront(cardViewTemp);
                ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(cardViewTemp, "X", new float[]{x});
                ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(cardViewTemp, "Y", new float[]{y});
                AnimatorSet animationSet = new AnimatorSet();
                animationSet.setDuration(timings.getSlideDuration());
                animationSet.playTogether(objectAnimatorX, objectAnimatorY);
                animationSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        onAnimatingChanged(true);
                        // Event 26 is sent only when the capturing player is 1.
                        if (cardViewToPlay != null && cardViewToPlay.getGiocatoreDiTurno() == 1 && listener != null) {
                            listener.onGameEvent(26);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        decrementaContatoreAnimazioneCarteDalTavoloAlGiocatore(playerArrivalID, cardViewToPlay);
                        onAnimatingChanged(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
                animationSet.start();
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment animazioneCartaDalBancoAlGiocatore");
        }
    }

    /**
     * Slides the played card to a table slot, then records it in the CardPile and passes true to
     * animatePostPlayCard, which moves on through nextCardToPlay. slotXOf and slotYOf return the
     * slot of an equal card (same seed and symbol) already in the pile, otherwise the first free
     * slot.
     */
    public final void animateCardFromPlayerToTable(MainActivity.CardViewToPlay cardViewToPlay) {
        try {
            byte player = cardViewToPlay.getGiocatoreDiTurno();
            CardView cardViewToAnimate = cardViewToPlay.getCardPlayed();
            boardGameLayout.bringChildToFront(cardViewToAnimate);
            // Example: with table slots 0, 1 and 3 taken and the card not yet in the pile, the
            // target is slot 2 of kind 1.
            int x = cardPile.slotXOf(cardViewToAnimate);
            int y = cardPile.slotYOf(cardViewToAnimate);
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(cardViewToAnimate, "X", new float[]{x});
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(cardViewToAnimate, "Y", new float[]{y});
            AnimatorSet animationSet = new AnimatorSet();
            animationSet.setDuration(timings.getSlideDuration());
            animationSet.playTogether(objectAnimatorX, objectAnimatorY);
            animationSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    cardPile.add(cardViewToAnimate);
                    animatePostPlayCard(player, true, cardViewToPlay);
                    onAnimatingChanged(false);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    onAnimatingChanged(true);
                    // Event 26 is sent only for a card whose positionInit is 1.
                    if (cardViewToAnimate != null && cardViewToAnimate.getPositionInit() == 1 && listener != null) {
                        listener.onGameEvent(26);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            animationSet.start();
        } catch (Exception e) {
            Log.d("Cirulla", "Exception BoardGameFragment animazioneCartaDalGiocatoreAlBanco");
        }
    }

    /**
     * Deals one card from the deck. A null card stops the deal with the flag cleared. A card that
     * is not in game ends the deal early: cardsToDeal is zeroed and dealNextCard then takes its
     * "nothing left" branch. Otherwise the card, or the deck image in its place, slides to its
     * slot, and the end callback asks dealNextCard for the next one.
     */
    public final synchronized void animateCardFromDeck(int dealer, int turn, CardView cardView) {
        try {
            if (cardView == null) {
                interactionEnabled = false;
                return;
            }
            if (!cardView.isGameIn()) {
                cardsToDeal = 0;
                dealNextCard(dealer, turn);
                return;
            }
            // opponent cards travel face down: the deck image is moved in their place
            ImageView cardViewToAnimate;
            if (cardView.getPositionInit() == 0) {
                cardViewToAnimate = deckImageView;
            } else {
                cardViewToAnimate = cardView;
            }
            boardGameLayout.bringChildToFront(cardViewToAnimate);
            // Target by positionInit: 0 goes to kind 3, 1 to kind 2 and 2 to kind 1, each at order
            // - 1; any other value gives 0,0. Example: positionInit 1 with order 2 uses
            // BitmapScaler.getX(2, 1).
            byte positionInit = cardView.getPositionInit();
            int x;
            int y;
            if (positionInit != 0) {
                if (positionInit != 1) {
                    if (positionInit != 2) {
                        x = 0;
                        y = 0;
                    } else {
                        x = BitmapScaler.getX(1, cardView.getOrdinamentoCarta() - 1);
                        y = BitmapScaler.getY(1, cardView.getOrdinamentoCarta() - 1);
                    }
                } else {
                    x = BitmapScaler.getX(2, cardView.getOrdinamentoCarta() - 1);
                    y = BitmapScaler.getY(2, cardView.getOrdinamentoCarta() - 1);
                }
            } else {
                x = BitmapScaler.getX(3, cardView.getOrdinamentoCarta() - 1);
                y = BitmapScaler.getY(3, cardView.getOrdinamentoCarta() - 1);
            }
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(cardViewToAnimate, "X", new float[]{x});
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(cardViewToAnimate, "Y", new float[]{y});
            AnimatorSet animationSet = new AnimatorSet();
            animationSet.setDuration(timings.getSlideDuration());
            animationSet.playTogether(objectAnimatorX, objectAnimatorY);
            animationSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The placeholder for orders 1..3 becomes visible where the deck image landed;
                    // the bounds check keeps a bad order from indexing past the three
                    // placeholders.
                    if (cardView.getPositionInit() == 0 && opponentPlaceholders != null
                            && opponentPlaceholders.length == 3 && cardView.getOrdinamentoCarta() > 0
                            && cardView.getOrdinamentoCarta() <= 3) {
                        opponentPlaceholders[cardView.getOrdinamentoCarta() - 1].setVisibility(View.VISIBLE);
                    }
                    // Only table cards (positionInit 2) join the CardPile, and only once they have
                    // arrived.
                    if (cardView.getPositionInit() == 2) {
                        cardPile.add(cardView);
                    }
                    // The deck image snaps back to the dealer's kind-0 spot with a zero-length
                    // animator, ready to travel again for the next face-down card.
                    if (cardView.getPositionInit() == 0) {
                        ObjectAnimator resetX = ObjectAnimator.ofFloat(deckImageView, "X",
                                new float[]{BitmapScaler.getX(0, dealer)});
                        ObjectAnimator resetY = ObjectAnimator.ofFloat(deckImageView, "Y",
                                new float[]{BitmapScaler.getY(0, dealer)});
                        AnimatorSet resetSet = new AnimatorSet();
                        resetSet.setDuration(0L);
                        resetSet.playTogether(resetX, resetY);
                        resetSet.start();
                    }
                    // dealNextCard has already decremented cardsToDeal after starting this
                    // animation, so this call deals the following card rather than repeating this
                    // one.
                    dealNextCard(dealer, turn);
                    onAnimatingChanged(false);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    onAnimatingChanged(true);
                    if (listener != null) {
                        listener.onGameEvent(26);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            animationSet.start();
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment animazioneCartaDalMazzo");
        }
    }

    /**
     * Slides the top player's card at this order to its kind-7 spot, taking three times the slide
     * duration, and shows the accuse toast when the last of the three arrives. The hand row is
     * getActiveDealer minus one when giocatore_mazziere is 0 and the value is above 0:
     * activeDealer 3 gives row 2 then, and row 3 with dealer 1.
     */
    public final synchronized void animateOpponentCardToAccuse(int index, MainActivity.CardViewToPlay cardViewToPlay) {
        if (index >= 0 && index <= 2) {
            try {
                // An active dealer outside 0..6, or an empty cell, returns without decrementing
                // accuseCardsToAnimate; the count then cannot reach 0, and this method does not
                // call showAccuseToast.
                if (cardViewToPlay == null || cardViewToPlay.getActiveDealer() < 0
                        || cardViewToPlay.getActiveDealer() > 6) {
                    return;
                }
                int activeDealer = cardViewToPlay.getActiveDealer();
                int turnIndex = stateGame.getInteger("giocatore_mazziere").intValue() == 0 && activeDealer > 0
                        ? activeDealer - 1 : activeDealer;
                CardView cardViewMove = carteGiocatoreTop[turnIndex][index];
                if (cardViewMove == null) {
                    return;
                }
                int leftDestination = BitmapScaler.getX(7, index);
                int topDestination = BitmapScaler.getY(7, index);
                ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(cardViewMove, "X", new float[]{leftDestination});
                ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(cardViewMove, "Y", new float[]{topDestination});
                AnimatorSet animationSet = new AnimatorSet();
                animationSet.setDuration(timings.getSlideDuration() * 3);
                animationSet.playTogether(objectAnimatorX, objectAnimatorY);
                animationSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Each arrival lowers the shared count, so only the third arrival among
                        // the parallel slides shows the toast.
                        accuseCardsToAnimate = accuseCardsToAnimate - 1;
                        if (accuseCardsToAnimate == 0) {
                            showAccuseToast(cardViewToPlay);
                        }
                        onAnimatingChanged(false);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        onAnimatingChanged(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
                animationSet.start();
            } catch (Exception e) {
                interactionEnabled = false;
                Log.e("Cirulla", "Exception BoardGameFragment animazioneCartaScopertaTopPlayerAccuso");
            }
            return;
        }
    }

    /**
     * Starts a played card on its way. A top player's card (player 0) goes to its kind-7 spot at
     * slide speed. Any other player's card goes to its kind-2 spot in 1 ms. CardAnimationListener
     * receives the card and the player for the next step.
     */
    public void animateSelectedCard(MainActivity.CardViewToPlay cardViewToPlay) {
        try {
            interactionEnabled = true;
            AppLog.log("BoardGameFragment animazioneCartaSelezionataDalGiocatore");
            // In a started multiplayer game the activity is asked through runTurnTimerStop to stop
            // its turn timer as soon as a card is played.
            if (StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer")) {
                if (mainActivity != null) {
                    mainActivity.runTurnTimerStop();
                }
            }
            byte player = cardViewToPlay.getGiocatoreDiTurno();
            CardView cardViewToAnimate = cardViewToPlay.getCardPlayed();
            // Both coordinates pick kind 7 for player 0 and kind 2 otherwise, at index order - 1:
            // order 3 uses index 2.
            int leftDestination = BitmapScaler.getX(player == 0 ? 7 : 2, cardViewToAnimate.getOrdinamentoCarta() - 1);
            int topDestination = BitmapScaler.getY(player != 0 ? 2 : 7, cardViewToAnimate.getOrdinamentoCarta() - 1);
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(cardViewToAnimate, "X", new float[]{leftDestination});
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(cardViewToAnimate, "Y", new float[]{topDestination});
            AnimatorSet animationSet = new AnimatorSet();
            animationSet.setDuration(player != 1 ? timings.getSlideDuration() : 1L);
            animationSet.playTogether(objectAnimatorX, objectAnimatorY);
            animationSet.addListener(new CardAnimationListener(this, cardViewToPlay, cardViewToAnimate, player));
            animationSet.start();
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment animazioneCartaSelezionataDalGiocatore");
        }
    }

    /**
     * Sets the flag and runs revealCard, which draws the matta with whatever valore_matta is
     * stored at that moment.
     */
    public void animateCardsAfterMattaChoice() {
        try {
            interactionEnabled = true;
            revealCard();
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment animazioneCarteDopoSceltaValoreMattaDellUtente");
        }
    }

    /**
     * Chooses the step after a move. A true isHumanCardSelected goes straight to nextCardToPlay.
     * With false, player 1 gets the pick-a-card pulse. For another player the played card is shown
     * first, and animateSelectedCard then moves it: its visible placeholder slides onto the card's
     * kind-4 spot and is reset, or, with no placeholder up, the card pulses from scale 1.0 to 1.2
     * and back.
     */
    public void animatePostPlayCard(byte giocatoreTurnoDiGioco, boolean isHumanCardSelected,
            MainActivity.CardViewToPlay cardViewToPlay) {
        try {
            interactionEnabled = true;
            // The auto-play banner is hidden whenever this step runs, whichever branch follows.
            if (autoPlayLayout != null) {
                autoPlayLayout.setVisibility(View.INVISIBLE);
            }
            if (isHumanCardSelected) {
                nextCardToPlay();
                return;
            }
            if (giocatoreTurnoDiGioco == 1) {
                if (isHumanCardSelected) {
                    interactionEnabled = false;
                } else {
                    animateBottomPreSelection();
                }
                return;
            }
            AppLog.log("BoardGameFragment animazioneCarteGiocatore postSelezioneCartaDaGiocare: " + isHumanCardSelected);
            if (!isHumanCardSelected) {
                // The played card's order must be 1..3 to index the three placeholders; if any
                // check fails the flag is cleared and onBoardUpdated(0, true) runs instead.
                if (opponentPlaceholders != null && cardViewToPlay != null && cardViewToPlay.getCardPlayed() != null
                        && cardViewToPlay.getCardPlayed().getOrdinamentoCarta() > 0
                        && cardViewToPlay.getCardPlayed().getOrdinamentoCarta() <= 3) {
                    if (opponentPlaceholders.length == 3
                            && opponentPlaceholders[cardViewToPlay.getCardPlayed().getOrdinamentoCarta() - 1] != null) {
                        onBoardUpdated((byte) 0, false);
                        View cardViewLastMove = opponentPlaceholders[cardViewToPlay.getCardPlayed().getOrdinamentoCarta() - 1];
                        AppLog.log("BoardGameFragment animazioneCarteGiocatore cartaDaAnimare.getVisibility() == View.VISIBLE: "
                                + (cardViewLastMove.getVisibility() == View.VISIBLE));
                        if (cardViewLastMove.getVisibility() == View.VISIBLE) {
                            AppLog.log("BoardGameFragment animazioneCarteGiocatore cartaDaAnimare left destinazione: "
                                    + BitmapScaler.getX(4, cardViewToPlay.getCardPlayed().getOrdinamentoCarta() - 1));
                            AppLog.log("BoardGameFragment animazioneCarteGiocatore cartaDaAnimare top destinazione: "
                                    + BitmapScaler.getY(4, cardViewToPlay.getCardPlayed().getOrdinamentoCarta() - 1));
                            // Slides the face-down placeholder from its kind-3 resting spot to the
                            // card's kind-4 spot over getPlaceholderDuration, as the opponent
                            // takes the card from the hand.
                            ObjectAnimator objectAnimatorXMove = ObjectAnimator.ofFloat(cardViewLastMove, "X",
                                    new float[]{BitmapScaler.getX(4, cardViewToPlay.getCardPlayed().getOrdinamentoCarta() - 1)});
                            ObjectAnimator objectAnimatorYMove = ObjectAnimator.ofFloat(cardViewLastMove, "Y",
                                    new float[]{BitmapScaler.getY(4, cardViewToPlay.getCardPlayed().getOrdinamentoCarta() - 1)});
                            AnimatorSet animationSetMove = new AnimatorSet();
                            animationSetMove.setDuration(timings.getPlaceholderDuration());
                            animationSetMove.playTogether(objectAnimatorXMove, objectAnimatorYMove);
                            animationSetMove.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The placeholder is hidden and returned to kind 3 at once, so
                                    // it is in place for the next hand, and only then does the
                                    // card itself start moving.
                                    opponentPlaceholders[cardViewToPlay.getCardPlayed().getOrdinamentoCarta() - 1]
                                            .setVisibility(View.INVISIBLE);
                                    ObjectAnimator resetX = ObjectAnimator.ofFloat(
                                            opponentPlaceholders[cardViewToPlay.getCardPlayed().getOrdinamentoCarta() - 1], "X",
                                            new float[]{BitmapScaler.getX(3, cardViewToPlay.getCardPlayed().getOrdinamentoCarta() - 1)});
                                    ObjectAnimator resetY = ObjectAnimator.ofFloat(
                                            opponentPlaceholders[cardViewToPlay.getCardPlayed().getOrdinamentoCarta() - 1], "Y",
                                            new float[]{BitmapScaler.getY(3, cardViewToPlay.getCardPlayed().getOrdinamentoCarta() - 1)});
                                    AnimatorSet resetSet = new AnimatorSet();
                                    resetSet.setDuration(0L);
                                    resetSet.playTogether(resetX, resetY);
                                    resetSet.start();
                                    animateSelectedCard(cardViewToPlay);
                                    onAnimatingChanged(false);
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    onAnimatingChanged(true);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {}

                                @Override
                                public void onAnimationRepeat(Animator animation) {}
                            });
                            animationSetMove.start();
                            return;
                        }
                        // With the placeholder hidden, the card pulses in place before
                        // animateSelectedCard moves it; the scale-back and the move start
                        // together.
                        if (cardViewToPlay.getCardPlayed() != null) {
                            ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(cardViewToPlay.getCardPlayed(),
                                    "scaleX", new float[]{1.0F, 1.2F});
                            ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(cardViewToPlay.getCardPlayed(),
                                    "scaleY", new float[]{1.0F, 1.2F});
                            AnimatorSet animationSetScale = new AnimatorSet();
                            animationSetScale.setDuration(timings.getScaleDuration());
                            animationSetScale.playTogether(objectAnimatorScaleX, objectAnimatorScaleY);
                            animationSetScale.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (cardViewToPlay != null && cardViewToPlay.getCardPlayed() != null) {
                                        ObjectAnimator scaleBackX = ObjectAnimator.ofFloat(cardViewToPlay.getCardPlayed(),
                                                "scaleX", new float[]{1.2F, 1.0F});
                                        ObjectAnimator scaleBackY = ObjectAnimator.ofFloat(cardViewToPlay.getCardPlayed(),
                                                "scaleY", new float[]{1.2F, 1.0F});
                                        AnimatorSet animationSetScaleBack = new AnimatorSet();
                                        animationSetScaleBack.setDuration(timings != null ? timings.getScaleDuration() : 300L);
                                        animationSetScaleBack.playTogether(scaleBackX, scaleBackY);
                                        animationSetScaleBack.start();
                                        animateSelectedCard(cardViewToPlay);
                                        onAnimatingChanged(false);
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {}

                                @Override
                                public void onAnimationRepeat(Animator animation) {}

                                @Override
                                public void onAnimationStart(Animator animation) {}
                            });
                            animationSetScale.start();
                            return;
                        }
                        // Without a played card the pulse is skipped and animateSelectedCard is
                        // called directly.
                        animateSelectedCard(cardViewToPlay);
                        return;
                    }
                }
                interactionEnabled = false;
                onBoardUpdated((byte) 0, true);
                return;
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment animazioneCarteGiocatore");
        }
    }

    /**
     * Pulses the tapped bottom card to scale 1.2 and back. On the way back it reports the play
     * through playSelectedCard with the card's seed and symbol, 0 for a timer play or -1
     * otherwise, and a flag that is true only for the matta (seed 99, symbol 7).
     */
    public final void animateBottomCardSelection(CardView cardView) {
        try {
            ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(cardView, "scaleX", new float[]{1.0F, 1.2F});
            ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(cardView, "scaleY", new float[]{1.0F, 1.2F});
            AnimatorSet animationSet = new AnimatorSet();
            animationSet.setDuration(timings.getScaleDuration());
            animationSet.playTogether(objectAnimatorScaleX, objectAnimatorScaleY);
            animationSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (cardView == null) {
                        return;
                    }
                    // Cleared before the activity is told of the play; the tapped view has lost
                    // its listener and the row is unclickable, so this flag alone does not reopen
                    // input on this card.
                    interactionEnabled = false;
                    ObjectAnimator scaleBackX = ObjectAnimator.ofFloat(cardView, "scaleX", new float[]{1.2F, 1.0F});
                    ObjectAnimator scaleBackY = ObjectAnimator.ofFloat(cardView, "scaleY", new float[]{1.2F, 1.0F});
                    AnimatorSet animationSetScaleBack = new AnimatorSet();
                    animationSetScaleBack.setDuration(timings != null ? timings.getScaleDuration() : 300L);
                    animationSetScaleBack.playTogether(scaleBackX, scaleBackY);
                    animationSetScaleBack.start();
                    if (mainActivity != null) {
                        mainActivity.playSelectedCard(cardView.getSeed(), cardView.getSymbol(), autoPlayed ? 0 : -1,
                                cardView.getSeed() == 99 && cardView.getSymbol() == 7);
                    }
                    // Reset after every play, so the next manual tap reports -1 again.
                    autoPlayed = false;
                    onAnimatingChanged(false);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    onAnimatingChanged(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            animationSet.start();
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment animazioneCarteGiocatoreBottomPostSelezione");
        }
    }

    /**
     * Invites the bottom player to choose. Every card still in the current hand row pulses, the
     * flag is cleared so onClick accepts taps, and the row is made clickable, which also starts
     * the turn timer in multiplayer. Rows outside 1..6 leave everything as it was.
     */
    public final void animateBottomPreSelection() {
        try {
            // The row is turnNumber plus one while cards remain to be dealt, else turnNumber; the
            // index is one less. Example: turn 2 with cards pending gives 3, so
            // carteGiocatoreBottom[2] pulses.
            int cardsToPlayCount = stateGame.getTurnNumber() + (stateGame.getCardsToPlayCount() != 0 ? 1 : 0);
            if (carteGiocatoreBottom != null && cardsToPlayCount > 0 && carteGiocatoreBottom.length == 6
                    && cardsToPlayCount <= 6) {
                for (byte i = 0; i < carteGiocatoreBottom[cardsToPlayCount - 1].length; i++) {
                    CardView cardView = carteGiocatoreBottom[cardsToPlayCount - 1][i];
                    if (cardView != null) {
                        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(cardView, "scaleX",
                                new float[]{1.0F, 1.2F});
                        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(cardView, "scaleY",
                                new float[]{1.0F, 1.2F});
                        AnimatorSet animationSet = new AnimatorSet();
                        animationSet.setDuration(timings.getScaleDuration());
                        animationSet.playTogether(objectAnimatorScaleX, objectAnimatorScaleY);
                        animationSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (cardView == null) {
                                    return;
                                }
                                ObjectAnimator scaleBackX = ObjectAnimator.ofFloat(cardView, "scaleX",
                                        new float[]{1.2F, 1.0F});
                                ObjectAnimator scaleBackY = ObjectAnimator.ofFloat(cardView, "scaleY",
                                        new float[]{1.2F, 1.0F});
                                AnimatorSet animationSetScaleBack = new AnimatorSet();
                                animationSetScaleBack.setDuration(timings != null ? timings.getScaleDuration() : 300L);
                                animationSetScaleBack.playTogether(scaleBackX, scaleBackY);
                                animationSetScaleBack.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}

                            @Override
                            public void onAnimationStart(Animator animation) {}
                        });
                        animationSet.start();
                        // Cleared inside the loop, so a row with no cards left keeps the flag
                        // unchanged while still getting setClickable.
                        interactionEnabled = false;
                    }
                }
                // Clickability and the multiplayer timer are handled for the whole row at once,
                // after every pulse has started.
                setClickableCardViewsBottomPlayer(true);
                return;
            }
            return;
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment animazioneCarteGiocatoreBottomPreSelezione");
        }
    }

    /**
     * Starts the accuse sequence. For the top player (0) the three opponent cards are uncovered
     * before the toast; for any other player the toast comes at once. Either way the game info is
     * refreshed with -1, true.
     */
    public void animateCardsForAccuse(MainActivity.CardViewToPlay cardViewToPlay) {
        AppLog.log("BoardGameFragment animazioneCartePerAccuso");
        try {
            interactionEnabled = true;
            // A null cardViewToPlay falls to the toast branch, whose own error handling clears the
            // flag.
            if (cardViewToPlay != null && cardViewToPlay.getGiocatoreDiTurno() == 0) {
                accuseCardsToAnimate = 3;
                // All three placeholders run in parallel; accuseCardsToAnimate, reset to 3 just
                // above, lets only the last card to arrive call showAccuseToast.
                for (byte i = 0; i < opponentPlaceholders.length; i++) {
                    animateCoveredCardsToAccuse(i, cardViewToPlay);
                }
            } else {
                showAccuseToast(cardViewToPlay);
            }
            if (mainActivity != null) {
                mainActivity.showGameInfo(-1, true);
            }
        } catch (Exception e) {
            interactionEnabled = false;
            Log.e("Cirulla", "Exception BoardGameFragment animazioneCartePerAccuso");
        }
    }

    /**
     * Last step of the accuse sequence: clears the flag, refreshes the scope counters and turn
     * markers, then lets the activity check the matta value through checkMattaValueChange.
     */
    public final void finishAccuseAnimation() {
        try {
            interactionEnabled = false;
            updateScopeAndTurnView();
            if (mainActivity != null) {
                mainActivity.checkMattaValueChange();
            }
        } catch (Exception e) {
            interactionEnabled = false;
            Log.e("Cirulla", "Exception BoardGameFragment animazioneCartePerAccusoFine");
        }
    }

    /**
     * Shows the accuse toast, then either animates the matta or closes the sequence. The text
     * names "Cirulla e Decino", "Cirulla" or "Decino" and adds getTableCount scope. Example: a
     * Cirulla alone with a count of 3 reads "Cirulla: più 3 scope.".
     */
    public final void showAccuseToast(MainActivity.CardViewToPlay cardViewToPlay) {
        try {
            if (bonusToast != null) {
                if (mainActivity == null || mainActivity.isInForeground()) {
                    bonusToast.setText((cardViewToPlay.isAccusoCirulla() && cardViewToPlay.isAccusoDecino()
                            ? "Cirulla e Decino" : cardViewToPlay.isAccusoCirulla() ? "Cirulla" : "Decino")
                            + ": pi\u00f9 " + cardViewToPlay.getTableCount() + " scope.");
                    bonusToast.show();
                }
            }
            AppLog.log("BoardGameFragment animazioneCartePerAccusoToast cardViewToPlay.getOrdinamentoCartaMatta(): "
                    + cardViewToPlay.getOrdinamentoCartaMatta());
            AppLog.log("BoardGameFragment animazioneCartePerAccusoToast stateGame.getInteger(StateGame.VALORE_MATTA).byteValue(): "
                    + stateGame.getInteger("valore_matta").byteValue());
            AppLog.log("BoardGameFragment animazioneCartePerAccusoToast cardViewToPlay.getGiocatoreDiTurno(): "
                    + CardUtils.positionName(cardViewToPlay.getGiocatoreDiTurno()));
            AppLog.log("BoardGameFragment animazioneCartePerAccusoToast cardViewToPlay.isAccusoDecino(): "
                    + cardViewToPlay.isAccusoDecino());
            AppLog.log("BoardGameFragment animazioneCartePerAccusoToast cardViewToPlay.isAccusoCirulla(): "
                    + cardViewToPlay.isAccusoCirulla());
            // The matta is animated when its order is 0..2 and either valore_matta is not 7, so
            // its face must change, or the bottom player has a Cirulla without Decino and may be
            // offered the choice in coverMattaCard; in every other case the sequence ends here.
            if (cardViewToPlay.getOrdinamentoCartaMatta() >= 0 && cardViewToPlay.getOrdinamentoCartaMatta() < 3
                    && (stateGame.getInteger("valore_matta").byteValue() != 7
                    || cardViewToPlay.getGiocatoreDiTurno() == 1 && !cardViewToPlay.isAccusoDecino()
                    && cardViewToPlay.isAccusoCirulla())) {
                AppLog.log("BoardGameFragment animazioneCartePerAccusoToast ramo if");
                cardViewToPlay.getActiveDealer();
                // short delay before covering the matta card
                new CountDownTimer(200L, 200L) {
                    @Override
                    public void onFinish() {
                        coverMattaCard(cardViewToPlay);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {}
                }.start();
            } else {
                AppLog.log("BoardGameFragment animazioneCartePerAccusoToast ramo else");
                finishAccuseAnimation();
            }
        } catch (Exception e) {
            interactionEnabled = false;
            Log.e("Cirulla", "Exception BoardGameFragment animazioneCartePerAccusoToast");
        }
    }

    /**
     * Plays the scopa banner, then resumes the game with animatePostPlayCard(position, true). With
     * animators on, the image grows from scale 0 to 0.9 in 400 ms, waits 200 ms and shrinks back
     * in 400 ms, one second in all. With animators off, the two XML animations take the same
     * roles. As the image appears, the listener gets event 25, and also 28 for a position-1 card.
     */
    public final void animateScopa(MainActivity.CardViewToPlay cardViewToPlay) {
        try {
            // Made visible before either branch starts, and hidden again only by the end of the
            // shrink step.
            scopaImageView.setVisibility(View.VISIBLE);
            // A null timings falls to the view-animation branch.
            if (timings != null && timings.useAnimators()) {
                ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(scopaImageView, "scaleX",
                        new float[]{0.9F, 0.0F});
                ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(scopaImageView, "scaleY",
                        new float[]{0.9F, 0.0F});
                AnimatorSet shrinkSet = new AnimatorSet();
                shrinkSet.setDuration(400L);
                shrinkSet.setStartDelay(200L);
                shrinkSet.playTogether(objectAnimatorScaleX, objectAnimatorScaleY);
                shrinkSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (scopaImageView != null) {
                            scopaImageView.setVisibility(View.INVISIBLE);
                        }
                        if (cardViewToPlay != null && cardViewToPlay.getCardPlayed() != null) {
                            animatePostPlayCard(cardViewToPlay.getCardPlayed().getPosition(), true, cardViewToPlay);
                        }
                        onAnimatingChanged(false);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        onAnimatingChanged(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
                ObjectAnimator objectAnimatorScaleX2 = ObjectAnimator.ofFloat(scopaImageView, "scaleX",
                        new float[]{0.0F, 0.9F});
                ObjectAnimator objectAnimatorScaleY2 = ObjectAnimator.ofFloat(scopaImageView, "scaleY",
                        new float[]{0.0F, 0.9F});
                AnimatorSet growSet = new AnimatorSet();
                growSet.setDuration(400L);
                growSet.playTogether(objectAnimatorScaleX2, objectAnimatorScaleY2);
                growSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (listener != null) {
                            listener.onGameEvent(25);
                            if (cardViewToPlay != null && cardViewToPlay.getCardPlayed() != null
                                    && cardViewToPlay.getCardPlayed().getPosition() == 1) {
                                listener.onGameEvent(28);
                            }
                        }
                        // Vibrates for 500 ms only when enabled in settings, while the activity is
                        // in front, and while the fragment is attached, so getActivity() is not
                        // null.
                        if (SettingsActivity.vibrationEnabled && (mainActivity == null || mainActivity.isInForeground())
                                && getActivity() != null) {
                            Context context = getActivity();
                            if (context.getSystemService(Context.VIBRATOR_SERVICE) != null) {
                                ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500L);
                            }
                        }
                        if (mainActivity != null) {
                            mainActivity.showGameInfo(-1, false);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Starting the shrink from the grow's end is what chains the two halves;
                        // the shrink's own 200 ms start delay gives the pause.
                        if (shrinkSet != null) {
                            shrinkSet.start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
                growSet.start();
            } else {
                // View-animation branch: the end of scopaUnoAnimation starts scopaDueAnimation on
                // the same image, and the end of the second one resumes the game.
                scopaUnoAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        scopaImageView.startAnimation(scopaDueAnimation);
                        onAnimatingChanged(false);
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        try {
                            onAnimatingChanged(true);
                            if (listener != null) {
                                listener.onGameEvent(25);
                                if (cardViewToPlay != null && cardViewToPlay.getCardPlayed() != null
                                        && cardViewToPlay.getCardPlayed().getPosition() == 1) {
                                    listener.onGameEvent(28);
                                }
                            }
                            // Exceptions in these callbacks are printed and swallowed, so the
                            // banner sequence goes on even if the vibration call fails.
                            if (SettingsActivity.vibrationEnabled) {
                                Context context = getActivity();
                                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500L);
                            }
                            if (mainActivity != null) {
                                mainActivity.showGameInfo(-1, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                scopaDueAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            scopaImageView.setVisibility(View.INVISIBLE);
                            animatePostPlayCard(cardViewToPlay.getCardPlayed().getPosition(), true, cardViewToPlay);
                            onAnimatingChanged(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        onAnimatingChanged(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                scopaImageView.startAnimation(scopaUnoAnimation);
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment animazioneScopa");
        }
    }

    /**
     * Applies a new deck type: the existing card views get the bitmaps of the new deck
     * and the layout of the board is recomputed.
     */
    public void setDeckType(String newDeckType) {
        if (newDeckType != null) {
            try {
                // Compares the trimmed name, so a blank name or the deck already in use is ignored
                // and repeated calls with the same value do nothing.
                if (!newDeckType.trim().equals("") && !newDeckType.trim().equals(deckType)) {
                    deckType = newDeckType.trim();
                    // Each block below registers a one-shot global-layout listener that removes
                    // itself and positions its view from the measured size, repeating the
                    // placements of onCreateView for the new bitmaps.
                    if (scopaImageView != null) {
                        ViewTreeObserver vto = scopaImageView.getViewTreeObserver();
                        if (vto.isAlive()) {
                            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    scopaImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    ((RelativeLayout.LayoutParams) scopaImageView.getLayoutParams()).leftMargin =
                                            (BitmapScaler.boardWidth - scopaImageView.getWidth()) / 2;
                                    ((RelativeLayout.LayoutParams) scopaImageView.getLayoutParams()).topMargin =
                                            cardPile.slotY((byte) 0);
                                    scopaImageView.requestLayout();
                                }
                            });
                        }
                    }
                    // Score box centred in a band of userScoreWidth at userScoreTop; the user info
                    // panel sits 5 px below it.
                    if (scoreUserLayout != null) {
                        ViewTreeObserver vto = scoreUserLayout.getViewTreeObserver();
                        if (vto.isAlive()) {
                            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    try {
                                        scoreUserLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        ((RelativeLayout.LayoutParams) scoreUserLayout.getLayoutParams()).leftMargin =
                                                Math.round((BitmapScaler.userScoreWidth - scoreUserLayout.getWidth()) / 2.0F);
                                        ((RelativeLayout.LayoutParams) scoreUserLayout.getLayoutParams()).topMargin =
                                                BitmapScaler.userScoreTop;
                                        scoreUserLayout.requestLayout();
                                        if (userPhotoView != null && userInfoLayout != null) {
                                            ((RelativeLayout.LayoutParams) userInfoLayout.getLayoutParams()).topMargin =
                                                    BitmapScaler.userScoreTop + 5 + scoreUserLayout.getHeight();
                                            userInfoLayout.requestLayout();
                                            ((RelativeLayout.LayoutParams) segnalatoreGiocatoreBottom.getLayoutParams()).width =
                                                    BitmapScaler.getX(2, 2) - BitmapScaler.getX(2, 0) + BitmapScaler.userCardWidth;
                                            ((RelativeLayout.LayoutParams) segnalatoreGiocatoreBottom.getLayoutParams()).leftMargin =
                                                    BitmapScaler.getX(2, 0);
                                            // The bottom turn marker sits 2 * spacing above the
                                            // bottom hand unless that would overlap the table row,
                                            // which ends at getY(1, 6) + cardHeight; in that case
                                            // it is centred in the gap. Example: row bottom 500,
                                            // hand top 520 and spacing 15 give 490 < 500, so the
                                            // marker goes to (520 - 500) / 2 + 500 = 510.
                                            int topSegnalatore = BitmapScaler.getY(1, 6) + BitmapScaler.cardHeight;
                                            int topSegnalatore2 = BitmapScaler.getY(2, 0) - BitmapScaler.spacing * 2;
                                            if (topSegnalatore > topSegnalatore2) {
                                                topSegnalatore2 = (BitmapScaler.getY(2, 0) - topSegnalatore) / 2 + topSegnalatore;
                                            }
                                            ((RelativeLayout.LayoutParams) segnalatoreGiocatoreBottom.getLayoutParams()).topMargin =
                                                    topSegnalatore2;
                                            segnalatoreGiocatoreBottom.requestLayout();
                                            ((RelativeLayout.LayoutParams) countdownBottomTextView.getLayoutParams()).leftMargin =
                                                    BitmapScaler.getX(2, 2) + BitmapScaler.userCardWidth + BitmapScaler.spacing;
                                            ((RelativeLayout.LayoutParams) countdownBottomTextView.getLayoutParams()).topMargin =
                                                    BitmapScaler.getY(2, 0) - BitmapScaler.spacing * 2;
                                            countdownBottomTextView.requestLayout();
                                            // The info button is placed on a later pass so that
                                            // its own height is known; top minus height puts its
                                            // bottom edge on the marker's top, 5 px from the left.
                                            ViewTreeObserver buttonVto = infoPartitaButton.getViewTreeObserver();
                                            if (buttonVto.isAlive()) {
                                                int top = topSegnalatore2;
                                                buttonVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                    @Override
                                                    public void onGlobalLayout() {
                                                        try {
                                                            infoPartitaButton.getViewTreeObserver()
                                                                    .removeGlobalOnLayoutListener(this);
                                                            ((RelativeLayout.LayoutParams) infoPartitaButton.getLayoutParams())
                                                                    .leftMargin = 5;
                                                            ((RelativeLayout.LayoutParams) infoPartitaButton.getLayoutParams())
                                                                    .topMargin = top - infoPartitaButton.getHeight();
                                                            infoPartitaButton.requestLayout();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    // Opponent score centred in opponentScoreWidth, 5 px from the top, with the
                    // info panel 10 px below it. The top marker spans from the first to the third
                    // kind-3 slot and sits spacing below the placeholders, and the countdown sits
                    // right of the third placeholder at the same height.
                    if (scoreOpponentLayout != null) {
                        ViewTreeObserver vto = scoreOpponentLayout.getViewTreeObserver();
                        if (vto.isAlive()) {
                            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    try {
                                        scoreOpponentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        ((RelativeLayout.LayoutParams) scoreOpponentLayout.getLayoutParams()).leftMargin =
                                                Math.round((BitmapScaler.opponentScoreWidth - scoreOpponentLayout.getWidth()) / 2.0F);
                                        ((RelativeLayout.LayoutParams) scoreOpponentLayout.getLayoutParams()).topMargin = 5;
                                        scoreOpponentLayout.requestLayout();
                                        if (opponentPhotoView != null && opponentInfoLayout != null) {
                                            ((RelativeLayout.LayoutParams) opponentInfoLayout.getLayoutParams()).topMargin =
                                                    scoreOpponentLayout.getHeight() + 10;
                                            opponentPhotoView.requestLayout();
                                            opponentInfoLayout.requestLayout();
                                            ((RelativeLayout.LayoutParams) segnalatoreGiocatoreTop.getLayoutParams()).width =
                                                    BitmapScaler.getX(3, 2) - BitmapScaler.getX(3, 0) + BitmapScaler.opponentCardWidth;
                                            ((RelativeLayout.LayoutParams) segnalatoreGiocatoreTop.getLayoutParams()).leftMargin =
                                                    BitmapScaler.getX(3, 0);
                                            ((RelativeLayout.LayoutParams) segnalatoreGiocatoreTop.getLayoutParams()).topMargin =
                                                    BitmapScaler.getY(3, 0) + BitmapScaler.opponentCardHeight + BitmapScaler.spacing;
                                            segnalatoreGiocatoreTop.requestLayout();
                                            ((RelativeLayout.LayoutParams) countdownTopTextView.getLayoutParams()).leftMargin =
                                                    BitmapScaler.getX(3, 2) + BitmapScaler.opponentCardWidth + BitmapScaler.spacing;
                                            ((RelativeLayout.LayoutParams) countdownTopTextView.getLayoutParams()).topMargin =
                                                    BitmapScaler.getY(3, 0) + BitmapScaler.opponentCardHeight + BitmapScaler.spacing;
                                            countdownTopTextView.requestLayout();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    // The user scope box is placed as the mirror of the centred score against the
                    // right edge. Example: boardWidth 1000, userScoreWidth 200 and width 60 give
                    // round(70) = 70, so the left margin is 1000 - 70 - 60 = 870.
                    ViewTreeObserver vto = scopeUserLayout.getViewTreeObserver();
                    if (vto.isAlive()) {
                        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                scopeUserLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                ((RelativeLayout.LayoutParams) scopeUserLayout.getLayoutParams()).leftMargin =
                                        BitmapScaler.boardWidth
                                        - Math.round((BitmapScaler.userScoreWidth - scopeUserLayout.getWidth()) / 2.0F)
                                        - scopeUserLayout.getWidth();
                                ((RelativeLayout.LayoutParams) scopeUserLayout.getLayoutParams()).topMargin =
                                        BitmapScaler.userScoreTop;
                                scopeUserLayout.requestLayout();
                                // The opponent scope listener is registered only after the user
                                // box is placed and reuses scopeUserLayout's width, so both boxes
                                // share one column; its bottom lines up with the bottom of the
                                // kind-7 row.
                                ViewTreeObserver opponentVto = scopeOpponentLayout.getViewTreeObserver();
                                if (opponentVto.isAlive()) {
                                    opponentVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            scopeOpponentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                            ((RelativeLayout.LayoutParams) scopeOpponentLayout.getLayoutParams()).leftMargin =
                                                    BitmapScaler.boardWidth
                                                    - Math.round((BitmapScaler.userScoreWidth - scopeUserLayout.getWidth()) / 2.0F)
                                                    - scopeUserLayout.getWidth();
                                            ((RelativeLayout.LayoutParams) scopeOpponentLayout.getLayoutParams()).topMargin =
                                                    BitmapScaler.getY(7, 0) + BitmapScaler.cardHeight
                                                    - scopeOpponentLayout.getHeight();
                                            scopeOpponentLayout.requestLayout();
                                        }
                                    });
                                }
                            }
                        });
                    }
                    // Placeholders go back to their resting spots, sized to the new card back;
                    // zero-length X/Y animators set the translation right away.
                    for (byte i = 0; i < opponentPlaceholders.length; i++) {
                        opponentPlaceholders[i].setImageBitmap(CardBitmaps.cardBack);
                        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(opponentPlaceholders[i], "X",
                                new float[]{BitmapScaler.getX(3, i)});
                        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(opponentPlaceholders[i], "Y",
                                new float[]{BitmapScaler.getY(3, i)});
                        AnimatorSet animationSet = new AnimatorSet();
                        animationSet.setDuration(0L);
                        animationSet.playTogether(objectAnimatorX, objectAnimatorY);
                        animationSet.start();
                        ((RelativeLayout.LayoutParams) opponentPlaceholders[i].getLayoutParams()).width =
                                CardBitmaps.cardBack.getWidth();
                        ((RelativeLayout.LayoutParams) opponentPlaceholders[i].getLayoutParams()).height =
                                CardBitmaps.cardBack.getHeight();
                        opponentPlaceholders[i].requestLayout();
                    }
                    for (byte i = 0; i < userPlaceholders.length; i++) {
                        userPlaceholders[i].setImageBitmap(CardBitmaps.cardBack);
                        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(userPlaceholders[i], "X",
                                new float[]{BitmapScaler.getX(7, i)});
                        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(userPlaceholders[i], "Y",
                                new float[]{BitmapScaler.getY(7, i)});
                        AnimatorSet animationSet = new AnimatorSet();
                        animationSet.setDuration(0L);
                        animationSet.playTogether(objectAnimatorX, objectAnimatorY);
                        animationSet.start();
                        ((RelativeLayout.LayoutParams) userPlaceholders[i].getLayoutParams()).width =
                                CardBitmaps.cardBack.getWidth();
                        ((RelativeLayout.LayoutParams) userPlaceholders[i].getLayoutParams()).height =
                                CardBitmaps.cardBack.getHeight();
                        userPlaceholders[i].requestLayout();
                    }
                    for (byte i = 0; i < tablePlaceholders.length; i++) {
                        tablePlaceholders[i].setImageBitmap(CardBitmaps.cardBack);
                        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(tablePlaceholders[i], "X",
                                new float[]{BitmapScaler.getX(2, i)});
                        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(tablePlaceholders[i], "Y",
                                new float[]{BitmapScaler.getY(2, i)});
                        AnimatorSet animationSet = new AnimatorSet();
                        animationSet.setDuration(0L);
                        animationSet.playTogether(objectAnimatorX, objectAnimatorY);
                        animationSet.start();
                        ((RelativeLayout.LayoutParams) tablePlaceholders[i].getLayoutParams()).width =
                                CardBitmaps.cardBack.getWidth();
                        ((RelativeLayout.LayoutParams) tablePlaceholders[i].getLayoutParams()).height =
                                CardBitmaps.cardBack.getHeight();
                        tablePlaceholders[i].requestLayout();
                    }
                    // The deck is parked at boardWidth + deckOffset, deckTop until
                    // layoutCardsOnTable places it on the dealer's spot by margins.
                    deckImageView.setImageBitmap(CardBitmaps.cardBack);
                    ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(deckImageView, "X",
                            new float[]{BitmapScaler.boardWidth + BitmapScaler.deckOffset});
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(deckImageView, "Y",
                            new float[]{BitmapScaler.deckTop});
                    AnimatorSet animationSet = new AnimatorSet();
                    animationSet.setDuration(0L);
                    animationSet.playTogether(objectAnimatorX, objectAnimatorY);
                    animationSet.start();
                    ((RelativeLayout.LayoutParams) deckImageView.getLayoutParams()).width = CardBitmaps.cardBack.getWidth();
                    ((RelativeLayout.LayoutParams) deckImageView.getLayoutParams()).height = CardBitmaps.cardBack.getHeight();
                    deckImageView.requestLayout();
                    // All forty card views get their new faces and sizes and are hidden;
                    // layoutCardsOnTable is what makes the in-game ones visible again.
                    for (byte j = 0; j < 10; j++) {
                        byte symbol = (byte) (j + 1);
                        Bitmap denariFrontCard = CardBitmaps.getCardBitmap((byte) 100, symbol, deckType);
                        denariCardViews[j].setImageBitmap(denariFrontCard);
                        denariCardViews[j].setVisibility(View.INVISIBLE);
                        ((RelativeLayout.LayoutParams) denariCardViews[j].getLayoutParams()).width = denariFrontCard.getWidth();
                        ((RelativeLayout.LayoutParams) denariCardViews[j].getLayoutParams()).height = denariFrontCard.getHeight();
                        denariCardViews[j].requestLayout();
                        Bitmap coppeFrontCard = CardBitmaps.getCardBitmap((byte) 99, symbol, deckType);
                        coppeCardViews[j].setImageBitmap(coppeFrontCard);
                        coppeCardViews[j].setVisibility(View.INVISIBLE);
                        ((RelativeLayout.LayoutParams) coppeCardViews[j].getLayoutParams()).width = coppeFrontCard.getWidth();
                        ((RelativeLayout.LayoutParams) coppeCardViews[j].getLayoutParams()).height = coppeFrontCard.getHeight();
                        coppeCardViews[j].requestLayout();
                        Bitmap bastoniFrontCard = CardBitmaps.getCardBitmap((byte) 98, symbol, deckType);
                        bastoniCardViews[j].setImageBitmap(bastoniFrontCard);
                        bastoniCardViews[j].setVisibility(View.INVISIBLE);
                        ((RelativeLayout.LayoutParams) bastoniCardViews[j].getLayoutParams()).width = bastoniFrontCard.getWidth();
                        ((RelativeLayout.LayoutParams) bastoniCardViews[j].getLayoutParams()).height = bastoniFrontCard.getHeight();
                        bastoniCardViews[j].requestLayout();
                        Bitmap spadeFrontCard = CardBitmaps.getCardBitmap((byte) 115, symbol, deckType);
                        spadeCardViews[j].setImageBitmap(spadeFrontCard);
                        spadeCardViews[j].setVisibility(View.INVISIBLE);
                        ((RelativeLayout.LayoutParams) spadeCardViews[j].getLayoutParams()).width = spadeFrontCard.getWidth();
                        ((RelativeLayout.LayoutParams) spadeCardViews[j].getLayoutParams()).height = spadeFrontCard.getHeight();
                        spadeCardViews[j].requestLayout();
                    }
                    // The seven matta views only get new bitmaps; they are not children of the
                    // board.
                    for (byte i = 0; i < 7; i++) {
                        mattaCardViews[i].setImageBitmap(CardBitmaps.getCardBitmap((byte) 99, (byte) (i + 1), deckType));
                    }
                    // The auto-play banner is centred across the board with its bottom edge
                    // deckOffset above userScoreTop.
                    int topConstant = BitmapScaler.userScoreTop - BitmapScaler.deckOffset;
                    ViewTreeObserver autoPlayVto = autoPlayLayout.getViewTreeObserver();
                    if (autoPlayVto.isAlive()) {
                        autoPlayVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                autoPlayLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                ((RelativeLayout.LayoutParams) autoPlayLayout.getLayoutParams()).leftMargin =
                                        (BitmapScaler.boardWidth - autoPlayLayout.getWidth()) / 2;
                                ((RelativeLayout.LayoutParams) autoPlayLayout.getLayoutParams()).topMargin =
                                        topConstant - autoPlayLayout.getHeight();
                                autoPlayLayout.requestLayout();
                            }
                        });
                    }
                    // The listener stays attached until the measured width differs from this
                    // starting width. Until then the view has not been laid out with its text, so
                    // positioning would use a stale size. A view already laid out (a starting
                    // width other than 0) is placed on the next layout pass, as is the label below.
                    int widthPreModaDiGioco = modalitaDiGiocoTextView.getWidth();
                    ViewTreeObserver modalitaVto = modalitaDiGiocoTextView.getViewTreeObserver();
                    if (modalitaVto.isAlive()) {
                        modalitaVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (modalitaDiGiocoTextView.getWidth() != widthPreModaDiGioco || widthPreModaDiGioco != 0) {
                                    modalitaDiGiocoTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    ((RelativeLayout.LayoutParams) modalitaDiGiocoTextView.getLayoutParams()).leftMargin =
                                            BitmapScaler.boardWidth - modalitaDiGiocoTextView.getWidth()
                                            - modalitaDiGiocoTextView.getHeight();
                                    ((RelativeLayout.LayoutParams) modalitaDiGiocoTextView.getLayoutParams()).topMargin =
                                            BitmapScaler.getY(1, 0);
                                    modalitaDiGiocoTextView.requestLayout();
                                    // With the pivot at the top-right corner, the -90 degree turn
                                    // makes the text run upward. Given leftMargin = boardWidth -
                                    // width - height, the turned text spans x from boardWidth -
                                    // height to boardWidth: a vertical strip along the board's
                                    // right edge, starting at the table row's top.
                                    modalitaDiGiocoTextView.setPivotX(modalitaDiGiocoTextView.getWidth());
                                    modalitaDiGiocoTextView.setPivotY(0.0F);
                                    ObjectAnimator rotation = ObjectAnimator.ofFloat(modalitaDiGiocoTextView, "rotation",
                                            new float[]{-90.0F});
                                    rotation.setDuration(0L);
                                    rotation.start();
                                }
                            }
                        });
                    }
                    int widthPreAttendereSpot = attendereSpotTextView.getWidth();
                    ViewTreeObserver attendereVto = attendereSpotTextView.getViewTreeObserver();
                    if (attendereVto.isAlive()) {
                        attendereVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                AppLog.log("BoardGameFragment onCreate widthPreAttendereSpot: " + widthPreAttendereSpot);
                                AppLog.log("BoardGameFragment onCreate attendereSpotCustomTextView.getWidth(): "
                                        + attendereSpotTextView.getWidth());
                                if (attendereSpotTextView.getWidth() != widthPreAttendereSpot || widthPreAttendereSpot != 0) {
                                    attendereSpotTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    ((RelativeLayout.LayoutParams) attendereSpotTextView.getLayoutParams()).leftMargin =
                                            (BitmapScaler.boardWidth - attendereSpotTextView.getWidth()) / 2;
                                    ((RelativeLayout.LayoutParams) attendereSpotTextView.getLayoutParams()).topMargin =
                                            cardPile.slotY((byte) 0);
                                    attendereSpotTextView.requestLayout();
                                }
                            }
                        });
                    }
                    // Dialogs that exist already get the new deck, so the cards they show match
                    // the board.
                    if (preseDialog != null) {
                        preseDialog.updateDeckType(deckType);
                    }
                    if (mattaDialog != null) {
                        mattaDialog.updateDeckType(deckType);
                    }
                    return;
                }
            } catch (Exception e) {
                Log.e("Cirulla", "Exception BoardGameFragment changeTypeCard");
            }
        }
    }

    /**
     * Counts tableToPlayerAnimationCounter down and acts only on the call that brings it to 0.
     * Calls made while it is already 0 do nothing, so no extra callback can run the follow-up
     * twice. At zero, a scopa that left the CardPile empty shows the banner first; otherwise the
     * game moves straight on through animatePostPlayCard.
     */
    public final synchronized void decrementaContatoreAnimazioneCarteDalTavoloAlGiocatore(byte player,
            MainActivity.CardViewToPlay cardViewToPlay) {
        try {
            int counter = tableToPlayerAnimationCounter;
            // The counter is written back only when it was positive, so it never goes below 0.
            if (counter > 0 && (tableToPlayerAnimationCounter = counter - 1) == 0) {
                if (cardViewToPlay.isScopa() && cardPile.size() == 0) {
                    animateScopa(cardViewToPlay);
                } else {
                    animatePostPlayCard(player, true, cardViewToPlay);
                }
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment decrementaContatoreAnimazioneCarteDalBancoAlGiocatore");
        }
    }

    /**
     * Rebuilds the board from the saved game state. It resets per-layout state, clears the hand
     * grids and the CardPile, puts each card view from getBouquetCardViews at its spot, and
     * refreshes the player panels. It then either starts dealing on a fresh deck or hands the next
     * step to the activity through nextCard. callerMethod is only logged.
     */
    public void layoutCardsOnTable(String callerMethod) {
        try {
            AppLog.log("BoardGameFragment disposizioneCarteSulTavoloDaGioco sorgente: " + callerMethod);
            ((FrameLayout.LayoutParams) boardGameLayout.getLayoutParams()).width =
                    BitmapScaler.boardWidth + (BitmapScaler.opponentCardHeight + cardsDisplaySpillover) * 2;
            ((FrameLayout.LayoutParams) boardGameLayout.getLayoutParams()).height =
                    BitmapScaler.boardHeight + BitmapScaler.opponentCardHeight * 2;
            // The board is widened by one opponent card height plus cardsDisplaySpillover on each
            // side and made taller by two opponent card heights. Example: boardWidth 1000, card
            // height 150 and spillover 10 give 1000 + 160 * 2 = 1320.
            boardGameLayout.requestLayout();
            // Durations are reset for the new layout, and any auto-play state left from before is
            // dropped.
            TimingConfig.getInstance().reset();
            autoPlayed = false;
            if (autoPlayLayout != null) {
                autoPlayLayout.setVisibility(View.INVISIBLE);
            }
            // The table pile is rebuilt below from the saved cards, so old entries must go first.
            cardPile.clear();
            StateGameManager.StateGame stateGameMain = StateGameManager.getInstance().getStateGame();
            // The dealer index picks the kind-0 deck spot, both for the deck image and for cards
            // still to be dealt.
            int mazziere = stateGameMain.getInteger("giocatore_mazziere");
            ((RelativeLayout.LayoutParams) deckImageView.getLayoutParams()).leftMargin = BitmapScaler.getX(0, mazziere);
            ((RelativeLayout.LayoutParams) deckImageView.getLayoutParams()).topMargin = BitmapScaler.getY(0, mazziere);
            // the margins place the deck, over the cards still to deal: the parking offset of its
            // creation goes
            deckImageView.setTranslationX(0);
            deckImageView.setTranslationY(0);
            boardGameLayout.bringChildToFront(deckImageView);
            deckImageView.requestLayout();
            deckImageView.setVisibility(View.VISIBLE);
            // The countdown labels start at countdownMillis in whole seconds and stay hidden until
            // a timer shows them.
            countdownTopTextView.setText("" + countdownMillis / 1000);
            countdownBottomTextView.setText("" + countdownMillis / 1000);
            countdownTopTextView.setVisibility(View.INVISIBLE);
            countdownBottomTextView.setVisibility(View.INVISIBLE);
            CardView cardViewMatta = getCardView((byte) 99, (byte) 7);
            // The matta shows its assigned value once valore_matta_assegnato is set, otherwise its
            // own symbol 7.
            if (cardViewMatta != null) {
                cardViewMatta.setImageBitmap(CardBitmaps.getCardBitmap((byte) 99,
                        stateGameMain.getBoolean("valore_matta_assegnato").booleanValue()
                                ? stateGameMain.getInteger("valore_matta").byteValue() : (byte) 7, deckType));
                cardViewMatta.requestLayout();
            }
            // This needs mainActivity; without it the exception is caught and the layout stops
            // here, with the grids not yet cleared.
            CardView[] bouquet = mainActivity.getBouquetCardViews();
            for (byte i = 0; i < opponentPlaceholders.length; i++) {
                opponentPlaceholders[i].setVisibility(View.INVISIBLE);
            }
            for (byte i = 0; i < userPlaceholders.length; i++) {
                userPlaceholders[i].setVisibility(View.INVISIBLE);
            }
            for (byte i = 0; i < tablePlaceholders.length; i++) {
                tablePlaceholders[i].setVisibility(View.INVISIBLE);
            }
            // Every hand and table cell is nulled before refilling, so cards of an earlier deal
            // cannot linger.
            for (byte i = 0; i < 6; i++) {
                for (byte j = 0; j < 3; j++) {
                    carteGiocatoreTop[i][j] = null;
                    carteGiocatoreBottom[i][j] = null;
                }
            }
            for (byte i = 0; i < 4; i++) {
                carteSulTavolo[i] = null;
            }
            int leftDestination = 0;
            int topDestination = 0;
            // leftDestination and topDestination carry over between iterations; each branch below
            // sets them for the card it handles.
            for (byte i = 0; i < bouquet.length; i++) {
                CardView cardView = bouquet[i];
                if (cardView != null) {
                    if (cardView.isGameIn()) {
                        // A hand card needs a hand of 1..6 and an order of 1..3 to be indexed:
                        // position 0 goes to the top grid, position 1 to the bottom grid.
                        if (cardView.getTurnoDiGioco() > 0 && cardView.getTurnoDiGioco() <= 6
                                && cardView.getOrdinamentoCarta() > 0 && cardView.getOrdinamentoCarta() <= 3) {
                            if (cardView.getPosition() == 0) {
                                if (carteGiocatoreTop != null && carteGiocatoreTop.length == 6
                                        && carteGiocatoreTop[cardView.getTurnoDiGioco() - 1].length == 3) {
                                    carteGiocatoreTop[cardView.getTurnoDiGioco() - 1][cardView.getOrdinamentoCarta() - 1] = cardView;
                                }
                            } else if (cardView.getPosition() == 1) {
                                if (carteGiocatoreBottom != null && carteGiocatoreBottom.length == 6
                                        && carteGiocatoreBottom[cardView.getTurnoDiGioco() - 1].length == 3) {
                                    carteGiocatoreBottom[cardView.getTurnoDiGioco() - 1][cardView.getOrdinamentoCarta() - 1] = cardView;
                                    // Bottom cards are wired to onClick but stay unclickable until
                                    // animateBottomPreSelection or the turn timer's row handling
                                    // makes them clickable.
                                    cardView.setOnClickListener(this);
                                    cardView.setClickable(false);
                                }
                            }
                        }
                        // Only first-hand table cards (turnoDiGioco 1) with order 1..4 are
                        // entered, matching the four table slots that dealNextCard fills.
                        if (cardView.getPosition() == 2 && cardView.getTurnoDiGioco() == 1
                                && cardView.getOrdinamentoCarta() > 0 && cardView.getOrdinamentoCarta() <= 4) {
                            carteSulTavolo[cardView.getOrdinamentoCarta() - 1] = cardView;
                        }
                        // On a fresh deck, bottom and table cards start on the dealer's deck spot
                        // and the deal moves them out. Top cards go straight to their kind-4 spot,
                        // because animateCardFromDeck moves the deck image, not the card, when
                        // positionInit is 0.
                        if (stateGameMain.isFreshDeck()) {
                            byte position = cardView.getPosition();
                            if (position != 0) {
                                if (position == 1 || position == 2) {
                                    leftDestination = BitmapScaler.getX(0, mazziere);
                                    topDestination = BitmapScaler.getY(0, mazziere);
                                }
                            } else {
                                leftDestination = BitmapScaler.getX(4, cardView.getOrdinamentoCarta() - 1);
                                topDestination = BitmapScaler.getY(4, cardView.getOrdinamentoCarta() - 1);
                            }
                        } else {
                            // For a resumed game, table cards fill the pile slots in the order
                            // met, so each slot index is the pile size before adding: the third
                            // table card met goes to slot 2.
                            byte position = cardView.getPosition();
                            if (position != 0) {
                                if (position != 1) {
                                    if (position == 2) {
                                        leftDestination = BitmapScaler.getX(1, cardPile.size());
                                        topDestination = BitmapScaler.getY(1, cardPile.size());
                                        cardPile.add(cardView);
                                    }
                                } else {
                                    // A bottom card of the current hand (turnNumber, plus one
                                    // while cards are pending) goes to its kind-2 hand spot; cards
                                    // of later hands wait on the dealer's deck spot.
                                    leftDestination = cardView.getTurnoDiGioco() == stateGameMain.getTurnNumber()
                                            + (stateGameMain.getCardsToPlayCount() != 0 ? 1 : 0)
                                            ? BitmapScaler.getX(2, cardView.getOrdinamentoCarta() - 1)
                                            : BitmapScaler.getX(0, stateGameMain.getInteger("giocatore_mazziere").intValue());
                                    topDestination = cardView.getTurnoDiGioco() == stateGameMain.getTurnNumber()
                                            + (stateGameMain.getCardsToPlayCount() != 0 ? 1 : 0)
                                            ? BitmapScaler.getY(2, cardView.getOrdinamentoCarta() - 1)
                                            : BitmapScaler.getY(0, stateGameMain.getInteger("giocatore_mazziere").intValue());
                                }
                            } else {
                                // Example: hand 3 with giocatore_mazziere 0 gives cardIndex (3 -
                                // 1) * 6 + 1 = 13, and with dealer 1 it gives 12.
                                int cardIndex = (cardView.getTurnoDiGioco() - 1) * 6
                                        + (stateGameMain.getInteger("giocatore_mazziere").byteValue() == 0 ? 1 : 0);
                                // An opponent card that belongs to an accuse is shown face up in
                                // the accuse row once the game has reached cardIndex. In
                                // isMultiplayer it shows once accusa_topplayer_multiplayer is set
                                // or progressivo_carta has passed cardIndex. Otherwise it goes to
                                // its normal slot with the face-down placeholder visible.
                                if (cardView.isAppartieneAdUnAccuso()
                                        && (!StateGameManager.getInstance().isMultiplayer()
                                        && stateGameMain.getInteger("progressivo_carta").intValue() >= cardIndex
                                        || StateGameManager.getInstance().isMultiplayer()
                                        && (stateGameMain.getBoolean("accusa_topplayer_multiplayer")
                                        || stateGameMain.getInteger("progressivo_carta").intValue() > cardIndex))) {
                                    leftDestination = BitmapScaler.getX(7, cardView.getOrdinamentoCarta() - 1);
                                    topDestination = BitmapScaler.getY(7, cardView.getOrdinamentoCarta() - 1);
                                    // For the current hand the face-down placeholder at this order
                                    // is hidden, since the card is shown face up in the accuse
                                    // row.
                                    if (cardView.getTurnoDiGioco() == stateGameMain.getTurnNumber()
                                            + (stateGameMain.getCardsToPlayCount() != 0 ? 1 : 0)) {
                                        if (opponentPlaceholders != null && opponentPlaceholders.length == 3
                                                && cardView.getOrdinamentoCarta() > 0 && cardView.getOrdinamentoCarta() <= 3) {
                                            opponentPlaceholders[cardView.getOrdinamentoCarta() - 1].setVisibility(View.INVISIBLE);
                                        }
                                    }
                                    AppLog.log("BoardGameFragment disposizioneCarte margin: primo caso");
                                } else {
                                    leftDestination = BitmapScaler.getX(4, cardView.getOrdinamentoCarta() - 1);
                                    topDestination = BitmapScaler.getY(4, cardView.getOrdinamentoCarta() - 1);
                                    // For the current hand, the face-down placeholder at this
                                    // order is made visible over the card's kind-4 spot.
                                    if (cardView.getTurnoDiGioco() == stateGameMain.getTurnNumber()
                                            + (stateGameMain.getCardsToPlayCount() != 0 ? 1 : 0)) {
                                        if (opponentPlaceholders != null && opponentPlaceholders.length == 3
                                                && cardView.getOrdinamentoCarta() > 0 && cardView.getOrdinamentoCarta() <= 3) {
                                            opponentPlaceholders[cardView.getOrdinamentoCarta() - 1].setVisibility(View.VISIBLE);
                                        }
                                    }
                                    AppLog.log("BoardGameFragment disposizioneCarte margin: secondo caso");
                                }
                                AppLog.log("BoardGameFragment disposizioneCarte leftMargin: " + leftDestination);
                                AppLog.log("BoardGameFragment disposizioneCarte topMargin: " + topDestination);
                            }
                        }
                    } else {
                        // Cards already out of play sit on the capture piles: position 0 at kind
                        // 5, position 1 at kind 6.
                        byte position = cardView.getPosition();
                        if (position != 0) {
                            if (position == 1) {
                                leftDestination = BitmapScaler.getX(6, -1);
                                topDestination = BitmapScaler.getY(6, -1);
                            }
                        } else {
                            leftDestination = BitmapScaler.getX(5, -1);
                            topDestination = BitmapScaler.getY(5, -1);
                        }
                    }
                    // Zero-length X/Y animators set the view's translation at once; visibility
                    // then follows isGameIn, so cards out of play are placed but hidden.
                    ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(cardView, "X", new float[]{leftDestination});
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(cardView, "Y", new float[]{topDestination});
                    AnimatorSet animationSet = new AnimatorSet();
                    animationSet.setDuration(0L);
                    animationSet.playTogether(objectAnimatorX, objectAnimatorY);
                    animationSet.start();
                    cardView.setVisibility(cardView.isGameIn() ? View.VISIBLE : View.INVISIBLE);
                }
            }
            // Names and the opponent level come from GoogleGameManager, the user level from
            // AppPreferences, and the scores and scope from the saved state.
            setUserNameView(GoogleGameManager.getInstance().getUserName());
            setOpponentNameView(GoogleGameManager.getInstance().getTeamName());
            setOpponentLevelView(GoogleGameManager.getInstance().getOpponentLevel());
            setUserLevelView();
            // getActivity() is cast to MainActivity here and in onCreateView, so the fragment must
            // be hosted by that activity.
            setUserPhotoUri(((MainActivity) getActivity()).getLoginUri());
            setOpponentPhotoSize();
            scoreUserTextView.setText("" + stateGameMain.getInteger("score_score_user"));
            scoreOpponentTextView.setText("" + stateGameMain.getInteger("score_score_android"));
            scopeUserTextView.setText("" + stateGameMain.getInteger("scope_utente"));
            scopeOpponentTextView.setText("" + stateGameMain.getInteger("scope_avversario"));
            onLayoutChanged(true);
            updateScopeAndTurnView();
            if (mainActivity != null) {
                mainActivity.refreshTimerOverlays();
            }
            // The resume toast is shown for a saved hand, not at the start of a multiplayer match,
            // and only while the activity is in front.
            if (!stateGameMain.isFreshDeck() && !stateGameMain.getBoolean("inizio_partita_multiplayer")) {
                if (mainActivity == null || mainActivity.isInForeground()) {
                    if (savedGameToast == null) {
                        savedGameToast = Toast.makeText(getActivity(), "Continua partita salvata!", Toast.LENGTH_SHORT);
                        savedGameToast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    savedGameToast.show();
                }
            }
            // A fresh deck starts dealing through nextCardToPlay; a resumed game clears the flag
            // and leaves the next step to the activity.
            if (stateGameMain.isFreshDeck()) {
                nextCardToPlay();
                return;
            }
            interactionEnabled = false;
            if (mainActivity != null) {
                mainActivity.nextCard(false, true);
            }
            return;
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment disposizioneCarteSulTavoloDaGioco");
        }
    }

    /**
     * Deals the card that cardsToDeal points at and counts down; animateCardFromDeck calls back
     * here as each card lands, so the whole deal runs as one chain. In the first hand, values
     * 10..7 fill table slots 0..3, 6..4 go to the non-dealer's cells 0..2, and 3..1 go to the
     * dealer's cells 0..2. Later hands start at 6 and skip the table.
     */
    public final synchronized void dealNextCard(int dealer, int turn) {
        try {
            int remaining = cardsToDeal;
            // At 0 the deal is over: the activity checks the first play and moves on. With no
            // activity, the guard below returns with the flag cleared.
            if (remaining == 0) {
                if (mainActivity != null) {
                    interactionEnabled = false;
                    mainActivity.checkFirstCardPlay();
                    mainActivity.nextCard(false, true);
                    return;
                }
            }
            // A count out of range stops the deal: 0 or below, more than 10 in hand 1, or more
            // than 6 in hands 2..6.
            if (remaining <= 0 || turn == 1 && remaining > 10 || turn > 1 && turn < 7 && remaining > 6) {
                interactionEnabled = false;
                return;
            }
            // With five cards left, hand 1 announces who plays first and hand 6 warns that it is
            // the last hand. With giocatore_mazziere 1 the first player is the opponent: the
            // trimmed team name in a started multiplayer game when it is not blank, otherwise
            // "allo sfidante". With any other dealer the toast says "a te".
            if (remaining == 5 && (turn == 1 || turn == 6)) {
                String text = turn != 1 ? "Ultima mano!"
                        : "Tocca "
                        + (stateGame.getInteger("giocatore_mazziere").intValue() == 1
                        ? StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer").booleanValue()
                        && GoogleGameManager.getInstance().getTeamName() != null
                        && !GoogleGameManager.getInstance().getTeamName().trim().equals("")
                        ? "a " + GoogleGameManager.getInstance().getTeamName().trim() : "allo sfidante" : "a te")
                        + "!";
                // The toast is built only while the activity is in front or absent, so turnToast
                // keeps the previous toast otherwise.
                if (mainActivity == null || mainActivity.isInForeground()) {
                    (turnToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT)).show();
                }
            }
            interactionEnabled = true;
            int current = cardsToDeal;
            // Example: dealer 1, turn 2, cardsToDeal 6 picks carteGiocatoreTop[1][0]; at 3 it
            // picks carteGiocatoreBottom[1][0]. In hand 1, cardsToDeal 9 picks carteSulTavolo[1].
            switch (current) {
                case 4:
                case 5:
                case 6:
                    animateCardFromDeck(dealer, turn, dealer == 1 ? carteGiocatoreTop[turn - 1][6 - current]
                            : carteGiocatoreBottom[turn - 1][6 - current]);
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    animateCardFromDeck(dealer, turn, carteSulTavolo[10 - current]);
                    break;
                default:
                    animateCardFromDeck(dealer, turn, dealer == 1 ? carteGiocatoreBottom[turn - 1][3 - current]
                            : carteGiocatoreTop[turn - 1][3 - current]);
                    break;
            }
            // Decremented after the animation has started but before it ends, so the callback's
            // call sees the next value; showGameInfo receives the count left.
            int left = --cardsToDeal;
            if (mainActivity != null) {
                mainActivity.showGameInfo(left, false);
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment distribuisciCarteDalMazzo");
        }
    }

    /**
     * Stops the three play timers and the turn timer and dismisses both dialogs; onDestroyView
     * calls it. It clears the flag, so taps are accepted afterwards.
     */
    public void cancelTimers() {
        try {
            interactionEnabled = false;
            if (playDelayTimer != null) {
                playDelayTimer.cancel();
            }
            if (secondTimer != null) {
                secondTimer.cancel();
            }
            if (thirdTimer != null) {
                thirdTimer.cancel();
            }
            if (turnTimer != null) {
                turnTimer.cancel();
            }
            if (preseDialog != null) {
                preseDialog.dismiss();
            }
            if (mattaDialog != null) {
                mattaDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a card by seed code and symbol 1..10; any other symbol or seed code gives null.
     * Example: seed 99 with symbol 7 returns coppeCardViews[6], the view used as the matta
     * throughout.
     */
    public CardView getCardView(byte seed, byte symbol) {
        if (symbol >= 1 && symbol <= 10) {
            try {
                switch (seed) {
                    case 115:
                        return spadeCardViews[symbol - 1];
                    case 98:
                        return bastoniCardViews[symbol - 1];
                    case 99:
                        return coppeCardViews[symbol - 1];
                    case 100:
                        return denariCardViews[symbol - 1];
                    default:
                        return null;
                }
            } catch (Exception e) {
                Log.e("Cirulla", "Exception BoardGameFragment getCardView");
            }
        }
        return null;
    }

    /**
     * onClick returns early while this reports true.
     */
    public boolean isInteractionEnabled() {
        return interactionEnabled;
    }

    public final synchronized void onAnimatingChanged(boolean animateState) {}

    /**
     * Moves the game on after a completed move. If cards are pending, a new deal starts for hand
     * turnNumber + 1 with that many cards. Otherwise, at the trigger points below, the last bottom
     * card may be played automatically; failing that, the activity picks the next step through
     * nextCard.
     */
    public final synchronized void nextCardToPlay() {
        try {
            interactionEnabled = false;
            updateScopeAndTurnView();
            // cardsToDeal is set before dealNextCard reads it, so the new deal starts from the
            // full count.
            if (stateGame.getCardsToPlayCount() != 0) {
                cardsToDeal = stateGame.getCardsToPlayCount();
                dealNextCard(stateGame.getInteger("giocatore_mazziere"), stateGame.getTurnNumber() + 1);
            } else {
                // The auto-play check applies only at progressivo_carta 35 with dealer 1, or 34
                // with dealer 0.
                int mazziere = stateGame.getInteger("giocatore_mazziere");
                CardView singleCardView = null;
                // last card of the hand: play it automatically when it is the only one left
                if (mazziere == 1 && stateGame.getInteger("progressivo_carta").intValue() == 35
                        || stateGame.getInteger("giocatore_mazziere").intValue() == 0
                        && stateGame.getInteger("progressivo_carta").intValue() == 34) {
                    if (carteGiocatoreBottom != null && carteGiocatoreBottom.length == 6) {
                        CardView lastCardView = null;
                        byte count = 0;
                        for (byte i = 0; i < 3; i++) {
                            if (carteGiocatoreBottom[stateGame.getTurnNumber() - 1][i] != null) {
                                count++;
                                lastCardView = carteGiocatoreBottom[stateGame.getTurnNumber() - 1][i];
                            }
                        }
                        // The automatic play happens only outside isMultiplayer and only when
                        // exactly one card remains in the current turn's bottom row. With two or
                        // more cards the user must choose.
                        if (!StateGameManager.getInstance().isMultiplayer() && count == 1) {
                            singleCardView = lastCardView;
                        }
                    }
                }
                // onClick accepts this synthetic tap because the flag was cleared at the top of
                // this method.
                if (singleCardView != null) {
                    onClick(singleCardView);
                } else {
                    interactionEnabled = false;
                    if (mainActivity != null) {
                        mainActivity.nextCard(false, true);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment nextCardToPlay");
        }
    }

    /**
     * Turns clickability of the current hand row on or off, with the row index computed as in
     * animateBottomPreSelection. Rows outside 1..6 are ignored.
     */
    public final void setClickableCardViewsBottomPlayer(boolean clickableState) {
        try {
            int cardsToPlayCount = stateGame.getTurnNumber() + (stateGame.getCardsToPlayCount() != 0 ? 1 : 0);
            if (carteGiocatoreBottom != null && cardsToPlayCount > 0 && carteGiocatoreBottom.length == 6
                    && cardsToPlayCount <= 6) {
                for (byte i = 0; i < carteGiocatoreBottom[cardsToPlayCount - 1].length; i++) {
                    View cardView = carteGiocatoreBottom[cardsToPlayCount - 1][i];
                    if (cardView != null) {
                        cardView.setClickable(clickableState);
                    }
                }
                // Turning the row on in a started multiplayer game also starts the fifteen-second
                // turnTimer.
                if (StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer")
                        && clickableState) {
                    if (turnTimer != null) {
                        turnTimer.start();
                        return;
                    }
                }
                return;
            }
            return;
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment setClickableCardViewsBottomPlayer");
        }
    }

    /**
     * The opponent level badge shows only for a positive level in a started multiplayer game;
     * otherwise it is removed from the layout with GONE.
     */
    public synchronized void setOpponentLevelView(int level) {
        try {
            AppLog.log("BoardGameFragment setLivelloOpponentProfileView livello: " + level);
            if (level > 0 && StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer")) {
                if (livelloOpponentFrameLayout != null) {
                    livelloOpponentFrameLayout.setVisibility(View.VISIBLE);
                }
                if (livelloOpponentTextView != null) {
                    livelloOpponentTextView.setText("" + level);
                }
            } else {
                if (livelloOpponentFrameLayout != null) {
                    livelloOpponentFrameLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment setLivelloOpponentProfileView");
        }
    }

    /**
     * The user level badge needs a positive stored level and a signed-in player; otherwise it is
     * removed from the layout with GONE.
     */
    public synchronized void setUserLevelView() {
        try {
            AppLog.log("BoardGameFragment setLivelloUserProfileView");
            if (AppPreferences.getInstance().getLevel() > 0 && GoogleGameManager.getInstance().isSignedIn()) {
                livelloUserFrameLayout.setVisibility(View.VISIBLE);
                livelloUserFrameLayout.setVisibility(View.VISIBLE);
                if (livelloUserTextView != null) {
                    livelloUserTextView.setText("" + AppPreferences.getInstance().getLevel());
                }
            } else {
                livelloUserFrameLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment setLivelloUserProfileView");
        }
    }

    /**
     * A null or blank name gives an empty label; any other name is shown untrimmed with a trailing
     * space.
     */
    public synchronized void setOpponentNameView(String nomeCompleto) {
        try {
            AppLog.log("BoardGameFragment setNameOpponentProfileView name: " + nomeCompleto);
            if (nomeOpponentTextView != null) {
                nomeOpponentTextView.setText(nomeCompleto != null && !nomeCompleto.trim().equals("")
                        ? nomeCompleto + " " : "");
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment setNameOpponentProfileView");
        }
    }

    /**
     * Same rule as the opponent label: empty for null or blank, otherwise the name plus a trailing
     * space.
     */
    public synchronized void setUserNameView(String nomeCompleto) {
        try {
            AppLog.log("BoardGameFragment setNameUserProfileView name: " + nomeCompleto);
            if (nomeUserTextView != null) {
                nomeUserTextView.setText(nomeCompleto != null && !nomeCompleto.trim().equals("")
                        ? nomeCompleto + " " : "");
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment setNameUserProfileView");
        }
    }

    /**
     * Makes the opponent photo visible and, on the next layout pass, sizes it to a square of
     * photoSize.
     */
    public synchronized void setOpponentPhotoSize() {
        try {
            opponentPhotoView.setVisibility(View.VISIBLE);
            ViewTreeObserver vto = opponentPhotoView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        opponentPhotoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        ((LinearLayout.LayoutParams) opponentPhotoView.getLayoutParams()).width = BitmapScaler.photoSize;
                        ((LinearLayout.LayoutParams) opponentPhotoView.getLayoutParams()).height = BitmapScaler.photoSize;
                        opponentPhotoView.requestLayout();
                    }
                });
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment setPhotoOpponentProfileViewUri");
        }
    }

    /**
     * The host activity must implement GameEventListener; the cast throws ClassCastException on
     * attach otherwise.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (GameEventListener) activity;
    }

    /**
     * A bitmap shows the photo with a 5 px left margin; null hides the view but keeps its space
     * (INVISIBLE).
     */
    public synchronized void setUserPhotoBitmap(Bitmap userPhotoBitmap) {
        try {
            if (userPhotoBitmap != null && userPhotoView != null) {
                userPhotoView.setImageBitmap(userPhotoBitmap);
                ((LinearLayout.LayoutParams) userPhotoView.getLayoutParams()).leftMargin = 5;
                userPhotoView.requestLayout();
                userPhotoView.setVisibility(View.VISIBLE);
                return;
            }
            if (userPhotoView != null) {
                userPhotoView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment setPhotoUserProfileViewBitmap");
        }
    }

    /**
     * Loads the photo from the uri through Play services' ImageManager and, on the next layout
     * pass, sizes it to a square of photoSize; a null uri removes the view from the layout (GONE).
     */
    public synchronized void setUserPhotoUri(Uri userPhotoUri) {
        try {
            if (userPhotoUri != null) {
                ImageManager.create(getContext()).loadImage(userPhotoView, userPhotoUri);
                userPhotoView.setVisibility(View.VISIBLE);
                ViewTreeObserver vto = userPhotoView.getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            userPhotoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            ((LinearLayout.LayoutParams) userPhotoView.getLayoutParams()).width = BitmapScaler.photoSize;
                            ((LinearLayout.LayoutParams) userPhotoView.getLayoutParams()).height = BitmapScaler.photoSize;
                            userPhotoView.requestLayout();
                        }
                    });
                }
            } else {
                userPhotoView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment setPhotoUserProfileViewUri");
        }
    }

    /**
     * Updates the scope counters and the marker of the player in turn.
     */
    public synchronized void updateScopeAndTurnView() {
        try {
            scopeUserTextView.setText("" + stateGame.getInteger("scope_utente"));
            scopeOpponentTextView.setText("" + stateGame.getInteger("scope_avversario"));
            // From progressivo_carta 30 on both markers turn grey, before that light yellow.
            if (StateGameManager.getInstance().getStateGame().getInteger("progressivo_carta").intValue() >= 30) {
                segnalatoreGiocatoreTop.setBackgroundResource(R.color.color_grigio);
                segnalatoreGiocatoreBottom.setBackgroundResource(R.color.color_grigio);
            } else {
                segnalatoreGiocatoreTop.setBackgroundResource(R.color.color_giallo_chiaro);
                segnalatoreGiocatoreBottom.setBackgroundResource(R.color.color_giallo_chiaro);
            }
            // Only the marker of giocatore_di_turno shows: 1 lights the bottom one, any other
            // value the top one.
            if (stateGame.getInteger("giocatore_di_turno").intValue() == 1) {
                segnalatoreGiocatoreTop.setVisibility(View.INVISIBLE);
                segnalatoreGiocatoreBottom.setVisibility(View.VISIBLE);
            } else {
                segnalatoreGiocatoreBottom.setVisibility(View.INVISIBLE);
                segnalatoreGiocatoreTop.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment setTurnoDiGiocoPhotoUserProfileView");
        }
    }

    public void onLayoutChanged(boolean changed) {}

    /**
     * The dialog is created on first use and reused; once shown, the flag is set so onClick
     * ignores board taps while it is open.
     */
    public final void showPreseDialog(MainActivity.CardViewToPlay cardViewToPlay) {
        try {
            if (preseDialog == null) {
                preseDialog = new PreseDialog(getActivity(), mainActivity, deckType);
            }
            preseDialog.showWithCards(cardViewToPlay.getCardPlayed(), cardViewToPlay.getTableCardViewList());
            interactionEnabled = false;
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment showPreseDialogList");
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}

    /**
     * Offers the first valore_matta matta views as choices, with the seventh as the card being
     * valued. Example: valore_matta 3 lists symbols 1, 2 and 3. Values up to 7 stay within the
     * seven-element array.
     */
    public final void showValoreMattaDialog(MainActivity.CardViewToPlay cardViewToPlay) {
        try {
            if (mattaDialog == null) {
                mattaDialog = new ValoreMattaDialog(getActivity(), this, deckType);
            }
            List cardViewList = new ArrayList<>();
            for (byte i = 0; i < stateGame.getInteger("valore_matta").byteValue(); i++) {
                cardViewList.add(mattaCardViews[i]);
            }
            mattaDialog.showCards(mattaCardViews[6], cardViewList, cardViewToPlay);
            interactionEnabled = false;
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment showValoreMattaDialogList");
        }
    }

    public final void onBoardUpdated(byte player, boolean isOpponentLastCard) {}

    /**
     * Builds the board. It finds the layout's views, wires their click and one-shot layout
     * listeners, creates the placeholders, the deck image and forty card views as children of
     * boardGameLayout, builds the turn timer, and ends with layoutCardsOnTable. An exception
     * midway is logged and the partly built root view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("BoardGameFragment onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_board_game, container, false);
        try {
            // Six hands of three for each player and four table slots, new for each view creation.
            carteGiocatoreTop = new CardView[6][3];
            carteGiocatoreBottom = new CardView[6][3];
            carteSulTavolo = new CardView[4];
            (bonusToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT)).setGravity(Gravity.CENTER, 0, 0);
            (scopaImageView = (ImageView) rootView.findViewById(R.id.scopaImageView)).setVisibility(View.INVISIBLE);
            segnalatoreGiocatoreBottom = rootView.findViewById(R.id.segnalatoreGiocatoreBottom);
            segnalatoreGiocatoreTop = rootView.findViewById(R.id.segnalatoreGiocatoreTop);
            nomeUserTextView = (CustomTextView) rootView.findViewById(R.id.nameUserTextView);
            nomeOpponentTextView = (CustomTextView) rootView.findViewById(R.id.nameOpponentTextView);
            (userInfoLayout = (LinearLayout) rootView.findViewById(R.id.infoUserBoardGameLinearLayout))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the user panel asks the activity for popup 57, the opponent panel
                    // for popup 56.
                    if (mainActivity != null) {
                        mainActivity.showPopup(57);
                    }
                }
            });
            (opponentInfoLayout = (LinearLayout) rootView.findViewById(R.id.infoOpponentBoardGameLinearLayout))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mainActivity != null) {
                        mainActivity.showPopup(56);
                    }
                }
            });
            countdownBottomTextView = (CustomTextView) rootView.findViewById(R.id.countdownGiocatoreBottomTextView);
            countdownTopTextView = (CustomTextView) rootView.findViewById(R.id.countdownGiocatoreTopTextView);
            userPhotoView = (ImageView) rootView.findViewById(R.id.photoUserProfileViewBoardGame);
            opponentPhotoView = (ImageView) rootView.findViewById(R.id.photoOpponentProfileViewBoardGame);
            autoPlayLayout = (LinearLayout) rootView.findViewById(R.id.timerGiocoCartaAutomaticaLinearLayout);
            autoPlayTextView = (CustomTextView) rootView.findViewById(R.id.timerGiocoCartaAutomaticaTextView);
            // The scopa image is centred across the board at the first table slot's height once
            // its size is known.
            ViewTreeObserver vto = scopaImageView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        scopaImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        ((RelativeLayout.LayoutParams) scopaImageView.getLayoutParams()).leftMargin =
                                (BitmapScaler.boardWidth - scopaImageView.getWidth()) / 2;
                        ((RelativeLayout.LayoutParams) scopaImageView.getLayoutParams()).topMargin =
                                cardPile.slotY((byte) 0);
                        scopaImageView.requestLayout();
                    }
                });
            }
            (infoPartitaButton = (CustomButton) rootView.findViewById(R.id.infoPartitaIncorsoCustomButton))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The info button sends event 43 to the listener.
                        if (listener != null) {
                            listener.onGameEvent(43);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The score, info panel, marker, countdown and info button are placed by the same
            // rules as in setDeckType, on the first layout pass.
            ViewTreeObserver scoreUserVto = (scoreUserLayout = (LinearLayout) rootView
                    .findViewById(R.id.scoreUserBoardGameLinearLayout)).getViewTreeObserver();
            if (scoreUserVto.isAlive()) {
                scoreUserVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        scoreUserLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        ((RelativeLayout.LayoutParams) scoreUserLayout.getLayoutParams()).leftMargin =
                                Math.round((BitmapScaler.userScoreWidth - scoreUserLayout.getWidth()) / 2.0F);
                        ((RelativeLayout.LayoutParams) scoreUserLayout.getLayoutParams()).topMargin =
                                BitmapScaler.userScoreTop;
                        scoreUserLayout.requestLayout();
                        if (userPhotoView != null && userInfoLayout != null) {
                            ((RelativeLayout.LayoutParams) userInfoLayout.getLayoutParams()).topMargin =
                                    BitmapScaler.userScoreTop + 5 + scoreUserLayout.getHeight();
                            userInfoLayout.requestLayout();
                            ((RelativeLayout.LayoutParams) segnalatoreGiocatoreBottom.getLayoutParams()).width =
                                    BitmapScaler.getX(2, 2) - BitmapScaler.getX(2, 0) + BitmapScaler.userCardWidth;
                            ((RelativeLayout.LayoutParams) segnalatoreGiocatoreBottom.getLayoutParams()).leftMargin =
                                    BitmapScaler.getX(2, 0);
                            // Marker height is computed as in setDeckType, including the fallback
                            // to the middle of the gap.
                            int topSegnalatore = BitmapScaler.getY(1, 6) + BitmapScaler.cardHeight;
                            int topSegnalatore2 = BitmapScaler.getY(2, 0) - BitmapScaler.spacing * 2;
                            if (topSegnalatore > topSegnalatore2) {
                                topSegnalatore2 = (BitmapScaler.getY(2, 0) - topSegnalatore) / 2 + topSegnalatore;
                            }
                            ((RelativeLayout.LayoutParams) segnalatoreGiocatoreBottom.getLayoutParams()).topMargin =
                                    topSegnalatore2;
                            segnalatoreGiocatoreBottom.requestLayout();
                            ((RelativeLayout.LayoutParams) countdownBottomTextView.getLayoutParams()).leftMargin =
                                    BitmapScaler.getX(2, 2) + BitmapScaler.userCardWidth + BitmapScaler.spacing;
                            ((RelativeLayout.LayoutParams) countdownBottomTextView.getLayoutParams()).topMargin =
                                    BitmapScaler.getY(2, 0) - BitmapScaler.spacing * 2;
                            countdownBottomTextView.requestLayout();
                            ViewTreeObserver buttonVto = infoPartitaButton.getViewTreeObserver();
                            if (buttonVto.isAlive()) {
                                int top = topSegnalatore2;
                                buttonVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        try {
                                            infoPartitaButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                            ((RelativeLayout.LayoutParams) infoPartitaButton.getLayoutParams()).leftMargin = 5;
                                            ((RelativeLayout.LayoutParams) infoPartitaButton.getLayoutParams()).topMargin =
                                                    top - infoPartitaButton.getHeight();
                                            infoPartitaButton.requestLayout();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
            // The opponent score block follows the same placement as in setDeckType.
            ViewTreeObserver scoreOpponentVto = (scoreOpponentLayout = (LinearLayout) rootView
                    .findViewById(R.id.scoreAndroidBoardGameLinearLayout)).getViewTreeObserver();
            if (scoreOpponentVto.isAlive()) {
                scoreOpponentVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        scoreOpponentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        ((RelativeLayout.LayoutParams) scoreOpponentLayout.getLayoutParams()).leftMargin =
                                Math.round((BitmapScaler.opponentScoreWidth - scoreOpponentLayout.getWidth()) / 2.0F);
                        ((RelativeLayout.LayoutParams) scoreOpponentLayout.getLayoutParams()).topMargin = 5;
                        scoreOpponentLayout.requestLayout();
                        if (opponentPhotoView != null && opponentInfoLayout != null) {
                            ((RelativeLayout.LayoutParams) opponentInfoLayout.getLayoutParams()).topMargin =
                                    scoreOpponentLayout.getHeight() + 10;
                            opponentPhotoView.requestLayout();
                            opponentInfoLayout.requestLayout();
                            ((RelativeLayout.LayoutParams) segnalatoreGiocatoreTop.getLayoutParams()).width =
                                    BitmapScaler.getX(3, 2) - BitmapScaler.getX(3, 0) + BitmapScaler.opponentCardWidth;
                            ((RelativeLayout.LayoutParams) segnalatoreGiocatoreTop.getLayoutParams()).leftMargin =
                                    BitmapScaler.getX(3, 0);
                            ((RelativeLayout.LayoutParams) segnalatoreGiocatoreTop.getLayoutParams()).topMargin =
                                    BitmapScaler.getY(3, 0) + BitmapScaler.opponentCardHeight + BitmapScaler.spacing;
                            segnalatoreGiocatoreTop.requestLayout();
                            ((RelativeLayout.LayoutParams) countdownTopTextView.getLayoutParams()).leftMargin =
                                    BitmapScaler.getX(3, 2) + BitmapScaler.opponentCardWidth + BitmapScaler.spacing;
                            ((RelativeLayout.LayoutParams) countdownTopTextView.getLayoutParams()).topMargin =
                                    BitmapScaler.getY(3, 0) + BitmapScaler.opponentCardHeight + BitmapScaler.spacing;
                            countdownTopTextView.requestLayout();
                        }
                    }
                });
            }
            // scopeOpponentLayout must be found before the user scope listener runs, since that
            // listener chains a listener on it.
            scopeOpponentLayout = (LinearLayout) rootView.findViewById(R.id.scopeAndroidBoardGameLinearLayout);
            ViewTreeObserver scopeUserVto = (scopeUserLayout = (LinearLayout) rootView
                    .findViewById(R.id.scopeUserBoardGameLinearLayout)).getViewTreeObserver();
            if (scopeUserVto.isAlive()) {
                scopeUserVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        scopeUserLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        ((RelativeLayout.LayoutParams) scopeUserLayout.getLayoutParams()).leftMargin =
                                BitmapScaler.boardWidth
                                - Math.round((BitmapScaler.userScoreWidth - scopeUserLayout.getWidth()) / 2.0F)
                                - scopeUserLayout.getWidth();
                        ((RelativeLayout.LayoutParams) scopeUserLayout.getLayoutParams()).topMargin =
                                BitmapScaler.userScoreTop;
                        scopeUserLayout.requestLayout();
                        ViewTreeObserver opponentVto = scopeOpponentLayout.getViewTreeObserver();
                        if (opponentVto.isAlive()) {
                            opponentVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    scopeOpponentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    ((RelativeLayout.LayoutParams) scopeOpponentLayout.getLayoutParams()).leftMargin =
                                            BitmapScaler.boardWidth
                                            - Math.round((BitmapScaler.userScoreWidth - scopeUserLayout.getWidth()) / 2.0F)
                                            - scopeUserLayout.getWidth();
                                    ((RelativeLayout.LayoutParams) scopeOpponentLayout.getLayoutParams()).topMargin =
                                            BitmapScaler.getY(7, 0) + BitmapScaler.cardHeight
                                            - scopeOpponentLayout.getHeight();
                                    scopeOpponentLayout.requestLayout();
                                }
                            });
                        }
                    }
                });
            }
            ViewTreeObserver userPhotoVto = userPhotoView.getViewTreeObserver();
            if (userPhotoVto.isAlive()) {
                userPhotoVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        userPhotoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
            ViewTreeObserver opponentPhotoVto = opponentPhotoView.getViewTreeObserver();
            if (opponentPhotoVto.isAlive()) {
                opponentPhotoVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        opponentPhotoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
            // Assigned after the listeners above are registered; they read it only when they run,
            // after onCreateView has returned.
            mainActivity = (MainActivity) getActivity();
            scoreUserTextView = (TextView) rootView.findViewById(R.id.scoreUserBoardGameTextView);
            scoreOpponentTextView = (TextView) rootView.findViewById(R.id.scoreAndroidBoardGameTextView);
            scopeUserTextView = (TextView) rootView.findViewById(R.id.scopeUserBoardGameTextView);
            scopeOpponentTextView = (TextView) rootView.findViewById(R.id.scopeAndroidBoardGameTextView);
            livelloOpponentFrameLayout = (FrameLayout) rootView.findViewById(R.id.livelloOpponentBoardGameFrameLayout);
            livelloOpponentTextView = (TextView) rootView.findViewById(R.id.livelloOpponentBoardGameTextView);
            livelloUserFrameLayout = (FrameLayout) rootView.findViewById(R.id.livelloUserBoardGameFrameLayout);
            livelloUserTextView = (TextView) rootView.findViewById(R.id.livelloUserBoardGameTextView);
            // The deck key comes from the fragment arguments under TIPO_MAZZO_DI_CARTE, so the
            // fragment must be created with arguments; without them the exception skips the rest
            // of the build.
            deckType = getArguments().getString("TIPO_MAZZO_DI_CARTE");
            boardGameLayout = (RelativeLayout) rootView.findViewById(R.id.boardGameRelativeLayout);
            // Placeholders, deck and cards are created with the application context and added to
            // the board in this order; later children draw above earlier ones, which is why moves
            // call bringChildToFront.
            opponentPlaceholders = new ImageView[3];
            for (byte i = 0; i < opponentPlaceholders.length; i++) {
                opponentPlaceholders[i] = new ImageView(getActivity().getApplicationContext());
                opponentPlaceholders[i].setImageBitmap(CardBitmaps.cardBack);
                boardGameLayout.addView(opponentPlaceholders[i]);
                ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(opponentPlaceholders[i], "X",
                        new float[]{BitmapScaler.getX(3, i)});
                ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(opponentPlaceholders[i], "Y",
                        new float[]{BitmapScaler.getY(3, i)});
                AnimatorSet animationSet = new AnimatorSet();
                animationSet.setDuration(0L);
                animationSet.playTogether(objectAnimatorX, objectAnimatorY);
                animationSet.start();
                ViewTreeObserver placeholderVto = opponentPlaceholders[i].getViewTreeObserver();
                if (placeholderVto.isAlive()) {
                    // Copy of the loop index, so each anonymous listener captures its own
                    // effectively final value.
                    byte cardIndex = i;
                    placeholderVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            opponentPlaceholders[cardIndex].getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            ((RelativeLayout.LayoutParams) opponentPlaceholders[cardIndex].getLayoutParams()).width =
                                    CardBitmaps.cardBack.getWidth();
                            ((RelativeLayout.LayoutParams) opponentPlaceholders[cardIndex].getLayoutParams()).height =
                                    CardBitmaps.cardBack.getHeight();
                            opponentPlaceholders[cardIndex].requestLayout();
                        }
                    });
                }
                opponentPlaceholders[i].setVisibility(View.INVISIBLE);
            }
            userPlaceholders = new ImageView[3];
            for (byte i = 0; i < userPlaceholders.length; i++) {
                userPlaceholders[i] = new ImageView(getActivity().getApplicationContext());
                userPlaceholders[i].setImageBitmap(CardBitmaps.cardBack);
                boardGameLayout.addView(userPlaceholders[i]);
                ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(userPlaceholders[i], "X",
                        new float[]{BitmapScaler.getX(7, i)});
                ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(userPlaceholders[i], "Y",
                        new float[]{BitmapScaler.getY(7, i)});
                AnimatorSet animationSet = new AnimatorSet();
                animationSet.setDuration(0L);
                animationSet.playTogether(objectAnimatorX, objectAnimatorY);
                animationSet.start();
                ViewTreeObserver placeholderVto = userPlaceholders[i].getViewTreeObserver();
                if (placeholderVto.isAlive()) {
                    byte cardIndex = i;
                    placeholderVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            userPlaceholders[cardIndex].getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            ((RelativeLayout.LayoutParams) userPlaceholders[cardIndex].getLayoutParams()).width =
                                    CardBitmaps.cardBack.getWidth();
                            ((RelativeLayout.LayoutParams) userPlaceholders[cardIndex].getLayoutParams()).height =
                                    CardBitmaps.cardBack.getHeight();
                            userPlaceholders[cardIndex].requestLayout();
                        }
                    });
                }
                userPlaceholders[i].setVisibility(View.INVISIBLE);
            }
            tablePlaceholders = new ImageView[3];
            for (byte i = 0; i < tablePlaceholders.length; i++) {
                tablePlaceholders[i] = new ImageView(getActivity().getApplicationContext());
                tablePlaceholders[i].setImageBitmap(CardBitmaps.cardBack);
                boardGameLayout.addView(tablePlaceholders[i]);
                ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(tablePlaceholders[i], "X",
                        new float[]{BitmapScaler.getX(2, i)});
                ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(tablePlaceholders[i], "Y",
                        new float[]{BitmapScaler.getY(2, i)});
                AnimatorSet animationSet = new AnimatorSet();
                animationSet.setDuration(0L);
                animationSet.playTogether(objectAnimatorX, objectAnimatorY);
                animationSet.start();
                ViewTreeObserver placeholderVto = tablePlaceholders[i].getViewTreeObserver();
                if (placeholderVto.isAlive()) {
                    byte cardIndex = i;
                    placeholderVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            tablePlaceholders[cardIndex].getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            ((RelativeLayout.LayoutParams) tablePlaceholders[cardIndex].getLayoutParams()).width =
                                    CardBitmaps.cardBack.getWidth();
                            ((RelativeLayout.LayoutParams) tablePlaceholders[cardIndex].getLayoutParams()).height =
                                    CardBitmaps.cardBack.getHeight();
                            tablePlaceholders[cardIndex].requestLayout();
                        }
                    });
                }
                tablePlaceholders[i].setVisibility(View.INVISIBLE);
            }
            (deckImageView = new ImageView(getActivity().getApplicationContext())).setImageBitmap(CardBitmaps.cardBack);
            boardGameLayout.addView(deckImageView);
            // The deck starts parked at boardWidth + deckOffset, deckTop; layoutCardsOnTable later
            // resets its translation and places it by margins.
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(deckImageView, "X",
                    new float[]{BitmapScaler.boardWidth + BitmapScaler.deckOffset});
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(deckImageView, "Y",
                    new float[]{BitmapScaler.deckTop});
            AnimatorSet animationSet = new AnimatorSet();
            animationSet.setDuration(0L);
            animationSet.playTogether(objectAnimatorX, objectAnimatorY);
            animationSet.start();
            ViewTreeObserver deckVto = deckImageView.getViewTreeObserver();
            if (deckVto.isAlive()) {
                deckVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        deckImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        ((RelativeLayout.LayoutParams) deckImageView.getLayoutParams()).width =
                                CardBitmaps.cardBack.getWidth();
                        ((RelativeLayout.LayoutParams) deckImageView.getLayoutParams()).height =
                                CardBitmaps.cardBack.getHeight();
                        deckImageView.requestLayout();
                    }
                });
            }
            // For each symbol 1..10, one view per seed code is created hidden and resized to its
            // bitmap after its first layout.
            for (byte j = 0; j < 10; j++) {
                // Copy of the loop index for the listeners below, as with the placeholders.
                byte i = j;
                byte symbol = (byte) (j + 1);
                Bitmap denariFrontCard = CardBitmaps.getCardBitmap((byte) 100, symbol, deckType);
                denariCardViews[j] = new CardView(getActivity().getApplicationContext(), (byte) 100, symbol, denariFrontCard);
                boardGameLayout.addView(denariCardViews[j]);
                denariCardViews[j].setVisibility(View.INVISIBLE);
                ViewTreeObserver denariVto = denariCardViews[j].getViewTreeObserver();
                if (denariVto.isAlive()) {
                    denariVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            denariCardViews[i].getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            ((RelativeLayout.LayoutParams) denariCardViews[i].getLayoutParams()).width =
                                    denariFrontCard.getWidth();
                            ((RelativeLayout.LayoutParams) denariCardViews[i].getLayoutParams()).height =
                                    denariFrontCard.getHeight();
                            denariCardViews[i].requestLayout();
                        }
                    });
                }
                Bitmap coppeFrontCard = CardBitmaps.getCardBitmap((byte) 99, symbol, deckType);
                coppeCardViews[j] = new CardView(getActivity().getApplicationContext(), (byte) 99, symbol, coppeFrontCard);
                boardGameLayout.addView(coppeCardViews[j]);
                coppeCardViews[j].setVisibility(View.INVISIBLE);
                ViewTreeObserver coppeVto = coppeCardViews[j].getViewTreeObserver();
                if (coppeVto.isAlive()) {
                    coppeVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            coppeCardViews[i].getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            ((RelativeLayout.LayoutParams) coppeCardViews[i].getLayoutParams()).width =
                                    coppeFrontCard.getWidth();
                            ((RelativeLayout.LayoutParams) coppeCardViews[i].getLayoutParams()).height =
                                    coppeFrontCard.getHeight();
                            coppeCardViews[i].requestLayout();
                        }
                    });
                }
                Bitmap bastoniFrontCard = CardBitmaps.getCardBitmap((byte) 98, symbol, deckType);
                bastoniCardViews[j] = new CardView(getActivity().getApplicationContext(), (byte) 98, symbol, bastoniFrontCard);
                boardGameLayout.addView(bastoniCardViews[j]);
                bastoniCardViews[j].setVisibility(View.INVISIBLE);
                ViewTreeObserver bastoniVto = bastoniCardViews[j].getViewTreeObserver();
                if (bastoniVto.isAlive()) {
                    bastoniVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            bastoniCardViews[i].getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            ((RelativeLayout.LayoutParams) bastoniCardViews[i].getLayoutParams()).width =
                                    bastoniFrontCard.getWidth();
                            ((RelativeLayout.LayoutParams) bastoniCardViews[i].getLayoutParams()).height =
                                    bastoniFrontCard.getHeight();
                            bastoniCardViews[i].requestLayout();
                        }
                    });
                }
                Bitmap spadeFrontCard = CardBitmaps.getCardBitmap((byte) 115, symbol, deckType);
                spadeCardViews[j] = new CardView(getActivity().getApplicationContext(), (byte) 115, symbol, spadeFrontCard);
                boardGameLayout.addView(spadeCardViews[j]);
                spadeCardViews[j].setVisibility(View.INVISIBLE);
                ViewTreeObserver spadeVto = spadeCardViews[j].getViewTreeObserver();
                if (spadeVto.isAlive()) {
                    spadeVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            spadeCardViews[i].getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            ((RelativeLayout.LayoutParams) spadeCardViews[i].getLayoutParams()).width =
                                    spadeFrontCard.getWidth();
                            ((RelativeLayout.LayoutParams) spadeCardViews[i].getLayoutParams()).height =
                                    spadeFrontCard.getHeight();
                            spadeCardViews[i].requestLayout();
                        }
                    });
                }
            }
            // The matta views are built but not added to the board; only the value dialog shows
            // them.
            for (byte i = 0; i < 7; i++) {
                mattaCardViews[i] = new CardView(getActivity().getApplicationContext(), (byte) 99, (byte) (i + 1),
                        CardBitmaps.getCardBitmap((byte) 99, (byte) (i + 1), deckType));
            }
            // Loaded once here and reused by animateScopa whenever animators are off.
            scopaUnoAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.scopa_uno_vanish);
            scopaDueAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.scopa_due_vanish);
            // The auto-play banner is placed as in setDeckType.
            int topConstant = BitmapScaler.userScoreTop - BitmapScaler.deckOffset;
            ViewTreeObserver autoPlayVto = autoPlayLayout.getViewTreeObserver();
            if (autoPlayVto.isAlive()) {
                autoPlayVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        autoPlayLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        ((RelativeLayout.LayoutParams) autoPlayLayout.getLayoutParams()).leftMargin =
                                (BitmapScaler.boardWidth - autoPlayLayout.getWidth()) / 2;
                        ((RelativeLayout.LayoutParams) autoPlayLayout.getLayoutParams()).topMargin =
                                topConstant - autoPlayLayout.getHeight();
                        autoPlayLayout.requestLayout();
                    }
                });
            }
            int widthPreModaDiGioco = (modalitaDiGiocoTextView = (CustomTextView) rootView
                    .findViewById(R.id.modalitaDiGiocoCustomTextView)).getWidth();
            ViewTreeObserver modalitaVto = modalitaDiGiocoTextView.getViewTreeObserver();
            if (modalitaVto.isAlive()) {
                modalitaVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Here the label is placed only once its width differs from the width read
                        // before the first layout.
                        if (modalitaDiGiocoTextView.getWidth() != widthPreModaDiGioco) {
                            modalitaDiGiocoTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            ((RelativeLayout.LayoutParams) modalitaDiGiocoTextView.getLayoutParams()).leftMargin =
                                    BitmapScaler.boardWidth - modalitaDiGiocoTextView.getWidth()
                                    - modalitaDiGiocoTextView.getHeight();
                            ((RelativeLayout.LayoutParams) modalitaDiGiocoTextView.getLayoutParams()).topMargin =
                                    BitmapScaler.getY(1, 0);
                            modalitaDiGiocoTextView.requestLayout();
                            modalitaDiGiocoTextView.setPivotX(modalitaDiGiocoTextView.getWidth());
                            modalitaDiGiocoTextView.setPivotY(0.0F);
                            ObjectAnimator rotation = ObjectAnimator.ofFloat(modalitaDiGiocoTextView, "rotation",
                                    new float[]{-90.0F});
                            rotation.setDuration(0L);
                            rotation.start();
                        }
                    }
                });
            }
            // The waiting label is centred at the first table slot's height once its width has
            // changed from the value read here.
            int widthPreAttendereSpot = (attendereSpotTextView = (CustomTextView) rootView
                    .findViewById(R.id.attendereSpotCustomTextView)).getWidth();
            ViewTreeObserver attendereVto = attendereSpotTextView.getViewTreeObserver();
            if (attendereVto.isAlive()) {
                attendereVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        AppLog.log("BoardGameFragment onCreate widthPreAttendereSpot: " + widthPreAttendereSpot);
                        AppLog.log("BoardGameFragment onCreate attendereSpotCustomTextView.getWidth(): "
                                + attendereSpotTextView.getWidth());
                        if (attendereSpotTextView.getWidth() != widthPreAttendereSpot) {
                            attendereSpotTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            ((RelativeLayout.LayoutParams) attendereSpotTextView.getLayoutParams()).leftMargin =
                                    (BitmapScaler.boardWidth - attendereSpotTextView.getWidth()) / 2;
                            ((RelativeLayout.LayoutParams) attendereSpotTextView.getLayoutParams()).topMargin =
                                    cardPile.slotY((byte) 0);
                            attendereSpotTextView.requestLayout();
                        }
                    }
                });
            }
            // multiplayer turn countdown: when it expires the first available card is played automatically
            turnTimer = new CountDownTimer(15000L, 1000L) {
                @Override
                public void onFinish() {
                    // At expiry the label is reset and hidden. Outside a started multiplayer game
                    // nothing else happens; otherwise the first non-null card of the current hand
                    // row is played through onClick.
                    autoPlayTextView.setText(" 0");
                    autoPlayLayout.setVisibility(View.INVISIBLE);
                    autoPlayTextView.requestLayout();
                    if (!StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer")) {
                        return;
                    }
                    // Row computed as in animateBottomPreSelection; the bounds checks keep a bad
                    // turn number from indexing past the grid.
                    int cardsToPlayCount = stateGame.getTurnNumber() + (stateGame.getCardsToPlayCount() != 0 ? 1 : 0);
                    if (carteGiocatoreBottom != null && carteGiocatoreBottom.length > 0) {
                        int turnIndex = cardsToPlayCount - 1;
                        if (turnIndex < carteGiocatoreBottom.length && carteGiocatoreBottom[turnIndex] != null
                                && carteGiocatoreBottom[turnIndex].length > 0) {
                            // Set before the synthetic tap, so the selection reports 0 and the
                            // multiplayer skip check learns that the play was automatic.
                            autoPlayed = true;
                            for (byte i = 0; i < carteGiocatoreBottom[turnIndex].length; i++) {
                                if (carteGiocatoreBottom[turnIndex][i] != null) {
                                    onClick(carteGiocatoreBottom[turnIndex][i]);
                                    return;
                                }
                            }
                            return;
                        }
                    }
                }

                // Each tick clears autoPlayed, so a manual tap during the countdown reports a
                // normal play. The banner shows only under 6 s left in a started multiplayer game:
                // 5400 ms displays " 5".
                @Override
                public void onTick(long millisUntilFinished) {
                    autoPlayed = false;
                    if (millisUntilFinished < 6000L
                            && StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer")) {
                        autoPlayTextView.setText(" " + millisUntilFinished / 1000L);
                        autoPlayLayout.setVisibility(View.VISIBLE);
                        boardGameLayout.bringChildToFront(autoPlayLayout);
                    } else {
                        autoPlayLayout.setVisibility(View.INVISIBLE);
                    }
                }
            };
            layoutCardsOnTable("BoardGameFragment create");
            return rootView;
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment onCreateView");
        }
        return rootView;
    }

    /**
     * Stops timers and dialogs, then detaches every child from the board; the CardPile singleton
     * keeps its references until the next layoutCardsOnTable clears it.
     */
    @Override
    public void onDestroyView() {
        try {
            cancelTimers();
            boardGameLayout.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * On hiding, any of the three toasts still on screen is cancelled.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (turnToast != null) {
                turnToast.cancel();
            }
            if (savedGameToast != null) {
                savedGameToast.cancel();
            }
            if (bonusToast != null) {
                bonusToast.cancel();
            }
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Handles a tap on a bottom card. The turn timer is cancelled first, so it cannot auto-play
     * while this tap is handled. Taps are dropped while the flag is true. Otherwise the flag is
     * set, the row stops being clickable, and the card leaves its hand cell before the selection
     * pulse reports it.
     */
    @Override
    public void onClick(View view) {
        try {
            if (turnTimer != null) {
                turnTimer.cancel();
            }
            if (isInteractionEnabled() || view == null) {
                return;
            }
            // In multiplayer, autoPlayed tells the game manager whether this play came from the
            // timer.
            if (StateGameManager.getInstance().isMultiplayer()) {
                GoogleGameManager.getInstance().checkSkipTurnConsecutive(autoPlayed);
            }
            interactionEnabled = true;
            setClickableCardViewsBottomPlayer(false);
            // Removing the listener keeps a second tap on this view from reaching onClick.
            view.setOnClickListener(null);
            // remove the selected card from the hand of the bottom player
            byte turnoGioco = ((CardView) view).getTurnoDiGioco();
            // The cell is nulled only for hand 1..6 and order 1..3; nextCardToPlay and the timer
            // count the cards left from the non-null cells.
            if (carteGiocatoreBottom != null && turnoGioco > 0 && carteGiocatoreBottom.length == 6 && turnoGioco <= 6
                    && ((CardView) view).getOrdinamentoCarta() > 0 && ((CardView) view).getOrdinamentoCarta() <= 3) {
                carteGiocatoreBottom[turnoGioco - 1][((CardView) view).getOrdinamentoCarta() - 1] = null;
            }
            animateBottomCardSelection((CardView) view);
        } catch (Exception e) {
            Log.e("Cirulla", "Exception BoardGameFragment onClick");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {}

    /**
     * Orders cards by symbol ascending with nulls last, ignoring seed: a 3 against a 7 gives -1,
     * two 5s of different seeds give 0, and null against a card gives 1.
     */
    public class CardComparator implements Comparator {
        public int compareCards(CardView cardView1, CardView cardView2) {
            if (cardView1 == null && cardView2 == null) {
                return 0;
            }
            if (cardView1 == null) {
                return 1;
            }
            if (cardView2 == null) {
                return -1;
            }
            if (cardView1.getSymbol() != cardView2.getSymbol()) {
                return cardView1.getSymbol() > cardView2.getSymbol() ? 1 : -1;
            }
            return 0;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareCards((CardView) lhs, (CardView) rhs);
        }
    }

    /**
     * A card face fixed to one seed code and symbol, plus placement data set elsewhere. position
     * is 0 for top, 1 for bottom and 2 for table, as layoutCardsOnTable reads it. positionInit
     * drives the deal. turnoDiGioco is the hand 1..6, and ordinamentoCarta the order 1..3 in hand
     * or 1..4 on the table. The class is inner, so each view keeps a reference to its fragment.
     */
    public class CardView extends ImageView {
        public byte position;
        public byte positionInit;
        /**
         * False means out of play: dealing stops at such a card, and layout puts it on a capture
         * pile, hidden.
         */
        public boolean gameIn;
        public byte turnoDiGioco;
        public byte ordinamentoCarta;
        /**
         * Read by layoutCardsOnTable to place an opponent card in the accuse row instead of behind
         * a placeholder.
         */
        public boolean appartieneAdUnAccuso;
        public byte seed;
        public byte symbol;

        /**
         * A null bitmap leaves the view blank until a face is set.
         */
        public CardView(Context context, byte seed, byte symbol, Bitmap bitmap) {
            super(context);
            this.seed = seed;
            this.symbol = symbol;
            if (bitmap != null) {
                setImageBitmap(bitmap);
            }
        }

        public boolean isAppartieneAdUnAccuso() {
            return appartieneAdUnAccuso;
        }

        public boolean isGameIn() {
            return gameIn;
        }

        public byte getOrdinamentoCarta() {
            return ordinamentoCarta;
        }

        public byte getPosition() {
            return position;
        }

        public byte getPositionInit() {
            return positionInit;
        }

        public byte getSeed() {
            return seed;
        }

        public byte getSymbol() {
            return symbol;
        }

        public byte getTurnoDiGioco() {
            return turnoDiGioco;
        }

        public void setAppartieneAdUnAccuso(boolean appartieneAdUnAccuso) {
            this.appartieneAdUnAccuso = appartieneAdUnAccuso;
        }

        /**
         * A null bitmap keeps the current face.
         */
        public void setBitmap(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            setImageBitmap(bitmap);
        }

        public void setGameIn(boolean gameIn) {
            this.gameIn = gameIn;
        }

        public void setOrdinamentoCarta(byte ordinamentoCarta) {
            this.ordinamentoCarta = ordinamentoCarta;
        }

        public void setPosition(byte position) {
            this.position = position;
        }

        public void setPositionInit(byte positionInit) {
            this.positionInit = positionInit;
        }

        public void setTurnoDiGioco(byte turnoDiGioco) {
            this.turnoDiGioco = turnoDiGioco;
        }
    }

    /**
     * Fixed registry of up to 12 table cards, shared as a lazily created singleton. Slots keep
     * their index: removing a card leaves a hole and the next add fills the lowest hole, so each
     * card's slot (slotX/slotY) stays put while others come and go.
     */
    public static class CardPile {
        /**
         * Lazily created by getInstance and never reset, so one pile serves every fragment in the
         * process.
         */
        public static CardPile instance;
        /**
         * Slot index equals the kind-1 table position used by slotX and slotY.
         */
        public CardView[] cards = new CardView[12];
        /**
         * Number of non-null slots, kept in step by add, remove and clear.
         */
        public int count;

        public CardPile() {
            count = 0;
            for (byte i = 0; i < cards.length; i++) {
                cards[i] = null;
            }
        }

        /**
         * Synchronized, so concurrent first calls create only one instance.
         */
        public static synchronized CardPile getInstance() {
            if (instance == null) {
                instance = new CardPile();
            }
            return instance;
        }

        public void add(CardView cardView) {
            if (cardView == null) {
                return;
            }
            // ignore duplicates
            for (byte i = 0; i < cards.length; i++) {
                // Duplicates are checked by identity; a second view of the same card can still be
                // added.
                if (cardView == cards[i]) {
                    return;
                }
            }
            // Fills the lowest empty slot; with all 12 taken, the card is dropped and count is
            // unchanged.
            for (byte i = 0; i < cards.length; i++) {
                if (cards[i] == null) {
                    cards[i] = cardView;
                    count++;
                    return;
                }
            }
        }

        /**
         * Matches by seed and symbol, not identity, so another view of the same card finds the
         * stored slot; null or no match gives -1.
         */
        public final int indexOf(CardView cardView) {
            if (cardView == null) {
                return -1;
            }
            for (byte i = 0; i < cards.length; i++) {
                if (cards[i] != null && cards[i].getSeed() == cardView.getSeed()
                        && cards[i].getSymbol() == cardView.getSymbol()) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * An index of 12 or more falls back to slot 0.
         */
        public synchronized int slotX(byte index) {
            return BitmapScaler.getX(1, index >= cards.length ? 0 : index);
        }

        /**
         * Slot for a card: its own slot if present, otherwise the first free one, or slot 0 when
         * all 12 are full. Example: with slots 0, 1 and 3 taken, a new card gets slot 2.
         */
        public synchronized int slotXOf(CardView cardView) {
            int index = indexOf(cardView);
            if (index >= 0) {
                return slotX((byte) index);
            }
            for (byte i = 0; i < cards.length; i++) {
                if (cards[i] == null) {
                    return BitmapScaler.getX(1, i);
                }
            }
            return BitmapScaler.getX(1, 0);
        }

        public int size() {
            return count;
        }

        public synchronized int slotY(byte index) {
            return BitmapScaler.getY(1, index >= cards.length ? 0 : index);
        }

        public synchronized int slotYOf(CardView cardView) {
            int index = indexOf(cardView);
            if (index >= 0) {
                return slotY((byte) index);
            }
            for (byte i = 0; i < cards.length; i++) {
                if (cards[i] == null) {
                    return BitmapScaler.getY(1, i);
                }
            }
            return BitmapScaler.getY(1, 0);
        }

        public void remove(CardView cardView) {
            if (cardView == null) {
                return;
            }
            // Removes by identity, so only the stored view itself is taken out; its slot is left
            // empty for the next add.
            for (byte i = 0; i < cards.length; i++) {
                if (cards[i] != null && cards[i] == cardView) {
                    cards[i] = null;
                    count--;
                    return;
                }
            }
        }

        /**
         * Empties every slot and zeroes count; layoutCardsOnTable calls it before rebuilding the
         * table.
         */
        public void clear() {
            for (byte i = 0; i < cards.length; i++) {
                cards[i] = null;
            }
            count = 0;
        }
    }
}
