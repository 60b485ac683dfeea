/*
 * Coordinates the card game's screens and links StateGameManager, the board fragment and
 * GoogleGameManager. setScreen shows one top-level view at a time. The game area holds either the
 * board or the score summary, and the other fragment field is set to null, which is what the
 * callbacks check before touching it. The engine reports moves through onTrick, which caches a
 * CardViewToPlay; nextCard, playSelectedCard and showMove then hand that cached move to the board.
 * An unfinished single-player game is written to the partita_salvata preferences on pause, on back
 * and at each hand's end, and is read back in onCreate. Online moves leave through sendMove as
 * star-separated text, and invites arrive either by notification intent or by the local receiver;
 * they wait in pendingInvite until a signed-in user can accept them.
 */
package it.dt.cirulla.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.PlayerBuffer;

import it.dt.cirulla.service.SoundPoolService;
import it.dt.cirulla.ui.fragment.BoardGameFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.AppPreferences;
import unnamed.BitmapScaler;
import unnamed.CardBitmaps;
import unnamed.ChallengeStore;
import unnamed.CurrentGameInfoDialog;
import unnamed.FragmentPagerAdapterImpl;
import unnamed.FriendsSearchFragment;
import unnamed.GameEventListener;
import unnamed.GameViewManager;
import unnamed.GoogleGameManager;
import unnamed.LastGamedPlayerOnlineFragment;
import unnamed.LeaveMultiplayerDialog;
import unnamed.LogoutDialog;
import unnamed.NotificheDiGiocoRicevuteManager;
import unnamed.OnlineGameDialog;
import unnamed.ScoreCounter;
import unnamed.SearchListener;
import unnamed.SearchPlayerFragment;
import unnamed.StateGameManager;
import unnamed.StatisticsManager;
import unnamed.SummaryScoreFragment;

/**
 * The main screen and the driver of the game: it starts single-player and online games, moves
 * the engine (StateGameManager) on and hands every move to the board to animate, and shows the
 * summary, its details, the online pages and the dialogs.
 */
