package it.dt.cirulla.ui;

import android.widget.ListView;

import it.dt.cirulla.ui.fragment.BoardGameFragment;
import unnamed.StateGameManager;

/**
 * Plays a single-player game on the real screens, as the user would: taps the first card of the
 * current row, and answers the dialogs.
 */
public class GameDriver {

    public final MainActivity activity;
    /**
     * Read once, when the driver is built; the driver keeps that state object.
     */
    public final StateGameManager.StateGame state = StateGameManager.getInstance().getStateGame();

    public GameDriver(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * A new game whose first hand is dealt from the seed, as a saved game is dealt again.
     */
    public static GameDriver start(long seed, int dealer) {
        GameDriver driver = new GameDriver(RunApp.start());
        // Seed and dealer go in after the new game is set up and before the hand is dealt, so the
        // deal uses them.
        StateGameManager.getInstance().newSinglePlayerGame("");
        driver.state.putString("seed_carte", String.valueOf(seed));
        driver.state.putInt("giocatore_mazziere", dealer);
        StateGameManager.getInstance().startNewHand(false, true);
        // The board must be showing before waitForUser looks for a card to tap.
        driver.activity.showBoard();
        driver.waitForUser();
        return driver;
    }

    public void idle(long millis) {
        RunApp.idle(millis);
    }

    public BoardGameFragment board() {
        return activity.boardGameFragment;
    }

    public static void chooseRow(ListView list, int position) {
        // Builds the row's view and clicks it as a tap would; position is also passed as the row
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * One move of the user (a card, a capture, a matta value), then the game runs on; false when
     * there is nothing to do but wait.
     */
    public boolean step() {
        BoardGameFragment board = board();
        boolean acted = false;
        // No board is shown yet, so there is nothing to tap.
        if (board == null) {
            return false;
        } else if (board.preseDialog != null && board.preseDialog.isShowing()) {
            // Always takes the first option.
            chooseRow(board.preseDialog.listView, 0);
            acted = true;
        } else if (board.mattaDialog != null && board.mattaDialog.isShowing()) {
            chooseRow(board.mattaDialog.listView, 0);
            acted = true;
        } else {
            BoardGameFragment.CardView card = userCard();
            if (card != null) {
                card.performClick();
                acted = true;
            }
        }
        // Lets the game run on even when nothing was tapped, so the caller can keep calling step.
        waitForUser();
        return acted;
    }

    /**
     * Lets the game run until the user has something to do, or the hand is over.
     */
    public void waitForUser() {
        // At most 3000 waits of 100 ms, 300 seconds of app time; after that it returns anyway.
        for (int i = 0; i < 3000; i++) {
            idle(100);
            BoardGameFragment board = board();
            // Stops at the summary, when the board is gone, when a card can be tapped, or when a
            // dialog waits for a choice.
            if (activity.summaryScoreFragment != null || board == null || userCard() != null
                    || board.preseDialog != null && board.preseDialog.isShowing()
                    || board.mattaDialog != null && board.mattaDialog.isShowing()) {
                return;
            }
        }
    }

    /**
     * The first card of the user's current row that can be tapped, or null when it is not the
     * user's turn.
     */
    public BoardGameFragment.CardView userCard() {
        // One past the turn number while cards remain to play; for example, turn 2 with cards left
        // gives row 3.
        int row = state.getTurnNumber() + (state.getCardsToPlayCount() != 0 ? 1 : 0);
        // Rows 1 to 6 index carteGiocatoreBottom from 0.
        if (board() != null && row >= 1 && row <= 6) {
            for (BoardGameFragment.CardView card : board().carteGiocatoreBottom[row - 1]) {
                if (card != null && card.isClickable()) {
                    return card;
                }
            }
        }
        return null;
    }

    public void playUntilSummary() {
        // 200 steps bound a game that never reaches the summary.
        for (int i = 0; i < 200 && activity.summaryScoreFragment == null; i++) {
            step();
        }
    }
}
