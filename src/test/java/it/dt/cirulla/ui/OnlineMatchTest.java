package it.dt.cirulla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import it.dt.cirulla.service.MultiplayerFirebaseCloudMessagingService;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import unnamed.DatabaseManager;
import unnamed.GoogleGameManager;
import unnamed.PushService;
import unnamed.StateGameManager;

/**
 * Online games between the signed-in user and a second player whose app is played by writing to
 * the realtime database what it writes (OnlineOpponent).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class OnlineMatchTest {

    // the room's time: the first hand has a declaration of each side, the user's with the matta
    static final long ROOM_TIME = 1765584000516L;

    // where the app's push messages go
    PushService push;
    MainActivity main;
    GameDriver game;
    OnlineOpponent bruno = new OnlineOpponent("Bruno", 0);
    /**
     * Each nextLong is the seed of one hand of the room, in order, so waitForBoard must take
     * exactly one seed per dealt hand; invite() replaces this generator to match its own room's
     * time.
     */
    Random room = new Random(ROOM_TIME);

    @Before
    public void signIn() throws Exception {
        push = PushService.start(RuntimeEnvironment.getApplication());
        // Games and lobby left by an earlier test are cleared, so the user joins only the room
        // this test opens.
        DatabaseManager.getInstance().getReference("cirulla0Games").removeValue();
        DatabaseManager.getInstance().getReference("cirullaMMatchMaker").setValue("none");
        main = RunApp.start();
        // Sign-in comes before the driver is made, as every online step needs a user.
        OnlinePlayTest.signIn(main);
        game = new GameDriver(main);
    }

    @After
    public void signOut() {
        OnlinePlayTest.leaveAndSignOut();
        push.stop();
    }

    /**
     * The user joins the second player's random-match room; the hand is dealt from the room's seed.
     */
    void startRandomMatch() {
        bruno.openRandomRoom(ROOM_TIME);
        main.findViewById(R.id.multiPlayerButton).performClick();
        // The multiplayer screen needs this time before its random-match button can be tapped.
        RunApp.idle(500);
        main.findViewById(R.id.randomMatchButton).performClick();
        waitForBoard();
    }

    void waitForBoard() {
        // Waits up to 200 steps of 100 ms, 20 s of the main thread's clock, for the board to show
        // this hand's seed.
        String seed = String.valueOf(room.nextLong());
        for (int i = 0; i < 200 && !(main.boardGameFragment != null && main.gameView.isShown()
                && seed.equals(game.state.getString("seed_carte_multiplayer"))); i++) {
            RunApp.idle(100);
        }
        assertTrue(StateGameManager.getInstance().isMultiplayer());
        assertEquals(seed, game.state.getString("seed_carte_multiplayer"));
        assertNotNull(main.boardGameFragment);
    }

    String message() {
        // Null once the room has been removed.
        return (String) OnlineOpponent.read("cirulla0Games/" + bruno.room.getKey() + "/message");
    }

    /**
     * Plays the hand to its summary: the user's cards through the board, the second player's
     * written to the room once the board waits for them. Returns the user's declared move.
     */
    String playHand() {
        String declared = null;
        int last = -1;
        int still = 0;
        // At most 3000 steps of 100 ms, 300 s of the main thread's clock, to reach the summary.
        for (int i = 0; i < 3000; i++) {
            RunApp.idle(100);
            if (main.summaryScoreFragment != null) {
                break;
            }
            int played = game.state.getInt("progressivo_carta");
            // Counts consecutive steps in which no card was played; 20 of them are 2 s with the
            // board standing still.
            still = played == last ? still + 1 : 0;
            last = played;
            // The user's card or an open prese or matta dialog means the board waits for the user,
            // and the driver answers.
            if (game.userCard() != null || main.boardGameFragment.preseDialog != null && main.boardGameFragment.preseDialog.isShowing()
                    || main.boardGameFragment.mattaDialog != null && main.boardGameFragment.mattaDialog.isShowing()) {
                game.step();
                // Messages starting with "1*" are the user's; only the first that carries a
                // declaration is kept.
                if (message().startsWith("1*")) {
                    // the user's move, written to the room under the user's room position
                    declared = declared == null && message().contains(";true;") ? message() : declared;
                }
            } else if (game.state.getInt("giocatore_di_turno") == 0 && still >= 20 && main.boardGameFragment.cardsToDeal == 0) {
                bruno.play();
                // Up to 50 steps of 100 ms for the board to play that card.
                for (int j = 0; j < 50 && game.state.getInt("progressivo_carta") == played; j++) {
                    RunApp.idle(100);
                }
                // the second player's card is played on the board, after its declaration
                assertNotEquals(played, (int) game.state.getInt("progressivo_carta"));
                // Its move was played, so the standing-still count starts over.
                still = 0;
            }
        }
        assertNotNull(main.summaryScoreFragment);
        return declared;
    }

    @Test
    public void aRandomMatchIsPlayedOnlineFromTheDealToTheEndOfTheGame() {
        startRandomMatch();
        String declared = playHand();
        // each side declared once; the user's declaration with the matta sends its value
        assertTrue(game.state.getInt("accusi_utente") > 0);
        assertTrue(game.state.getInt("accusi_avversario") > 0);
        assertNotNull(declared);
        // The last field of the move is its declared value; a matta declaration must send a value
        // other than 0.
        assertFalse(declared, declared.endsWith(";0"));

        // both ready: the next hand is dealt from the room's next seed
        main.summaryScoreFragment.getView().findViewById(R.id.continuaScoreSummaryCustomButton).performClick();
        bruno.ready();
        waitForBoard();
        // A score of 60 before the second hand makes that hand end the game; the leaderboard check
        // below rests on the same 60.
        game.state.putInt("score_score_user", 60);
        playHand();
        assertTrue(game.state.isGameOver());
        assertEquals("Hai vinto!", main.summaryScoreFragment.headerHalfText.getText().toString().trim());
        assertEquals(1, main.getSharedPreferences("statistics", Context.MODE_PRIVATE).getInt("stat_general_match_winner", 0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getLong("last_submit_score_leaderboard", 0) >= 60);
    }

    @Test
    public void backDuringAnOnlineGameAsksAndLeavingRemovesTheRoom() {
        startRandomMatch();
        main.onBackPressed();
        assertTrue(main.leaveDialog.isShowing());
        // The second button keeps the game going; the first one, tapped below, leaves.
        main.leaveDialog.findViewById(R.id.secondButtonCustomDialog).performClick();
        assertFalse(main.leaveDialog.isShowing());
        assertEquals(View.VISIBLE, main.gameView.getVisibility());

        main.onBackPressed();
        main.leaveDialog.findViewById(R.id.firstButtonCustomDialog).performClick();
        // Leaving removes the room in the database, which takes this long to be done.
        RunApp.idle(1000);
        assertEquals(View.VISIBLE, main.menuView.getVisibility());
        assertNull(OnlineOpponent.read("cirulla0Games/" + bruno.room.getKey()));
    }

    /**
     * The push message of the second player's app, closed while in the room.
     */
    void killApp() {
        Bundle data = new Bundle();
        // The value is the leaving player's name in the room, and idGame names the room.
        data.putString("positionRoomPlayerKillApp", "Bruno");
        data.putString("idGame", bruno.room.getKey());
        Robolectric.setupService(MultiplayerFirebaseCloudMessagingService.class).onMessageReceived(new RemoteMessage(data));
        RunApp.idle(2000);
    }

    @Test
    public void aKillAppMessageEndsTheGameAndLeavesNoRoom() {
        startRandomMatch();
        killApp();
        assertFalse(StateGameManager.getInstance().isMultiplayer());
        assertEquals(View.VISIBLE, main.menuView.getVisibility());
        assertNull(OnlineOpponent.read("cirulla0Games/" + bruno.room.getKey()));
    }

    @Test
    public void aKillAppMessageRemovesTheNotificationOfItsInvite() {
        // in the background the invite is a notification; its sender closes the app before an answer
        RunApp.controller.pause();
        invite(ROOM_TIME);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        killApp();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aMoveThatSkipsTheMoveCounterEndsTheGame() {
        startRandomMatch();
        // the second player's move 1 comes without its move 0: a move was lost
        bruno.counter = 0;
        bruno.play();
        RunApp.idle(2000);
        assertFalse(StateGameManager.getInstance().isMultiplayer());
        assertEquals(View.VISIBLE, main.menuView.getVisibility());
    }

    @Test
    public void aMoveThatFindsNoMessageSlotIsTriedTenTimesThenGivenUp() {
        startRandomMatch();
        // With the room's message slot gone, every write of the move finds no slot.
        bruno.room.child("message").removeValue();
        RunApp.idle(100);
        // Only the log lines of this send are counted.
        ShadowLog.clear();
        String move = "1*0*Anna*0=b*7;d;0;false;false;0";
        GoogleGameManager.getInstance().sendMessagePlayer(move);
        // Time enough for all ten tries to end.
        RunApp.idle(60000);
        assertEquals(10, ShadowLog.getLogsForTag("Cirulla").stream()
                .filter(item -> item.msg.equals("GoogleGameManager sendMessagePlayer onComplete message: " + move)).count());
    }

    @Test
    public void aPlayerLeavingBeforeTheStartTakesOutOnlyTheirOwnEntry() {
        GoogleGameManager manager = GoogleGameManager.getInstance();
        // a name that is not in the room's list leaves the list as it is
        assertEquals("Bruno_Bruno_1_45_3", manager.buildMessage("Bruno_Bruno_1_45_3", "Anna", false));
        // a name that is part of another player's name takes out its own entry alone
        assertEquals("Annalisa_Annalisa_1_45_3_cirulla_Bruno_Bruno_1_45_3", manager.buildMessage(
                "Annalisa_Annalisa_1_45_3_cirulla_Anna_Anna_1_45_3_cirulla_Bruno_Bruno_1_45_3", "Anna", false));
        // A list of another player alone is not changed.
        assertEquals("Annalisa_Annalisa_1_45_3", manager.buildMessage("Annalisa_Annalisa_1_45_3", "Anna", false));
    }

    void invite(long time) {
        // The seeds follow the room that is joined, so waitForBoard finds this room's first seed.
        room = new Random(time);
        bruno.openFriendRoom(time);
        bruno.invite();
    }

    @Test
    public void anInviteAcceptedFromTheDialogOrTheNotificationStartsTheOnlineGame() {
        invite(ROOM_TIME);
        assertTrue(main.inviteDialog.isShowing());
        main.inviteDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitForBoard();
        // The first game is left before the second invite comes.
        GoogleGameManager.getInstance().deleteMe(true);
        RunApp.idle(1000);

        // in the background the invite is a notification; its "Si" opens the app on the game
        RunApp.controller.pause();
        // One millisecond later makes a new room with its own sequence of seeds.
        invite(ROOM_TIME + 1);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The first action is "Si"; its saved intent is delivered to the running activity as a new
        // intent.
        Intent yes = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        RunApp.controller.newIntent(yes);
        waitForBoard();
        // Accepting the invite takes its notification away.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
