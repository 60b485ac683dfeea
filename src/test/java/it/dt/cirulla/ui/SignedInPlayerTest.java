/*
 * These tests check the signed-in player's path in MainActivity under Robolectric, with
 * ShadowGoogleSignInClient answering the silent sign-in from GoogleSignIn's last signed-in
 * account, or failing with SIGN_IN_REQUIRED when there is none. restart clears the
 * GoogleGameManager and AppPreferences singletons and starts the app again, so only what was
 * stored outside those objects reaches the next start. Sign-in, idling and the invite come from
 * the RunApp, OnlinePlayTest and OnlineOpponent helpers.
 */
package it.dt.cirulla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesApi;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.MetadataChange;
import com.google.android.gms.games.snapshot.Snapshot;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AppPreferences;
import unnamed.ChallengeStore;
import unnamed.GoogleGameManager;
import unnamed.StateGameManager;

/**
 * The signed-in player's parts: the silent sign-in at start, the saved level, the last
 * challengers, an invite accepted while signed out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-mdpi", shadows = ShadowGoogleSignInClient.class)
public class SignedInPlayerTest {

    @After
    public void signOut() {
        // JUnit runs this after every test, pass or fail, so a test that fails midway still
        // reaches the sign-out.
        OnlinePlayTest.leaveAndSignOut();
    }

    /**
     * The app's process ends and starts again: what it held in memory goes, what Android and
     * Google's library keep stays.
     */
    static MainActivity restart() {
        // Static fields outlive an activity, so without these two assignments RunApp.start would
        // reuse the previous run's user and level instead of rebuilding them.
        GoogleGameManager.instance = null;
        AppPreferences.instance = null;
        MainActivity main = RunApp.start();
        // Lets queued work run, such as the asynchronous silent sign-in, before the caller checks
        // hasUser.
        RunApp.idle(1000);
        return main;
    }

    /**
     * Opens the profile and returns its name line, which tests match against the player's name or
     * a "Livello n" ending.
     */
    static String profile(MainActivity main) {
        main.findViewById(R.id.profileButton).performClick();
        // No activity may be started: the profile opens as a view inside MainActivity itself.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.profileView.getVisibility());
        return main.profileNameTextView.getText().toString();
    }

    @Test
    public void aPlayerSignedInBeforeIsSignedInAtTheNextStartWithoutThePicker() {
        // Signing in once is what makes GoogleSignIn keep the account that the silent sign-in at
        // the next start finds.
        OnlinePlayTest.signIn(RunApp.start());
        MainActivity main = restart();
        assertTrue(GoogleGameManager.getInstance().hasUser());
        assertTrue(profile(main).contains("Anna"));

        // signed out, the silent sign-in fails: the app starts signed out, on its main screen
        GoogleGameManager.getInstance().signOut();
        // Lets the sign-out finish before the restart, so the silent sign-in finds no account and
        // fails.
        RunApp.idle(500);
        main = restart();
        assertFalse(GoogleGameManager.getInstance().hasUser());
        assertEquals(View.VISIBLE, main.menuView.getVisibility());
        // The logout button is hidden only when the menu was built for a signed-out player.
        assertEquals(View.GONE, main.findViewById(R.id.logoutButton).getVisibility());
    }

    @Test
    public void theProfileShowsTheSavedLevelAndALevelReachedIsSavedForTheNextStart() throws Exception {
        GoogleSignInAccount account = OnlinePlayTest.signIn(RunApp.start());
        // the level saved by the player's games on another device
        SnapshotsClient snapshots = GamesApi.getSnapshotsClient(RunApp.controller.get(), account);
        // Opens the snapshot named "livelloDiGioco", creating it if missing, and writes the level
        // as the text "7".
        Snapshot saved = snapshots.open("livelloDiGioco", true).getResult().getData();
        saved.getSnapshotContents().writeBytes("7".getBytes());
        snapshots.commitAndClose(saved, new MetadataChange.Builder().build());
        // The level shown can only come from the snapshot, because restart cleared the
        // AppPreferences singleton.
        assertTrue(profile(restart()).endsWith("Livello 7"));

        // the player reaches level 8: the end of the game saves it
        GameDriver game = GameDriver.start(16, 0);
        // A score of 60 puts the user past the target, so playUntilSummary ends the whole game and
        // its end saves level 8.
        AppPreferences.getInstance().setLevel(8);
        game.state.putInt("score_score_user", 60);
        game.playUntilSummary();
        assertTrue(game.state.isGameOver());
        assertTrue(profile(restart()).endsWith("Livello 8"));
    }

    @Test
    public void theLastChallengersPageListsTheLastOpponentsWhenTheOnlineScreenOpens() {
        MainActivity main = RunApp.start();
        OnlinePlayTest.signIn(main);
        // This first opening, before any challenger exists, shows that the list is read again on
        // each opening rather than only once.
        main.findViewById(R.id.multiPlayerButton).performClick();
        RunApp.idle(500);
        main.onBackPressed();
        // an online game adds its opponent to the last challengers
        ChallengeStore.getInstance().addPlayer("2", "Bruno", "Bruno");
        main.findViewById(R.id.multiPlayerButton).performClick();
        RunApp.idle(500);
        assertEquals(View.VISIBLE, main.lastGamedFragment.listView.getVisibility());
        // The entry joins the last two arguments of addPlayer with " - "; the first argument does
        // not appear in it.
        assertEquals("Bruno - Bruno", main.lastGamedFragment.adapter.getItem(0));
    }

    @Test
    public void anInviteAcceptedWhileSignedOutOpensTheSignInOnceThenTheGame() {
        MainActivity main = RunApp.start();
        OnlineOpponent bruno = new OnlineOpponent("Bruno", 0);
        bruno.openFriendRoom(OnlineMatchTest.ROOM_TIME);
        bruno.invite();
        // The invite dialog is accepted while no account is signed in.
        main.inviteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunApp.idle(500);
        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertNotNull(signIn);
        // A second null shows the sign-in screen was started exactly once.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Google's sign-in screen hands the account back, as the library keeps it
        GoogleSignInAccount account = OnlinePlayTest.account(main);
        // The extras carry the account and a success status under the keys Google's sign-in
        // library reads from its result intent.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        // Joining the room is asynchronous: this polls for up to 100 idles of 100 ms each,
        // stopping once the board appears.
        for (int i = 0; i < 100 && main.boardGameFragment == null; i++) {
            RunApp.idle(100);
        }
        assertNotNull(main.boardGameFragment);
        assertTrue(StateGameManager.getInstance().isMultiplayer());
    }
}