public class MainActivity extends FragmentActivity implements GameEventListener, SearchListener,
        GameViewManager.Listener, View.OnClickListener {

    /**
     * Name of the private SharedPreferences file that holds an unfinished single-player game.
     * saveGame writes or clears it, and restoreGame reads it.
     */
    public static final String SAVED_GAME = "partita_salvata";

    public BoardGameFragment boardGameFragment;
    public SummaryScoreFragment summaryScoreFragment;
    public FragmentPagerAdapterImpl detailsAdapter;
    public FriendsSearchFragment friendsFragment;
    public LastGamedPlayerOnlineFragment lastGamedFragment;
    public SearchPlayerFragment searchPlayerFragment;
    public ViewPager detailsViewPager;
    public ViewPager multiplayerViewPager;
    public View menuView;
    public View gameView;
    public View multiplayerView;
    public View profileView;
    public CustomTextView statisticsTextView;
    public CustomTextView profileNameTextView;
    public CustomTextView progressTextView;
    public ImageView profilePhotoImageView;
    public CurrentGameInfoDialog infoDialog;
    public LogoutDialog logoutDialog;
    public LeaveMultiplayerDialog leaveDialog;
    public OnlineGameDialog onlineGameDialog;
    public AlertDialog inviteDialog;
    public SoundPoolService soundPoolService;
    public CardViewToPlay cardViewToPlay;
    /**
     * The invite intent waiting to be accepted. showInvite sets it. It stays set while no user is
     * signed in, so restorePendingInvite can retry later, and it is cleared once matchmaking
     * starts or the invite is dropped.
     */
    public Intent pendingInvite;
    /**
     * True between onResume and onPause. The sound service is enabled only while this holds,
     * whichever of the binding and onResume happens first.
     */
    public boolean inForeground = false;

    /**
     * Binding is asynchronous, so the service may connect before or after onResume. Each side
     * enables sound only when the other condition already holds. On disconnect the field goes back
     * to null, so playSound falls silent instead of using a dead service.
     */
    public final ServiceConnection soundConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            soundPoolService = ((SoundPoolService.LocalBinder) service).getService();
            if (inForeground) {
                soundPoolService.enable();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            soundPoolService = null;
        }
    };

    /**
     * The invite that arrives while the app is in the foreground.
     */
    public final BroadcastReceiver inviteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Foreground invites take the same path as invites opened from a notification
                // through onNewIntent, but without its notificationOpenActivity check.
                showInvite(intent);
            } catch (Exception e) {
                Log.e("Cirulla", "Exception MainActivity inviteReceiver onReceive");
                e.printStackTrace();
            }
        }
    };

    /**
     * A move of the engine as the board animates it: the cards are the board's views, in the
     * state the engine left them. Built when the move is shown, because the engine reuses its
     * Trick for the next one.
     */
    public class CardViewToPlay {
        /**
         * The card just played, or null when the trick carries no last card; in that case showMove
         * animates table cards moving to a player instead.
         */
        public final BoardGameFragment.CardView cardPlayed;
        /**
         * The player the board animates the move for. A turn owner of 2 is replaced in the
         * constructor by the player id of the first grouped card.
         */
        public final byte giocatoreDiTurno;
        /**
         * One inner list of card views per card group of the trick, in the engine's group order.
         * It is empty when the trick has no groups.
         */
        public final List tableCardViewList = new ArrayList();
        public final int turnoGioco;
        public final boolean scopa;
        public final boolean accusoCirulla;
        public final boolean accusoDecino;
        public final int tableCount;
        public final int ordinamentoCartaMatta;
        /**
         * The state game's turn number read when this object is built; it is not a value taken
         * from the trick.
         */
        public final int activeDealer;

        /**
         * Precondition: boardGameFragment is set, because every card here goes through getCardView
         * and the board's own view lookup.
         */
        public CardViewToPlay(StateGameManager.Trick trick) {
            cardPlayed = trick.getLastCard() != null ? getCardView(trick.getLastCard()) : null;
            // Board events (turn owner 2) go to whoever takes the cards.
            byte owner = trick.getTurnOwner();
            // A trick with null groups leaves tableCardViewList empty and keeps the turn owner
            // exactly as the trick reported it.
            if (trick.getCardGroups() != null) {
                for (List<StateGameManager.Card> group : trick.getCardGroups()) {
                    List<BoardGameFragment.CardView> views = new ArrayList<BoardGameFragment.CardView>();
                    for (StateGameManager.Card card : group) {
                        views.add(getCardView(card));
                        // Only the first card seen while the owner is still 2 sets it. Example:
                        // with groups [[c1 of player 0, c2 of player 1]] and owner 2, the owner
                        // becomes 0 at c1 and stays 0 at c2; both cards still get views.
                        if (owner == 2) {
                            owner = card.getPlayerId();
                        }
                    }
                    tableCardViewList.add(views);
                }
            }
            giocatoreDiTurno = owner;
            turnoGioco = trick.getWinnerIndex();
            scopa = trick.isScopa();
            accusoCirulla = trick.isAccusoCirulla();
            accusoDecino = trick.isAccusoDecino();
            tableCount = trick.getPoints();
            ordinamentoCartaMatta = trick.getCardIndex();
            // Read from the engine singleton at construction, so it reflects the game's state at
            // the moment the move is shown, not when the trick was made.
            activeDealer = StateGameManager.getInstance().getStateGame().getTurnNumber();
        }

        public BoardGameFragment.CardView getCardPlayed() {
            return cardPlayed;
        }

        public byte getGiocatoreDiTurno() {
            return giocatoreDiTurno;
        }

        public List getTableCardViewList() {
            return tableCardViewList;
        }

        public int getTurnoGioco() {
            return turnoGioco;
        }

        public boolean isScopa() {
            return scopa;
        }

        public boolean isAccusoCirulla() {
            return accusoCirulla;
        }

        public boolean isAccusoDecino() {
            return accusoDecino;
        }

        public int getTableCount() {
            return tableCount;
        }

        public int getOrdinamentoCartaMatta() {
            return ordinamentoCartaMatta;
        }

        public int getActiveDealer() {
            return activeDealer;
        }
    }

    /**
     * Setup runs inside a single try. If a step throws, the error is logged and every later step
     * is skipped, including the receiver registration and the launch-intent check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity registers itself with the application before anything else. Code that
        // reaches it through CustomApplication.getMainActivity, such as the decline receiver, then
        // finds this instance.
        try {
            ((CustomApplication) getApplication()).setMainActivity(this);
            setContentView(R.layout.activity_main);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The screen size in pixels is set on BitmapScaler before CardBitmaps.reload is
            // called; keep this order if either call moves.
            BitmapScaler.setScreenSize(metrics.widthPixels, metrics.heightPixels);
            CardBitmaps.reload();

            menuView = findViewById(R.id.menuScrollView);
            gameView = findViewById(R.id.gameFrameLayout);
            multiplayerView = findViewById(R.id.multiplayerLinearLayout);
            profileView = findViewById(R.id.profileLinearLayout);
            detailsViewPager = (ViewPager) findViewById(R.id.detailsViewPager);
            multiplayerViewPager = (ViewPager) findViewById(R.id.multiplayerViewPager);
            statisticsTextView = (CustomTextView) findViewById(R.id.statisticsTextView);
            profileNameTextView = (CustomTextView) findViewById(R.id.profileNameTextView);
            profilePhotoImageView = (ImageView) findViewById(R.id.profilePhotoImageView);
            progressTextView = (CustomTextView) findViewById(R.id.progressTextView);
            // The activity is the single click handler for these ten menu and online buttons;
            // onClick tells them apart by view id.
            for (int id : new int[] {R.id.newGameButton, R.id.continueGameButton, R.id.multiPlayerButton,
                    R.id.leaderboardsButton, R.id.profileButton, R.id.settingsButton, R.id.privacyButton,
                    R.id.privacyAdvertisementButton, R.id.logoutButton, R.id.randomMatchButton}) {
                findViewById(id).setOnClickListener(this);
            }

            // The listener is registered before restoreGame, which detaches it and attaches it
            // again around the engine restore.
            GameViewManager.getInstance().setListener(this);
            restoreGame();
            // Statistics are initialised with the state game after the restore, so they receive
            // the saved game when one existed.
            StatisticsManager.getInstance().initializeStatistics(this, StateGameManager.getInstance().getStateGame());
            // Google games are initialised with this activity before the silent sign-in below asks
            // for an account.
            GoogleGameManager.getInstance().initialize(this);
            // a player signed in before goes on signed in, without the account picker
            GoogleGameManager.getInstance().signInSilently();

            // BIND_AUTO_CREATE creates the sound service if needed. soundConnection fills
            // soundPoolService once the binding completes, which may happen after onResume.
            bindService(new Intent(this, SoundPoolService.class), soundConnection, Context.BIND_AUTO_CREATE);
            // From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
            // from other apps do not reach it. Older versions take no flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(inviteReceiver, new IntentFilter("notificationBroadcastReceiver"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(inviteReceiver, new IntentFilter("notificationBroadcastReceiver"));
            }

            // The menu shows first, and the statistics text is filled before any launch intent is
            // handled.
            showMenu();
            onStatisticsChanged();
            // The launching intent goes through onNewIntent, so a cold start from an invite
            // notification shows the invite just as a warm start does.
            onNewIntent(getIntent());
        } catch (Exception e) {
            Log.e("Cirulla", "Exception MainActivity onCreate");
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Only intents flagged notificationOpenActivity are treated as invites; a null intent
            // or a plain launch does nothing here.
            if (intent != null && intent.getBooleanExtra("notificationOpenActivity", false)) {
                showInvite(intent);
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception MainActivity onNewIntent");
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Set before the service check, so a connection that arrives later also sees the
            // activity as in the foreground.
            inForeground = true;
            if (soundPoolService != null) {
                soundPoolService.enable();
            }
            // The menu buttons are refreshed on every resume, since the sign-in state and the
            // game's end can change while the activity is away.
            onResumeMenu();
        } catch (Exception e) {
            Log.e("Cirulla", "Exception MainActivity onResume");
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Cleared first, so a service that connects while the activity is paused stays
            // disabled.
            inForeground = false;
            if (soundPoolService != null) {
                soundPoolService.disable();
            }
            // The game is saved on every pause; saveGame empties the store instead when the game
            // is over or online.
            saveGame();
        } catch (Exception e) {
            Log.e("Cirulla", "Exception MainActivity onPause");
            e.printStackTrace();
        }
    }

    /**
     * setListener(null) sits outside the try, so GameViewManager drops this activity even when
     * unbinding, unregistering or dismissing throws.
     */
    @Override
    protected void onDestroy() {
        try {
            unbindService(soundConnection);
            unregisterReceiver(inviteReceiver);
            dismissAllDialogs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameViewManager.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Every request code and result is forwarded unchanged to GoogleGameManager.
            GoogleGameManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Log.e("Cirulla", "Exception MainActivity onActivityResult");
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Checked first because the details pager lies over the game view: back closes only
            // the pager and leaves the game view beneath it.
            if (detailsViewPager.getVisibility() == View.VISIBLE) {
                detailsViewPager.setVisibility(View.GONE);
            } else if (gameView.getVisibility() == View.VISIBLE && StateGameManager.getInstance().isMultiplayer()) {
                // During an online game on the game screen, back asks through the leave dialog,
                // which is created once and then reused.
                if (leaveDialog == null) {
                    leaveDialog = new LeaveMultiplayerDialog(this);
                }
                leaveDialog.show();
            } else if (menuView.getVisibility() != View.VISIBLE) {
                // From any other screen the game is saved and the menu returns. Only back on the
                // menu itself reaches the default behaviour.
                saveGame();
                showMenu();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception MainActivity onBackPressed");
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            if (id == R.id.newGameButton) {
                // A new game replaces the current single-player state with no prompt; the empty
                // string is passed to the engine as it is.
                StateGameManager.getInstance().newSinglePlayerGame("");
                showBoard();
            } else if (id == R.id.continueGameButton) {
                showBoard();
            } else if (id == R.id.multiPlayerButton) {
                // Whether online play can start is decided by GoogleGameManager, which may in turn
                // call startMultiplayer or showPopup on this activity.
                GoogleGameManager.getInstance().checkMultiplayer();
            } else if (id == R.id.leaderboardsButton) {
                GoogleGameManager.getInstance().showLeaderboards();
            } else if (id == R.id.profileButton) {
                GoogleGameManager.getInstance().showProfile();
            } else if (id == R.id.settingsButton) {
                startActivity(new Intent(this, SettingsActivity.class));
            } else if (id == R.id.privacyButton) {
                startActivity(new Intent(this, PrivacyActivity.class));
            } else if (id == R.id.privacyAdvertisementButton) {
                startActivity(new Intent(this, PrivacyAdvertisementActivity.class));
            } else if (id == R.id.logoutButton) {
                // Code 10 in showPopup is the logout dialog.
                showPopup(10);
            } else if (id == R.id.randomMatchButton) {
                // A random online opponent: random is true, invite is false, and there is no
                // nickname.
                viewGameOnlineDialog(true, false, "");
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception MainActivity onClick");
            e.printStackTrace();
        }
    }

    /* ------------------------------------------------------------------ screens */

    public void showMenu() {
        // setScreen hides every other view first, then onResumeMenu sets the two buttons that
        // depend on state.
        setScreen(menuView);
        onResumeMenu();
    }

    public final void onResumeMenu() {
        boolean signedIn = GoogleGameManager.getInstance().isSignedIn();
        // Continue is offered only while the current game is not over; after a finished game, only
        // a new game can start.
        findViewById(R.id.continueGameButton).setVisibility(
                StateGameManager.getInstance().getStateGame().isGameOver() ? View.GONE : View.VISIBLE);
        // Logout appears only for a signed-in user.
        findViewById(R.id.logoutButton).setVisibility(signedIn ? View.VISIBLE : View.GONE);
    }

    public final void setScreen(View screen) {
        // Exactly one of the five views becomes visible. If the argument is none of them, or null,
        // all five are hidden.
        for (View view : new View[] {menuView, gameView, multiplayerView, profileView, detailsViewPager}) {
            view.setVisibility(view == screen ? View.VISIBLE : View.GONE);
        }
    }

    public void showBoard() {
        setScreen(gameView);
        // A fresh board fragment is built each time and replaces whatever sits in gameFrameLayout,
        // including the summary.
        boardGameFragment = new BoardGameFragment();
        Bundle args = new Bundle();
        // The deck type chosen in settings travels to the board as a fragment argument.
        args.putString("TIPO_MAZZO_DI_CARTE", SettingsActivity.typeCard);
        boardGameFragment.setArguments(args);
        // Set to null so summary callbacks such as updateScoreTimer stop reaching the fragment
        // that was replaced.
        summaryScoreFragment = null;
        // commitNow runs the transaction synchronously, so the board is in place when this method
        // returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.gameFrameLayout, boardGameFragment).commitNow();
    }

    /**
     * The points of the hand just scored, and whether it ended the game.
     */
    public void showSummary() {
        // Every figure is read from the state game; endHand calls calculateScore just before it
        // calls this method.
        StateGameManager.StateGame stateGame = StateGameManager.getInstance().getStateGame();
        Bundle args = new Bundle();
        args.putBoolean("CARTE_COPPIA_UTENTE", stateGame.getBoolean("score_cards_user"));
        args.putBoolean("CARTE_COPPIA_ANDROID", stateGame.getBoolean("score_cards_android"));
        args.putBoolean("DENARI_COPPIA_UTENTE", stateGame.getBoolean("score_denier_user"));
        args.putBoolean("DENARI_COPPIA_ANDROID", stateGame.getBoolean("score_denier_android"));
        args.putBoolean("SETTEBELLO_COPPIA_UTENTE", stateGame.getBoolean("score_seven_beautiful_user"));
        args.putBoolean("SETTEBELLO_COPPIA_ANDROID", stateGame.getBoolean("score_seven_beautiful_android"));
        args.putBoolean("PRIMIERA_COPPIA_UTENTE", stateGame.getBoolean("score_primiera_user"));
        args.putBoolean("PRIMIERA_COPPIA_ANDROID", stateGame.getBoolean("score_primiera_android"));
        args.putInt("SCOPE_COPPIA_UTENTE", stateGame.getInt("score_brooms_user"));
        args.putInt("SCOPE_COPPIA_ANDROID", stateGame.getInt("score_broms_android"));
        args.putInt("PICCOLA_COPPIA_UTENTE", stateGame.getInt("score_piccola_user"));
        args.putInt("PICCOLA_COPPIA_ANDROID", stateGame.getInt("score_piccola_android"));
        args.putInt("GRANDE_COPPIA_UTENTE", stateGame.getInt("score_grande_user"));
        args.putInt("GRANDE_COPPIA_ANDROID", stateGame.getInt("score_grande_android"));
        args.putInt("PUNTEGGIO_PREC_COPPIA_UTENTE", stateGame.getInt("score_subscore_user"));
        args.putInt("PUNTEGGIO_PREC_COPPIA_ANDROID", stateGame.getInt("score_subscore_android"));
        args.putInt("PUNTEGGIO_ULTIMAMANO_COPPIA_UTENTE", stateGame.getInt("score_ultimamano_user"));
        args.putInt("PUNTEGGIO_ULTIMAMANO_COPPIA_ANDROID", stateGame.getInt("score_ultimamano_android"));
        args.putInt("PUNTEGGIO_COPPIA_UTENTE", stateGame.getInt("score_score_user"));
        args.putInt("PUNTEGGIO_COPPIA_ANDROID", stateGame.getInt("score_score_android"));
        // Tells the summary whether this hand ended the game.
        args.putBoolean("FINE_PARTITA", stateGame.getBoolean("score_end_game"));
        setScreen(gameView);
        summaryScoreFragment = new SummaryScoreFragment();
        summaryScoreFragment.setArguments(args);
        // With the board set to null, nextCard, onTrick, refreshTimerOverlays and the name
        // callbacks do nothing while the summary shows.
        boardGameFragment = null;
        getSupportFragmentManager().beginTransaction().replace(R.id.gameFrameLayout, summaryScoreFragment).commitNow();
    }

    /**
     * The five pages of the cards each side took in the hand.
     */
    public void showDetails() {
        StateGameManager sgm = StateGameManager.getInstance();
        // Ten card lists, bottom then top for each of five groups, plus the deck type and both
        // total scores, build the detail pages.
        detailsAdapter = new FragmentPagerAdapterImpl(getSupportFragmentManager(),
                sgm.getBottomPlayerCards(), sgm.getTopPlayerCards(),
                sgm.getBottomDenierCards(), sgm.getTopDenierCards(),
                sgm.getBottomBestCards(), sgm.getTopBestCards(),
                sgm.getBottomScopaCards(), sgm.getTopScopaCards(),
                sgm.getBottomPlayableCards(), sgm.getTopPlayableCards(),
                SettingsActivity.typeCard, sgm.getStateGame().getInt("score_score_user"),
                sgm.getStateGame().getInt("score_score_android"));
        // A new adapter is built on each call, and the pager starts on the first page.
        detailsViewPager.setAdapter(detailsAdapter);
        detailsViewPager.setCurrentItem(0);
        // The pager is shown over the current screen without setScreen; onBackPressed relies on
        // this to close only the pager.
        detailsViewPager.setVisibility(View.VISIBLE);
    }

    /* ------------------------------------------------------------------ saved game */

    public void saveGame() {
        StateGameManager.StateGame stateGame = StateGameManager.getInstance().getStateGame();
        SharedPreferences.Editor editor = getSharedPreferences(SAVED_GAME, MODE_PRIVATE).edit();
        // A finished game or an online one cannot be resumed, so the store is emptied and
        // restoreGame later finds no integers key.
        if (stateGame.isGameOver() || StateGameManager.getInstance().isMultiplayer()) {
            editor.clear();
        } else {
            // These five JSON strings together form one saved game; restoreGame reads each back
            // with an empty-string default.
            editor.putString("top", stateGame.toJsonTopCards());
            editor.putString("bottom", stateGame.toJsonBottomCards());
            editor.putString("strings", stateGame.toJsonStrings());
            editor.putString("booleans", stateGame.toJsonBooleans());
            editor.putString("integers", stateGame.toJsonIntegers());
        }
        // commit writes synchronously, so the save is on disk before onPause or onBackPressed goes
        // on.
        editor.commit();
    }

    public void restoreGame() {
        SharedPreferences saved = getSharedPreferences(SAVED_GAME, MODE_PRIVATE);
        // The integers key marks a complete save, because saveGame either writes all five keys
        // together or clears them all.
        if (saved.contains("integers")) {
            // The engine is restored while no listener is set on GameViewManager, and this
            // activity is set back right after.
            GameViewManager.getInstance().setListener(null);
            StateGameManager.getInstance().restoreGameState(saved.getString("top", ""), saved.getString("bottom", ""),
                    saved.getString("strings", ""), saved.getString("booleans", ""), saved.getString("integers", ""));
            GameViewManager.getInstance().setListener(this);
        }
    }

    /* ------------------------------------------------------------------ the game loop */

    /**
     * The board's view of a card of the engine, with its place in the hand set from it.
     */
    public BoardGameFragment.CardView getCardView(StateGameManager.Card card) {
        // A wildcard is looked up as the card of value 7 in its suit; any other card is looked up
        // by its own value.
        BoardGameFragment.CardView view = boardGameFragment.getCardView(card.getSuit(), card.isWildcard() ? (byte) 7 : card.getValue());
        // The view then copies the card's player, owner, taken flag, turn order, capture order and
        // changed-value flag from the engine card.
        view.setPosition(card.getPlayerId());
        view.setPositionInit(card.getOwner());
        view.setGameIn(card.isTaken());
        view.setTurnoDiGioco(card.getTurnOrder());
        view.setOrdinamentoCarta(card.getPresaOrder());
        view.setAppartieneAdUnAccuso(card.isValueChanged());
        return view;
    }

    public BoardGameFragment.CardView[] getBouquetCardViews() {
        // One view per state card, in the same order that getAllCards returns them.
        StateGameManager.Card[] cards = StateGameManager.getInstance().getStateGame().getAllCards();
        BoardGameFragment.CardView[] views = new BoardGameFragment.CardView[cards.length];
        for (int i = 0; i < cards.length; i++) {
            views[i] = getCardView(cards[i]);
        }
        return views;
    }

    @Override
    public void onTrick(StateGameManager.Trick trick) {
        // Moves that arrive without a board, such as while the summary shows, are not cached.
        if (boardGameFragment != null) {
            cardViewToPlay = new CardViewToPlay(trick);
        }
    }

    @Override
    public void onRefresh() {
        // The text view is checked as well, so a board fragment whose views are not ready yet is
        // skipped.
        if (boardGameFragment != null && boardGameFragment.scopeUserTextView != null) {
            boardGameFragment.updateScopeAndTurnView();
        }
    }

    /**
     * Moves the game on: shows what the engine does next (the board accuse, a declaration, the
     * computer's card, the table taken at the end) or lets the user play. After the last card the
     * hand is scored.
     */
    public void nextCard(boolean restorePreviousMatch, boolean restoreOnlyLastGame) {
        StateGameManager sgm = StateGameManager.getInstance();
        // Without a board nothing moves; the summary or the menu may be showing.
        if (boardGameFragment == null) {
            return;
        }
        // With the counter at 36 and the deck empty, the hand is over: it is scored and summarised
        // instead of asking the engine for another move.
        if (sgm.getStateGame().getInt("progressivo_carta") == 36 && sgm.getDeck().getCards().isEmpty()) {
            endHand();
            return;
        }
        // Cleared so that the move showMove animates is the trick the engine reports through
        // onTrick during the call below, not an older one.
        cardViewToPlay = null;
        // online, the opponent's turn waits for its move
        if (sgm.nextCard(restorePreviousMatch, restoreOnlyLastGame && !sgm.isMultiplayer())) {
            showMove();
        } else if (sgm.getStateGame().getInt("giocatore_di_turno") == 1) {
            // When the engine has no move to show and turn 1 is next (the turn that
            // refreshTimerOverlays marks at the bottom), the board is told to go on with no move
            // object.
            boardGameFragment.animatePostPlayCard((byte) 1, false, null);
        }
    }

    /**
     * Hands the engine's last move to the board.
     */
    public final void showMove() {
        // The trick is read fresh from the state game here, while the other branches use the
        // CardViewToPlay cached by onTrick.
        StateGameManager.Trick trick = StateGameManager.getInstance().getStateGame().getCurrentTrick();
        // no move shown while an online opponent's declaration is awaited
        if (trick.isAccusoCirulla() || trick.isAccusoDecino()) {
            // A declaration takes precedence over any cached move, and its view is built now from
            // the current trick.
            boardGameFragment.animateCardsForAccuse(new CardViewToPlay(trick));
        } else if (cardViewToPlay != null && cardViewToPlay.getCardPlayed() == null) {
            // A cached move with no played card means cards go from the table to a player.
            boardGameFragment.animateCardFromTableToPlayer(cardViewToPlay);
        } else if (cardViewToPlay != null) {
            // Otherwise the played card is animated for its turn owner. When nothing is cached and
            // no declaration is pending, nothing is animated.
            boardGameFragment.animatePostPlayCard(cardViewToPlay.getGiocatoreDiTurno(), false, cardViewToPlay);
        }
    }

    public void playSelectedCard(byte seed, byte symbol, int capturePosition, boolean isMatta) {
        StateGameManager sgm = StateGameManager.getInstance();
        // Cleared so that a non-null value after selectBottomCard means onTrick ran during that
        // call.
        cardViewToPlay = null;
        sgm.selectBottomCard(seed, symbol, capturePosition, isMatta);
        // Precondition: the board is showing, because getCardView and animateSelectedCard both use
        // it.
        if (cardViewToPlay == null) {
            // several captures and none chosen yet: the board asks which
            cardViewToPlay = new CardViewToPlay(sgm.getStateGame().getCurrentTrick());
        } else {
            // Only a completed move is sent online; in single-player, sendMove returns at once.
            sendMove(seed, symbol, capturePosition, isMatta);
        }
        // The board receives either the completed move or the pending choice built from the
        // current trick.
        boardGameFragment.animateSelectedCard(cardViewToPlay);
    }

    public void applyMoveAndPlay(byte seed, byte symbol, int position, boolean isMatta) {
        // Uses the same trick detection as playSelectedCard, but a selection that produces no
        // trick is dropped without any animation or message.
        cardViewToPlay = null;
        StateGameManager.getInstance().selectBottomCard(seed, symbol, position, isMatta);
        if (cardViewToPlay != null) {
            sendMove(seed, symbol, position, isMatta);
            boardGameFragment.animateCardFromTableToPlayer(cardViewToPlay);
        }
    }

    /**
     * In an online game the opponent's device replays the card: "b*value;seed;capture;matta;
     * declared;matta value" behind the sender's room position, move counter and name.
     */
    public final void sendMove(byte seed, byte symbol, int capturePosition, boolean isMatta) {
        StateGameManager.StateGame stateGame = StateGameManager.getInstance().getStateGame();
        if (!StateGameManager.getInstance().isMultiplayer()) {
            return;
        }
        // incrementRoundCounter is called once for each message sent, so two moves never share the
        // same call.
        GoogleGameManager manager = GoogleGameManager.getInstance();
        // Example: participant info P, counter 5, name N, symbol 3, seed 1, capture 2, no matta,
        // no declaration and the matta-value flag off give P*5*N*0=b*3;1;2;false;false;0. Note
        // that symbol comes before seed.
        manager.sendMessagePlayer(manager.getParticipantInfo(0) + "*" + manager.incrementRoundCounter() + "*"
                + manager.getDisplayNameUserPlayer() + "*0=b*" + symbol + ";" + seed + ";" + capturePosition + ";"
                + isMatta + ";" + stateGame.getBoolean("accusa_in_multiplayer") + ";"
                + (stateGame.getBoolean("invio_valore_matta_multiplayer") ? stateGame.getInt("valore_matta") : 0));
    }

    /**
     * After a declaration: the game goes on with the card of the player who declared. Online, the
     * opponent's card came with its declaration, and the engine kept it: it is played now.
     */
    public void checkMattaValueChange() {
        // The game moves on first; the stored opponent card is played only afterwards, and only
        // when the turn is 0.
        nextCard(false, true);
        StateGameManager sgm = StateGameManager.getInstance();
        StateGameManager.StateGame stateGame = sgm.getStateGame();
        // All three must hold: online play, the top player's declaration flag, and turn 0.
        if (sgm.isMultiplayer() && stateGame.getBoolean("accusa_topplayer_multiplayer")
                && stateGame.getInt("giocatore_di_turno") == 0) {
            // The card kept with the declaration is rebuilt from four state values; the two
            // Integer values are narrowed to bytes for the engine.
            sgm.selectTopCard(stateGame.getInt("seed_card_valore_matta_multiplayer").byteValue(),
                    stateGame.getInt("symbol_card_valore_matta_multiplayer").byteValue(),
                    stateGame.getInt("presa_multipla_card_valore_matta_multiplayer"),
                    stateGame.getBoolean("matta_card_valore_matta_multiplayer"));
            // playCard then shows the move this selection produced, if the board is up.
            playCard();
        }
    }

    /**
     * The deal of a row is over: the deck counter of the info dialog follows.
     */
    public void checkFirstCardPlay() {
        // The -1 and false arguments are not read: showGameInfo only refreshes an info dialog that
        // is open.
        showGameInfo(-1, false);
    }

    /**
     * A move of the opponent arrived: the board shows it.
     */
    public void playCard() {
        // Opponent moves that arrive while the summary or the menu shows are not animated.
        if (boardGameFragment != null) {
            showMove();
        }
    }

    /**
     * The hand is over: it is scored and the summary shows. At the end of the game the result
     * goes into the statistics once.
     */
    public void endHand() {
        StateGameManager sgm = StateGameManager.getInstance();
        StateGameManager.StateGame stateGame = sgm.getStateGame();
        // The score is computed on every call; the block below runs only while
        // update_data_statistics_leaderboard_end_game reads false.
        sgm.calculateScore();
        if (stateGame.isGameOver() && !stateGame.getBoolean("update_data_statistics_leaderboard_end_game")) {
            stateGame.updateLeaderboardFlag();
            // The comparison is strictly greater: a tie such as 51 to 51 counts as a loss for the
            // statistics and for the leaderboard flag.
            boolean userWin = stateGame.getInt("score_score_user") > stateGame.getInt("score_score_android");
            // The statistics store records the win or loss using this activity as context;
            // onStatisticsChanged redraws the text separately.
            StatisticsManager.getInstance().recordMatchResult(this, userWin);
            // the points go to the leaderboards now, or after the next sign-in
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            int points = stateGame.getInt("score_score_user");
            // Both counters add this game's points to what they already hold: a counter holding 30
            // becomes 81 after 51 points, and a missing counter starts from 0.
            settings.edit().putInt("last_increment_score_leaderboard", settings.getInt("last_increment_score_leaderboard", 0) + points)
                    .putInt("leader_last_increment_score_leaderboard", settings.getInt("leader_last_increment_score_leaderboard", 0) + points)
                    .putBoolean("leader_match_winner_leaderboard", userWin).commit();
            // Leaderboards are refreshed right after the counters are committed, so they can read
            // the new totals.
            GoogleGameManager.getInstance().refreshLeaderboards();
            if (sgm.isMultiplayer()) {
                // Online games also save the challenge store's text as bytes under the name
                // Sfidanti.
                GoogleGameManager.getInstance().saveSfidantiGame(ChallengeStore.getInstance().toString().getBytes(), "Sfidanti");
            }
        }
        // saveGame runs after scoring, so a finished game empties the save store, while a hand
        // ending mid-game is stored with its new score.
        saveGame();
        showSummary();
    }

    /* ------------------------------------------------------------------ board helpers */

    public boolean isInForeground() {
        return inForeground;
    }

    /**
     * Refreshes the info dialog while it shows; the engine counts the deck.
     */
    public void showGameInfo(int deckLeft, boolean accuse) {
        // Both arguments are ignored; the dialog is refreshed only while it is showing.
        if (infoDialog != null && infoDialog.isShowing()) {
            updateInfoDialog();
        }
    }

    public final void updateInfoDialog() {
        StateGameManager sgm = StateGameManager.getInstance();
        List<StateGameManager.Card> scopeMade = new ArrayList<StateGameManager.Card>();
        List<StateGameManager.Card> scopeReceived = new ArrayList<StateGameManager.Card>();
        List<StateGameManager.Card> accuseMade = new ArrayList<StateGameManager.Card>();
        List<StateGameManager.Card> accuseReceived = new ArrayList<StateGameManager.Card>();
        // updateGameInfo fills the four lists passed to it; they start empty on every refresh.
        sgm.updateGameInfo(scopeMade, scopeReceived, accuseMade, accuseReceived, true);
        ScoreCounter counter = ScoreCounter.getInstance();
        // Precondition: infoDialog exists, which both callers make sure of. The dealer flag is
        // true when giocatore_mazziere is 1.
        infoDialog.updateInfo(counter.getCardsInDeck(), sgm.getStateGame().getInt("giocatore_mazziere") == 1,
                scopeMade, scopeReceived, accuseMade, accuseReceived,
                counter.getBottomPlayerBonus(), counter.getTopPlayerBonus());
    }

    public void runTurnTimerStop() {
        ((CustomApplication) getApplication()).stopTempoDiGiocoPerGiocatoreTimer("MainActivity");
    }

    /**
     * Online, the countdown shows beside the player whose turn runs.
     */
    public void refreshTimerOverlays() {
        if (boardGameFragment == null) {
            return;
        }
        // Countdowns appear only online, and only while the application's turn timer is running.
        boolean running = StateGameManager.getInstance().isMultiplayer()
                && ((CustomApplication) getApplication()).isTurnTimerRunning();
        int turn = StateGameManager.getInstance().getStateGame().getInt("giocatore_di_turno");
        // Turn 1 shows the bottom countdown and turn 0 the top one. INVISIBLE keeps their space in
        // the layout, so the board does not shift when they toggle.
        boardGameFragment.countdownBottomTextView.setVisibility(running && turn == 1 ? View.VISIBLE : View.INVISIBLE);
        boardGameFragment.countdownTopTextView.setVisibility(running && turn == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public Uri getLoginUri() {
        return GoogleGameManager.getInstance().getUriPhotoUser();
    }

    /* ------------------------------------------------------------------ events and sounds */

    @Override
    public void onGameEvent(int event) {
        // Event codes not handled in this switch fall through to playSound, which ignores the
        // codes it does not know.
        try {
            switch (event) {
                case 21:
                    showDetails();
                    break;
                case 33:
                    shareScore();
                    break;
                case 40:
                    continueGame();
                    break;
                case 43:
                    // The info dialog is created once and refreshed before each show.
                    if (infoDialog == null) {
                        infoDialog = new CurrentGameInfoDialog(this);
                    }
                    updateInfoDialog();
                    infoDialog.show();
                    break;
                case 44:
                    // Online, this marks a rematch and the player as ready; the break skips
                    // showBoard, so the screen does not change here.
                    if (StateGameManager.getInstance().isMultiplayer()) {
                        // a rematch with the same opponent
                        StateGameManager.getInstance().setRivincita(true);
                        ((CustomApplication) getApplication()).stopNextSmazzataTimer();
                        GoogleGameManager.getInstance().addReadyToPlay();
                        break;
                    } else if (StateGameManager.getInstance().getStateGame().isGameOver()) {
                        // Alone, a finished game starts over and an unfinished one deals the next
                        // hand; both then show a fresh board.
                        StateGameManager.getInstance().newSinglePlayerGame("");
                    } else {
                        StateGameManager.getInstance().startNewHand(false, false);
                    }
                    showBoard();
                    break;
                default:
                    playSound(event);
                    break;
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception MainActivity onGameEvent " + event);
            e.printStackTrace();
        }
    }

    /**
     * Card moves and the countdown are sounds; the scopa and the user's wins are music.
     */
    public void playSound(int event) {
        // Silent until the sound service is bound, and again after it disconnects.
        if (soundPoolService == null) {
            return;
        }
        // Events 25 and 28 follow the music setting; 26, 29 and 30 follow the sound setting; any
        // other code plays nothing.
        switch (event) {
            case 25:
                if (SettingsActivity.musicEnabled) {
                    soundPoolService.play(R.raw.bonus_scopa_sound_effect);
                }
                break;
            case 28:
                if (SettingsActivity.musicEnabled) {
                    soundPoolService.play(R.raw.card_flip);
                }
                break;
            case 26:
                if (SettingsActivity.soundEnabled) {
                    soundPoolService.play(R.raw.flipcard);
                }
                break;
            case 29:
                if (SettingsActivity.soundEnabled) {
                    soundPoolService.play(R.raw.countdown);
                }
                break;
            case 30:
                if (SettingsActivity.soundEnabled) {
                    soundPoolService.play(R.raw.countdown_fine);
                }
                break;
            default:
                break;
        }
    }

    public final void shareScore() {
        StateGameManager.StateGame stateGame = StateGameManager.getInstance().getStateGame();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The share text is the share_score string filled with the user's score, the team name
        // from GoogleGameManager and the other side's score.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_score, stateGame.getInt("score_score_user"),
                GoogleGameManager.getInstance().getTeamName(), stateGame.getInt("score_score_android")));
        startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
    }

    /* ------------------------------------------------------------------ popups */

    public void showPopup(int popup) {
        // Only codes 10, 57, 56, 7 and 51 act; any other code is ignored.
        switch (popup) {
            case 10:
                // The logout dialog is created once and reused.
                if (logoutDialog == null) {
                    logoutDialog = new LogoutDialog(this);
                }
                logoutDialog.show();
                break;
            case 57:
                GoogleGameManager.getInstance().showProfile();
                break;
            case 56:
                Toast.makeText(this, GoogleGameManager.getInstance().getTeamName() + " "
                        + getString(R.string.profile_level, GoogleGameManager.getInstance().getOpponentLevel()), Toast.LENGTH_SHORT).show();
                break;
            case 7:
                Toast.makeText(this, R.string.invite_declined, Toast.LENGTH_SHORT).show();
                break;
            case 51:
                Toast.makeText(this, R.string.signin_other_error, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    public boolean isWaitingDialogShown() {
        return onlineGameDialog != null && onlineGameDialog.isShowing();
    }

    public void hidePopup(int popup) {
        // Only code 10 closes the logout dialog and only code 38 the waiting room; other codes, or
        // dialogs never created, are ignored.
        if (popup == 10 && logoutDialog != null) {
            logoutDialog.dismiss();
        } else if (popup == 38 && onlineGameDialog != null) {
            onlineGameDialog.dismiss();
        }
    }

    public void dismissAllDialogs() {
        // Only dialogs that exist and are showing are dismissed; the references are kept so the
        // dialogs can be reused.
        for (android.app.Dialog dialog : new android.app.Dialog[] {infoDialog, logoutDialog, leaveDialog, onlineGameDialog, inviteDialog}) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public void showError(boolean longMessage, String message) {
        Toast.makeText(this, message, longMessage ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void setProgressVisible(boolean visible, String message) {
        // The message is replaced on every call, whether the view is being shown or hidden.
        progressTextView.setText(message);
        progressTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /* ------------------------------------------------------------------ settings and account */

    public boolean areNotificationsEnabled() {
        // Reports whether the user allows this app's notifications at all.
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    /**
     * The deck type changed in the settings.
     */
    public void updateGameMessage(String typeCard) {
        // Both the board and the details pages switch deck; either one may be missing and is then
        // skipped.
        if (boardGameFragment != null) {
            boardGameFragment.setDeckType(typeCard);
        }
        if (detailsAdapter != null) {
            detailsAdapter.setCardType(typeCard);
        }
    }

    /**
     * Signs out of Google; an online game in progress is left first.
     */
    public void resetBoardGameState() {
        // An online game is left while the account is still signed in; only then is it signed out,
        // and the menu is redrawn with the new sign-in state.
        if (StateGameManager.getInstance().isMultiplayer()) {
            GoogleGameManager.getInstance().deleteMe(true);
        }
        GoogleGameManager.getInstance().signOut();
        showMenu();
    }

    public void onStatisticsChanged() {
        // Each of the ten counters reads 0 when missing, so a first run shows all zeros.
        SharedPreferences statistics = getSharedPreferences("statistics", MODE_PRIVATE);
        statisticsTextView.setText(getString(R.string.statistics_text,
                statistics.getInt("stat_today_match", 0), statistics.getInt("stat_today_match_winner", 0),
                statistics.getInt("stat_today_match_lose", 0), statistics.getInt("stat_general_match", 0),
                statistics.getInt("stat_general_match_winner", 0), statistics.getInt("stat_general_match_win_percent", 0),
                statistics.getInt("stat_general_match_lose", 0), statistics.getInt("stat_general_serie_corrente", 0),
                statistics.getInt("stat_general_max_serie_positiva", 0), statistics.getInt("stat_general_max_serie_negativa", 0)));
    }

    /**
     * Page 10 is the profile: photo, name, level and statistics.
     */
    public void showPage(int page) {
        // Only page 10 is handled; any other page shows the leaderboards_unavailable toast.
        if (page == 10) {
            updateProfileDialog();
            setScreen(profileView);
        } else {
            Toast.makeText(this, R.string.leaderboards_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    public void showMenuItem(int item) {
        // Item 52 reveals the leaderboards button; any other value reveals the profile button.
        findViewById(item == 52 ? R.id.leaderboardsButton : R.id.profileButton).setVisibility(View.VISIBLE);
    }

    public void updateProfileDialog() {
        GoogleGameManager manager = GoogleGameManager.getInstance();
        String name = manager.getUserName();
        // A missing name shows as an empty string in front of the level.
        profileNameTextView.setText((name != null ? name : "") + "  "
                + getString(R.string.profile_level, AppPreferences.getInstance().getLevel()));
        // The photo loads only when a URI exists; otherwise the image view keeps what it showed
        // before.
        if (manager.getUriPhotoUser() != null) {
            ImageManager.create(this).loadImage(profilePhotoImageView, manager.getUriPhotoUser());
        }
        // The statistics text is refreshed together with the profile.
        onStatisticsChanged();
    }

    public void setUserNameView(String name) {
        if (boardGameFragment != null) {
            boardGameFragment.setUserNameView(name);
        }
        // The profile screen follows the new name whether or not a board is showing.
        updateProfileDialog();
    }

    public void setUserPhotoView(Uri photo) {
        if (boardGameFragment != null) {
            boardGameFragment.setUserPhotoUri(photo);
        }
        updateProfileDialog();
    }

    /**
     * The user's level badge on the board follows the level just loaded.
     */
    public void setUserLevelView() {
        if (boardGameFragment != null) {
            boardGameFragment.setUserLevelView();
        }
    }

    public void checkVersionApp(Integer versionApp, boolean force) {
        try {
            // The installed package's versionCode is compared with the reported version. A null
            // report, or getPackageInfo failing, shows nothing.
            int installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // Only a strictly newer version prompts an update; force only makes the toast longer.
            if (versionApp != null && versionApp > installed) {
                Toast.makeText(this, R.string.update_app, force ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * New privacy terms open the privacy page once.
     */
    public void checkVersionPrivacyTerms(String versionPrivacyTerms, boolean force) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Example: stored 2 and received 3 saves 3 and opens the privacy page; a later call with 3
        // opens nothing unless force is true. A null version is always ignored.
        if (versionPrivacyTerms != null && (force || !versionPrivacyTerms.equals(preferences.getString("versionPrivacyTerms", "")))) {
            // The version is stored before the page opens, so each new version opens the page
            // once.
            preferences.edit().putString("versionPrivacyTerms", versionPrivacyTerms).commit();
            startActivity(new Intent(this, PrivacyActivity.class));
        }
    }

    /* ------------------------------------------------------------------ online play */

    public void startMultiplayer() {
        // The three pages and their adapter are built only on the first call; later calls reuse
        // them.
        if (multiplayerViewPager.getAdapter() == null) {
            friendsFragment = new FriendsSearchFragment();
            lastGamedFragment = new LastGamedPlayerOnlineFragment();
            searchPlayerFragment = new SearchPlayerFragment();
            final Fragment[] pages = {friendsFragment, lastGamedFragment, searchPlayerFragment};
            final int[] titles = {R.string.tab_friends, R.string.tab_last_gamed, R.string.tab_nickname};
            for (int i = 0; i < pages.length; i++) {
                Bundle args = new Bundle();
                // Pages get 1-based CURRENT_PAGE numbers: friends 1, last played 2, nickname
                // search 3.
                args.putInt("CURRENT_PAGE", i + 1);
                pages[i].setArguments(args);
            }
            // The nickname page reports its searches to this activity's searchPlayer.
            searchPlayerFragment.setListener(this);
            // The anonymous adapter returns the same fragment objects on every call and titles
            // them from the matching string resource.
            multiplayerViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return pages[position];
                }

                @Override
                public int getCount() {
                    return pages.length;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return getString(titles[position]);
                }
            });
        }
        setScreen(multiplayerView);
        // The last-played list is refreshed on every visit to the online screen.
        refreshGameList();
    }

    public void restoreScreen(int viewId) {
        // Only the online button's id restores the online screen; any other id goes to the menu.
        if (viewId == R.id.multiPlayerButton) {
            startMultiplayer();
        } else {
            showMenu();
        }
    }

    @Override
    public void searchPlayer(String nickname) {
        // A nickname search opens the waiting room in invite mode rather than random mode.
        viewGameOnlineDialog(false, true, nickname);
    }

    public void loadAllFriends(boolean askPermission) {
        GoogleGameManager.getInstance().getAllFriends(askPermission);
    }

    public void showFriendsPlayer(PlayerBuffer players, boolean accessGranted, boolean consentRequired) {
        if (friendsFragment != null) {
            friendsFragment.updatePlayers(players, accessGranted, consentRequired);
        }
    }

    public void openFindFriends() {
        // Index 2 is the nickname search page, the third page in the pager.
        multiplayerViewPager.setCurrentItem(2);
    }

    public void openGamesProfile() {
        GoogleGameManager.getInstance().showProfile();
    }

    public void refreshGameList() {
        if (lastGamedFragment != null) {
            lastGamedFragment.refreshList();
        }
    }

    /**
     * The waiting room: a random opponent, an invite to a nickname, or a room joined on invite.
     */
    public void viewGameOnlineDialog(boolean random, boolean invite, String nickname) {
        if (onlineGameDialog == null) {
            onlineGameDialog = new OnlineGameDialog(this);
        }
        // The waiting room always opens with an empty participant list; updateParticipantsList
        // fills it in later.
        onlineGameDialog.showWaitingPlayers(new ArrayList<String>(), random, invite, nickname);
    }

    public void refreshGameOnlineDialog() {
        if (onlineGameDialog != null && onlineGameDialog.isShowing()) {
            // Switches an open waiting room to its table-creation view; a closed one stays closed.
            onlineGameDialog.showCreatingTable();
        }
    }

    public void showWaitFragment() {
        refreshGameOnlineDialog();
    }

    public void updateParticipantsList(List<String> participants) {
        if (onlineGameDialog != null) {
            onlineGameDialog.updatePlayersList(participants);
        }
    }

    /**
     * Invites the players found online.
     */
    public void sendInviteNotifications(List users) {
        // A null list invites nobody. Each element is cast to String, so an element of another
        // type throws ClassCastException.
        for (Object user : users != null ? users : new ArrayList()) {
            GoogleGameManager.getInstance().addInvitedPlayer((String) user);
        }
    }

    /**
     * The dealer's device starts the online hand.
     */
    public void playMultiplayer() {
        // All dialogs close before the hand starts, including the waiting room and any invite.
        dismissAllDialogs();
        StateGameManager sgm = StateGameManager.getInstance();
        // An online game already started goes on with a new hand unless it is over; a finished one
        // goes on only as a rematch. Example: started, over and no rematch gives a new game.
        if (sgm.getStateGame().getBoolean("inizio_partita_multiplayer")
                && (!sgm.getStateGame().isGameOver() || sgm.isRivincitaMultiplayer())) {
            sgm.startMultiplayerHand(false, false);
        } else {
            sgm.newMultiplayerGame("");
        }
        // Both branches end on a fresh board.
        showBoard();
    }

    /**
     * The other devices start the online hand the dealer dealt.
     */
    public void showNextHand() {
        playMultiplayer();
    }

    /**
     * The summary's "continua" between hands, or "chiudi" at the end: online the player is ready
     * for the next hand or leaves; alone the next hand is dealt, or the game is over.
     */
    public void continueGame() {
        StateGameManager sgm = StateGameManager.getInstance();
        // There are four cases: online and running, online and over, alone and over, alone and
        // running.
        if (sgm.isMultiplayer() && !sgm.getStateGame().isGameOver()) {
            // ready: the summary's countdown stops, or its end would add the player again
            ((CustomApplication) getApplication()).stopNextSmazzataTimer();
            GoogleGameManager.getInstance().addReadyToPlay();
        } else if (sgm.isMultiplayer()) {
            // Online and over: the online game is stopped and the menu is shown.
            GoogleGameManager.getInstance().stopMultiplayerGame();
            showMenu();
        } else if (sgm.getStateGame().isGameOver()) {
            showMenu();
        } else {
            // Alone and running: the next hand is dealt on a fresh board.
            sgm.startNewHand(false, false);
            showBoard();
        }
    }

    /**
     * Back on the summary takes the same path as its continue button.
     */
    public void onBackPressedSummary(boolean timeout) {
        continueGame();
    }

    public void abandonMultiplayerGame(boolean yes) {
        // Only a confirmed leave acts; a refusal simply returns.
        if (yes) {
            // the other players learn at once that this one left
            GoogleGameManager.getInstance().killAppNotifications();
            GoogleGameManager.getInstance().deleteMe(true);
            showMenu();
        }
    }

    /**
     * The online game was cancelled; direct is true when this device left it.
     */
    public void closeMatch(boolean direct) {
        // Dialogs close first, including the waiting room and any invite.
        dismissAllDialogs();
        // a finished game keeps its summary on screen
        if (summaryScoreFragment == null || !StateGameManager.getInstance().getStateGame().isGameOver()) {
            // The menu replaces the screen unless the summary is up and the game is over.
            showMenu();
        }
    }

    public void continueAfterOpponentLeft() {
        Toast.makeText(this, R.string.opponent_left, Toast.LENGTH_SHORT).show();
    }

    public void showNoRevengeMessage() {
        // The toast shows only once the game is over.
        if (StateGameManager.getInstance().getStateGame().isGameOver()) {
            Toast.makeText(this, R.string.no_revenge, Toast.LENGTH_SHORT).show();
        }
    }

    public void removeRevengeMessage() {
        StateGameManager.getInstance().setRivincita(false);
    }

    /**
     * A turn ran out of time: the user's turn plays a card by itself; an absent opponent's turn is
     * played by the computer.
     */
    public void onTurnTimerEnd(int tablePosition, boolean timeout, String caller) {
        AppLog.log("MainActivity onTurnTimerEnd " + tablePosition + " " + caller);
        // Without a board there is no turn to finish.
        if (boardGameFragment == null) {
            return;
        }
        // Position 1 finishes the board's own turn at once; any other position moves the game on
        // through nextCard, as the engine decides.
        if (tablePosition == 1) {
            // Calls onFinish of the board's turnTimer directly, without waiting for its countdown.
            boardGameFragment.turnTimer.onFinish();
        } else {
            nextCard(false, false);
        }
    }

    public void setOpponentLevel(int level) {
        if (boardGameFragment != null) {
            boardGameFragment.setOpponentLevelView(level);
        }
    }

    public void showOpponentName(String name) {
        if (boardGameFragment != null) {
            boardGameFragment.setOpponentNameView(name);
        }
    }

    public void onRoomUpdate(String name, int tablePosition) {
        // Only table position 0 changes the opponent name shown.
        if (tablePosition == 0) {
            showOpponentName(name);
        }
    }

    /**
     * The seconds left before the next online hand, beside the opponent's name (-1: none).
     */
    public void updateOpponentNameTimer(int seconds) {
        // Example: team name Blu with 5 seconds shows "Blu (5)"; any negative value shows the name
        // alone.
        showOpponentName(GoogleGameManager.getInstance().getTeamName() + (seconds >= 0 ? " (" + seconds + ")" : ""));
    }

    public void updateScoreTimer(int seconds) {
        if (summaryScoreFragment != null) {
            // The summary's continue button shows the countdown; without a summary the value is
            // dropped.
            summaryScoreFragment.updateContinueGameButton(seconds);
        }
    }

    public void updateWaitSyncTimer(int seconds) {
        if (boardGameFragment != null && boardGameFragment.attendereSpotTextView != null) {
            // A non-negative count shows with a leading space; a negative one clears and hides the
            // text.
            boardGameFragment.attendereSpotTextView.setText(seconds >= 0 ? " " + seconds : "");
            boardGameFragment.attendereSpotTextView.setVisibility(seconds >= 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public boolean isClosing() {
        return isFinishing();
    }

    /* ------------------------------------------------------------------ invites */

    /**
     * An invite: from the notification's "Sì" it is accepted at once, otherwise the user is asked.
     */
    public void showInvite(final Intent intent) {
        final String idGame = intent.getStringExtra("idGame");
        // Stored before either branch, so acceptInvite can read it and declineInviteForError can
        // find its game id.
        pendingInvite = intent;
        // With invitoAccettato set there is no dialog; acceptInvite runs directly.
        if (intent.getBooleanExtra("invitoAccettato", false)) {
            acceptInvite();
            return;
        }
        // A new dialog is built on each call, and the field keeps only the latest one, which
        // isSfidaDialogShowing and dismissInviteDialog use. The message is fixed Italian text
        // around the inviter's display name.
        inviteDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(intent.getStringExtra("displayNamePlayer") + " ti ha invitato a giocare, accetti la sfida?")
                .setPositiveButton(R.string.yes_button_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acceptInvite();
                    }
                })
                .setNegativeButton(R.string.no_button_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No declines by the id captured when the dialog was built, then forgets
                        // the pending invite.
                        declineInvite(idGame);
                        resetInviteState();
                    }
                })
                .create();
        inviteDialog.show();
    }

    public final void acceptInvite() {
        Intent invite = pendingInvite;
        // There is nothing to accept once the invite has been taken or dropped.
        if (invite == null) {
            return;
        }
        // Without a user the intent stays pending, and setStartOnSignIn(true) is set so the invite
        // can be taken up later.
        if (!GoogleGameManager.getInstance().hasUser()) {
            // signed in later, restorePendingInvite takes it up
            GoogleGameManager.getInstance().setStartOnSignIn(true);
            return;
        }
        // Cleared before matchmaking, so a second call, such as restorePendingInvite, returns at
        // once.
        pendingInvite = null;
        // the invite's notification goes: swiping it away later would decline the game
        if (invite.getIntExtra("notificationId", -1) != -1) {
            // The id comes from the intent; -1 means it carried none.
            NotificationManagerCompat.from(this).cancel(invite.getIntExtra("notificationId", -1));
        }
        NotificheDiGiocoRicevuteManager.getInstance().clearNotification();
        // A missing variantGame extra is passed as -1.
        GoogleGameManager.getInstance().findFriendMatchOnline(invite.getStringExtra("idGame"),
                invite.getIntExtra("variantGame", -1));
    }

    public void restorePendingInvite() {
        acceptInvite();
    }

    public void resetInviteState() {
        pendingInvite = null;
        NotificheDiGiocoRicevuteManager.getInstance().clearNotification();
    }

    public void declineInvite(String idGame) {
        GoogleGameManager.getInstance().declineFriendMatch(idGame, "MainActivity");
    }

    public void declineInviteForError() {
        // With no pending invite there is nothing to decline, but the state is still reset and the
        // error is still shown.
        if (pendingInvite != null) {
            declineInvite(pendingInvite.getStringExtra("idGame"));
        }
        resetInviteState();
        // Code 51 is the sign-in error toast.
        showPopup(51);
    }

    public boolean isSfidaDialogShowing() {
        return inviteDialog != null && inviteDialog.isShowing();
    }

    /**
     * Also called from the decline broadcast receiver; the invite state is reset even when no
     * dialog exists.
     */
    public void dismissInviteDialog() {
        if (inviteDialog != null) {
            inviteDialog.dismiss();
        }
        resetInviteState();
    }
}
