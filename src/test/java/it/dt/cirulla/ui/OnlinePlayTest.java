/*
 * Robolectric tests of the signed-in online features: the leaderboards screen after a finished
 * game, and the multiplayer lobby with its friends list, its random-match waiting dialog and the
 * matchmaker entry it writes to the realtime database. signIn stores an account in the sign-in
 * library's storage and then hands it to GoogleGameManager, and leaveAndSignOut undoes it after
 * each test; PushMessagesTest reuses both. Time moves only through RunApp.idle, so every
 * asynchronous step needs an idle call before the assertion that depends on it.
 */
package it.dt.cirulla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.games.LeaderboardsActivity;
import com.google.android.gms.games.PlayerClient;
import com.google.android.gms.games.PlayerEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.DatabaseManager;
import unnamed.DbError;
import unnamed.DbListener;
import unnamed.DbSnapshot;
import unnamed.GoogleGameManager;

/**
 * Every test runs on a 400 by 700 dp medium-density screen, the same qualifiers as the other test
 * classes, so layout sizes such as the players list's height are measured alike.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class OnlinePlayTest {

    @After
    public void signOut() {
        // Runs after every test, passed or failed, so a failed assertion still leaves
        // GoogleGameManager signed out for the next test.
        leaveAndSignOut();
    }

    /**
     * Leaves any online game or lobby, then signs out.
     */
    static void leaveAndSignOut() {
        // The leave runs before signOut, while the user is still known to the manager.
        GoogleGameManager.getInstance().deleteMe(true);
        GoogleGameManager.getInstance().signOut();
        // Half a second of main-thread time lets the callbacks queued by both calls run before the
        // test ends.
        RunApp.idle(500);
    }

    /**
     * Signs in the Google account of this device, as Google's sign-in hands it back.
     */
    static GoogleSignInAccount signIn(MainActivity main) {
        // The account is stored first and only then passed to handleSignIn as the sign-in result.
        GoogleSignInAccount account = account(main);
        GoogleGameManager.getInstance().handleSignIn(account);
        RunApp.idle(1000);
        // Fails here, before any test relies on a signed-in user, if one second of idle time was
        // not enough.
        assertTrue(GoogleGameManager.getInstance().hasUser());
        return account;
    }

    /**
     * The Google account chosen on Google's sign-in screen, kept as the library keeps it.
     */
    static GoogleSignInAccount account(MainActivity main) {
        // The display name given here is the one the lobby test expects at the end of the
        // matchmaker entry.
        GoogleSignInAccount account = GoogleSignInAccount.zab("1", null, "anna@example.com", "Anna", null, null,
                null, Long.MAX_VALUE / 1000, "1", Collections.emptySet());
        // Storing it under the default games sign-in options is what lets the last-signed-in
        // lookup find it, as SettingsTest checks.
        zbn.zbc(main).zbe(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, account);
        return account;
    }

    @Test
    public void aGameWonWhileSignedInShowsItsPointsOnTheLeaderboardsScreen() {
        GameDriver game = GameDriver.start(16, 0);
        signIn(game.activity);
        // A starting score is put in the saved state before play; the total shown must be the one
        // read after the game, not this value.
        game.state.putInt("score_score_user", 60);
        game.playUntilSummary();
        int points = game.state.getInt("score_score_user");
        game.activity.showMenu();
        game.activity.findViewById(R.id.leaderboardsButton).performClick();
        RunApp.idle(500);
        // Robolectric records the started intent instead of launching it, so the test builds
        // LeaderboardsActivity from that intent itself.
        Intent shown = shadowOf(game.activity).getNextStartedActivity();
        LeaderboardsActivity screen = Robolectric.buildActivity(LeaderboardsActivity.class, shown).setup().get();
        String text = ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        // The points must appear indented by four spaces and ending a line of the screen's first
        // content view.
        assertTrue(text, text.contains("    " + points + "\n"));
    }

    @Test
    public void aSignedInPlayerSeesTheFriendsAndWaitsForARandomOpponentInTheLobby() {
        MainActivity main = RunApp.start();
        signIn(main);

        // The friend is added before the multiplayer screen opens, so the friends page lists it.
        PlayerClient.addFriend(new PlayerEntity("2", "Bruno", "Bruno", null));
        main.findViewById(R.id.multiPlayerButton).performClick();
        RunApp.idle(1000);
        assertEquals(View.VISIBLE, main.multiplayerView.getVisibility());
        assertEquals(3, main.multiplayerViewPager.getAdapter().getCount());
        // the friends page lists the player's Play Games friends
        assertEquals("Bruno", main.friendsFragment.playerAdapter.getItem(0).getDisplayName());

        main.findViewById(R.id.randomMatchButton).performClick();
        RunApp.idle(2000);
        assertTrue(main.onlineGameDialog.isShowing());
        assertEquals("In attesa di uno sfidante\u2026", ((TextView) main.onlineGameDialog.findViewById(R.id.waitPlayerOnlineDialog)).getText().toString().trim());
        // A one-element array lets the listener hand the value out of the anonymous class; the
        // value arrives only during the idle that follows.
        final String[] lobby = new String[1];
        DatabaseManager.getInstance().getReference("cirullaMMatchMaker").addListenerForSingleValueEvent(new DbListener() {
            @Override
            public void onDataChange(DbSnapshot snapshot) {
                lobby[0] = snapshot.getValue(String.class);
            }

            @Override
            public void onCancelled(DbError error) {
            }
        });
        RunApp.idle(100);
        // The room key in the middle is random, so only the fixed start and the user's display
        // name at the end are checked.
        assertTrue(lobby[0], lobby[0].startsWith("1_cirulla_") && lobby[0].endsWith("_cirulla_Anna"));

        // a challenger comes and goes: the list takes his row's height, and Annulla stays to leave
        main.updateParticipantsList(Collections.singletonList("Bruno"));
        RunApp.idle(500);
        // A positive height shows the list was resized for the one challenger's row.
        assertTrue(main.onlineGameDialog.playersListView.getLayoutParams().height > 0);
        main.updateParticipantsList(new ArrayList<String>());
        RunApp.idle(500);
        assertEquals(View.VISIBLE, main.onlineGameDialog.annullaButton.getVisibility());
    }
}
