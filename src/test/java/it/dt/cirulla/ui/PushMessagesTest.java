/*
 * Drives the app through the pushes it sends, an invite by nickname, its withdrawal when the user
 * cancels and the kill-app when leaving a random game, then checks that a send with unaccepted
 * credentials is refused. A PushService started by the test collects the messages; message() polls
 * it in real time for the one message of a room that carries a given field, and messages() does
 * the filtering. The database's games and matchmaker entry are reset first so the random match
 * joins only the room the OnlineOpponent opens.
 */
package it.dt.cirulla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import unnamed.DatabaseManager;
import unnamed.GoogleGameManager;
import unnamed.PushService;

/**
 * The push messages the app sends (an invite, its withdrawal, the kill-app on leaving a game)
 * reach this machine's stand-in of the push service, with a token the service issued.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class PushMessagesTest {

    PushService push;

    @After
    public void stop() {
        OnlinePlayTest.leaveAndSignOut();
        // Null when the test failed before starting the service.
        if (push != null) {
            push.stop();
        }
    }

    /**
     * Lets the app's network threads work, in real time.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms real sleep plus 100 ms of main-thread time, about 10 s of
        // wall clock; it returns without failing when time runs out, so callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            RunApp.idle(100);
        }
    }

    /**
     * The one message of the room that carries the named field, once the stand-in took it.
     */
    JSONObject message(String room, String field) throws InterruptedException {
        // The extra second after the first match gives a duplicate send time to arrive, so the
        // check for exactly one message can catch it.
        waitFor(() -> !messages(room, field).isEmpty());
        RunApp.idle(1000);
        List<JSONObject> messages = messages(room, field);
        assertEquals(1, messages.size());
        return messages.get(0);
    }

    List<JSONObject> messages(String room, String field) {
        List<JSONObject> messages = new ArrayList<>();
        for (JSONObject message : push.getMessages()) {
            JSONObject data = message.optJSONObject("data");
            // Messages with no data object, of another room or without the field are skipped
            // rather than failing the search.
            if (data != null && room.equals(data.optString("idGame")) && data.has(field)) {
                messages.add(message);
            }
        }
        return messages;
    }

    @Test
    public void anInviteItsWithdrawalAndTheKillAppOnLeavingReachThePushService() throws Exception {
        // Clearing the games and the lobby means the random match below can only join the room the
        // opponent opens.
        DatabaseManager.getInstance().getReference("cirulla0Games").removeValue();
        DatabaseManager.getInstance().getReference("cirullaMMatchMaker").setValue("none");
        push = PushService.start(RuntimeEnvironment.getApplication());
        MainActivity main = SignedInPlayerTest.restart();
        OnlinePlayTest.signIn(main);

        // an invite to a friend by nickname
        main.findViewById(R.id.multiPlayerButton).performClick();
        main.multiplayerViewPager.setCurrentItem(2);
        RunApp.idle(500);
        main.searchPlayerFragment.nicknameEditText.setText("Bruno");
        main.searchPlayerFragment.firstButton.performClick();
        // Read right after the click; the invite and its withdrawal are both matched on this room
        // id.
        String room = GoogleGameManager.getInstance().currentGameId;
        JSONObject invite = message(room, "displayNamePlayer");
        // The push goes to a topic built from a fixed prefix and the invited nickname, not to a
        // device token.
        assertEquals("cirullaBruno", invite.getString("topic"));
        assertEquals("Anna", invite.getJSONObject("data").getString("displayNamePlayer"));

        // nobody came: the player cancels, and the invite is withdrawn
        for (int i = 0; i < 400 && main.onlineGameDialog.annullaButton.getVisibility() != View.VISIBLE; i++) {
            RunApp.idle(100);
        }
        main.onlineGameDialog.annullaButton.performClick();
        JSONObject decline = message(room, "declineInvitePlayerToPlay");
        assertEquals("cirullaBruno", decline.getString("topic"));
        assertEquals("Anna", decline.getJSONObject("data").getString("declineInvitePlayerToPlay"));

        // leaving a game that the other player is in
        OnlineOpponent bruno = new OnlineOpponent("Bruno", 0);
        // Writes an open room and the lobby entry, so the user's random-match click joins this
        // room instead of opening one.
        bruno.openRandomRoom(OnlineMatchTest.ROOM_TIME);
        main.findViewById(R.id.randomMatchButton).performClick();
        // Up to 10 s of main-thread time for the game screen to appear.
        for (int i = 0; i < 100 && !main.gameView.isShown(); i++) {
            RunApp.idle(100);
        }
        main.onBackPressed();
        // The back press opens the leave dialog and its first button confirms leaving.
        main.leaveDialog.findViewById(R.id.firstButtonCustomDialog).performClick();
        // Matched on the opponent's room key, since the user joined that room rather than creating
        // one.
        JSONObject killApp = message(bruno.room.getKey(), "positionRoomPlayerKillApp");
        assertEquals("cirullaBruno", killApp.getString("topic"));
        assertEquals("Anna", killApp.getJSONObject("data").getString("positionRoomPlayerKillApp"));

        // a service that does not know the app's key gives it no token: the message is refused
        push.stop();
        // A fresh 2048-bit RSA private key replaces the one of the app's service-account file, so
        // the new service works with credentials that do not match the app's.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        JSONObject other = new JSONObject(new String(main.getAssets().open("serviceaccount.json").readAllBytes(), StandardCharsets.UTF_8));
        other.put("private_key", Base64.encodeToString(generator.generateKeyPair().getPrivate().getEncoded(), Base64.DEFAULT));
        push = new PushService(main.getString(R.string.fcm_send_url), other);
        // Cleared so only the log of this send can satisfy the check below.
        ShadowLog.clear();
        main.searchPlayer("Bruno");
        String refused = GoogleGameManager.getInstance().currentGameId;
        // The refusal is visible only in the app's log under the tag Cirulla, as an error response
        // body containing UNAUTHENTICATED.
        BooleanSupplier logged = () -> ShadowLog.getLogsForTag("Cirulla").stream().anyMatch(item -> item.msg.startsWith(
                "GoogleGameManager sendNotification onErrorResponse body: ") && item.msg.contains("UNAUTHENTICATED"));
        waitFor(logged);
        assertTrue(logged.getAsBoolean());
        // No invite for the refused room reached the service.
        assertTrue(messages(refused, "displayNamePlayer").isEmpty());
    }
}
