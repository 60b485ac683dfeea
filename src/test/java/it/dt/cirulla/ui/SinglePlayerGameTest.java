/*
 * These tests play single-player hands through GameDriver, which starts a game from a fixed seed,
 * so each seed always gives the same deal described in its comment, and a second argument that
 * picks the dealer. Assertions read the match state from StateGameManager through string keys such
 * as "progressivo_carta" and "score_score_user", and the views of MainActivity's fragments. The
 * tests follow a hand from the deal to the summary and the next hand, through the dialogs for the
 * matta and for a choice of captures, the scopa's sound and vibration, the end of a game with its
 * statistics, and resuming a saved hand after the app starts again.
 */
package it.dt.cirulla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import it.dt.cirulla.ui.fragment.BoardGameFragment;
import unnamed.BitmapScaler;
import unnamed.SummaryScoreFragment;
import unnamed.StateGameManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class SinglePlayerGameTest {

    @Test
    public void aHandGoesFromTheDealToTheSummaryAndTheNextHand() {
        // seed 36: the board totals 30, the user deals and takes it with two points
        GameDriver game = GameDriver.start(36, 1);
        // The second argument 1 makes the user the dealer for seed 36.
        BoardGameFragment board = game.board();
        int faceDown = 0;
        // All three of the user's cards must be visible, while a placeholder that is showing marks
        // one of the opponent's cards still face down.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, board.carteGiocatoreBottom[0][i].getVisibility());
            faceDown += board.opponentPlaceholders[i].getVisibility() == View.VISIBLE ? 1 : 0;
        }
        // the computer leads: one of its cards is already on the table
        assertEquals(1, game.state.getTopTrick().size());
        assertEquals(2, faceDown);
        // The dealer's take of the board totalling 30 counts here as two scope and as two declared
        // points.
        assertEquals(2, (int) game.state.getInt("scope_utente"));
        assertEquals(2, (int) game.state.getInt("accusi_utente"));
        assertEquals("2", board.scopeUserTextView.getText().toString());

        // One step plays a card for each side, so the card counter moves on by two.
        int played = game.state.getInt("progressivo_carta");
        game.step();
        assertEquals(played + 2, (int) game.state.getInt("progressivo_carta"));

        game.playUntilSummary();
        assertNotNull(game.activity.summaryScoreFragment);
        assertEquals(36, (int) game.state.getInt("progressivo_carta"));
        // At the summary every card has its taken flag cleared and an owner id of 0 or 1.
        for (StateGameManager.Card card : game.state.getAllCards()) {
            assertFalse(card.isTaken());
            assertTrue(card.getPlayerId() == 0 || card.getPlayerId() == 1);
        }
        // In the first hand the running total equals the last hand's score, for example 12 and 12.
        assertEquals(game.state.getInt("score_ultimamano_user"), game.state.getInt("score_score_user"));
        // The label's text is trimmed before it is compared with the total.
        assertEquals(game.state.getInt("score_score_user") + "",
                game.activity.summaryScoreFragment.punteggioUserText.getText().toString().trim());

        game.activity.summaryScoreFragment.getView().findViewById(R.id.detailsScoreCustomButton).performClick();
        game.idle(1000);
        // The details pager has five pages; page 3's title has a space on each side.
        assertEquals(5, game.activity.detailsViewPager.getAdapter().getCount());
        assertEquals(" Scope ", game.activity.detailsViewPager.getAdapter().getPageTitle(3));

        // Back closes the details and returns to the summary, where the continue button must be
        // showing.
        game.activity.onBackPressed();
        int total = game.state.getInt("score_score_user");
        View next = game.activity.summaryScoreFragment.getView().findViewById(R.id.continueGameMultiplayerScoreSummaryCustomButton);
        assertTrue(next.isShown());
        next.performClick();
        game.waitForUser();
        assertNotNull(game.activity.boardGameFragment);
        // Dealing passes from the user, who dealt this hand, to player 0, and the running total is
        // carried into the new hand.
        assertEquals(0, (int) game.state.getInt("giocatore_mazziere"));
        assertEquals(total, (int) game.state.getInt("score_score_user"));
    }

    @Test
    public void aDeclaredRowWithTheMattaAsksItsValue() {
        // seed 16: the user's first row is the matta with two low cards, a Cirulla
        GameDriver game = GameDriver.start(16, 0);
        // A Cirulla adds three scope to the user and shows this toast as soon as the game starts.
        assertEquals("Cirulla: pi\u00f9 3 scope.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, (int) game.state.getInt("scope_utente"));
        BoardGameFragment board = game.board();
        assertTrue(board.mattaDialog.isShowing());
        // The dialog offers three values for the matta.
        assertEquals(3, board.mattaDialog.listView.getAdapter().getCount());

        // Picking row 1 sets the matta's value to 2, and every wildcard card then reports that
        // value.
        GameDriver.chooseRow(board.mattaDialog.listView, 1);
        game.waitForUser();
        assertFalse(board.mattaDialog.isShowing());
        assertEquals(2, (int) game.state.getInt("valore_matta"));
        for (StateGameManager.Card card : game.state.getAllCards()) {
            if (card.isWildcard()) {
                assertEquals(2, card.getValue());
            }
        }
        // With the dialog closed the user has a card to play again.
        assertNotNull(game.userCard());
    }

    @Test
    public void aCardWithSeveralCapturesAsksWhichToTake() {
        GameDriver game = GameDriver.start(16, 0);
        // One step reaches the user's turn with the 2 of denari in hand.
        game.step();
        // the 2 of denari can take the 2 on the table or make 15 with two others
        game.userCard().performClick();
        game.waitForUser();
        BoardGameFragment board = game.board();
        assertTrue(board.preseDialog.isShowing());
        // The option in row 1 is read before it is picked, so the check below covers exactly the
        // cards chosen.
        List options = board.preseDialog.adapter.getItem(1);
        assertEquals(2, board.preseDialog.adapter.getCount());

        GameDriver.chooseRow(board.preseDialog.listView, 1);
        game.waitForUser();
        for (Object option : options) {
            BoardGameFragment.CardView view = (BoardGameFragment.CardView) option;
            for (StateGameManager.Card card : game.state.getAllCards()) {
                // Cards in the state are matched to views by suit and value, through getSeed and
                // getSymbol.
                if (card.getSuit() == view.getSeed() && card.getValue() == view.getSymbol()) {
                    // After the capture each chosen card has owner id 1 and a cleared taken flag.
                    assertEquals(1, card.getPlayerId());
                    assertFalse(card.isTaken());
                }
            }
        }
    }

    @Test
    public void aScopaIsScoredWithItsSoundAndVibration() throws Exception {
        GameDriver game = GameDriver.start(16, 0);
        // A ShadowMediaPlayer data source lasting 600000 ms with no preparation delay keeps the
        // jingle playing while the test checks it.
        DataSource source = DataSource.toDataSource("bonus_scopa");
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(600000, 0));
        MediaPlayer jingle = new MediaPlayer();
        shadowOf(jingle).setDataSource(source);
        shadowOf(jingle).setState(ShadowMediaPlayer.State.PREPARED);
        // Putting the prepared player under the scopa sound's resource makes the service play this
        // object, whose isPlaying can be checked.
        game.activity.soundPoolService.players.put(R.raw.bonus_scopa_sound_effect, jingle);
        // At most 20 steps are taken, stopping at the computer's first scopa.
        for (int i = 0; i < 20 && game.state.getInt("scope_avversario") == 0; i++) {
            game.step();
        }
        // the computer swept the table with its card
        assertEquals(1, (int) game.state.getInt("scope_avversario"));
        assertTrue(jingle.isPlaying());
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The scopa also vibrates the device for 500 ms.
        assertEquals(500L, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void theGameEndsPastTheTargetAndANewGameStarts() {
        GameDriver game = GameDriver.start(16, 0);
        // A score of 60 puts the user past the game's target, so this hand ends the game.
        game.state.putInt("score_score_user", 60);
        game.playUntilSummary();
        assertTrue(game.state.isGameOver());
        SummaryScoreFragment summary = game.activity.summaryScoreFragment;
        assertEquals("Hai vinto!", summary.headerHalfText.getText().toString().trim());
        // The stored count of games won goes from 0 to 1.
        assertEquals(1, game.activity.getSharedPreferences("statistics", Context.MODE_PRIVATE).getInt("stat_general_match_winner", 0));

        // At the end of a game only the button for a new game is shown, not the close button.
        assertFalse(summary.getView().findViewById(R.id.chiudiScoreSummaryCustomButton).isShown());
        View again = summary.getView().findViewById(R.id.continuaScoreSummaryCustomButton);
        assertTrue(again.isShown());
        again.performClick();
        assertNotNull(game.activity.boardGameFragment);
        assertFalse(game.state.isGameOver());
        // The new game begins from a score of 0.
        assertEquals(0, (int) game.state.getInt("score_score_user"));

        // the statistics survive the app's restart
        MainActivity restarted = RunApp.start();
        // The message argument prints the whole statistics text if the check fails.
        assertTrue(restarted.statisticsTextView.getText().toString(),
                restarted.statisticsTextView.getText().toString().contains("1 partite, 1 vinte"));
    }

    @Test
    public void theInfoDialogCountsTheCardsLeftInTheDeck() {
        GameDriver game = GameDriver.start(36, 0);
        game.activity.onGameEvent(43);
        // the user leads: 10 cards dealt, 30 left
        assertEquals("30", game.activity.infoDialog.deckCounterText.getText().toString());
        // After play moves the counter to 6, the dialog shows 24 cards, six fewer than at the
        // start.
        while (game.state.getInt("progressivo_carta") < 6) {
            game.step();
        }
        game.activity.onGameEvent(43);
        assertEquals("24", game.activity.infoDialog.deckCounterText.getText().toString());
    }

    @Test
    public void leavingMidHandAndStartingAgainResumesTheHand() {
        // Two steps put the hand mid-way before the pause.
        GameDriver game = GameDriver.start(36, 0);
        game.step();
        game.step();
        int played = game.state.getInt("progressivo_carta");
        String topTrick = game.state.toJsonTopCards();
        // onPause stores the hand, which the new start below then finds.
        game.activity.onPause();

        MainActivity restarted = RunApp.start();
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.continueGameButton).getVisibility());
        restarted.findViewById(R.id.continueGameButton).performClick();
        assertEquals("Continua partita salvata!", ShadowToast.getTextOfLatestToast());
        // The restarted activity is wrapped in a new driver, which reads the game state again.
        GameDriver resumed = new GameDriver(restarted);
        resumed.waitForUser();
        assertEquals(played, (int) resumed.state.getInt("progressivo_carta"));
        // the deck stands face down by the dealer, over the cards still to deal
        assertEquals(BitmapScaler.getX(0, 0), restarted.boardGameFragment.deckImageView.getX(), 0);
        assertEquals(BitmapScaler.getY(0, 0), restarted.boardGameFragment.deckImageView.getY(), 0);
        // The cards on the table are compared as JSON, so both the cards and their order must
        // match.
        assertEquals(topTrick, resumed.state.toJsonTopCards());
        resumed.playUntilSummary();
        assertNotNull(restarted.summaryScoreFragment);
    }
}
