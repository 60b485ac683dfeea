/*
 * Drives the app from its main screen on a small mdpi screen: tapping the new-game button must
 * open the board with the table cards and the user's first row all visible.
 */
package it.dt.cirulla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import it.dt.cirulla.ui.fragment.BoardGameFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class MainActivityTest {

    @Test
    public void newGameFromTheMainScreenDealsTheBoard() {
        MainActivity activity = RunApp.start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newGameButton).getVisibility());

        activity.findViewById(R.id.newGameButton).performClick();
        // waitForUser idles the app in 100 ms steps until the user can tap a card, a dialog shows
        // or the summary appears, so the deal is over before the checks.
        new GameDriver(activity).waitForUser();

        BoardGameFragment board = activity.boardGameFragment;
        assertNotNull(board);
        for (BoardGameFragment.CardView card : board.carteSulTavolo) {
            assertNotNull(card);
            assertEquals(View.VISIBLE, card.getVisibility());
        }
        for (BoardGameFragment.CardView card : board.carteGiocatoreBottom[0]) {
            assertNotNull(card);
            assertEquals(View.VISIBLE, card.getVisibility());
        }
    }
}
