/*
 * Tests of the settings screen and of the parts of the app each setting drives: the summaries of a
 * fresh install, the game's speed and vibration, the deck reload across a rotation, the sound
 * service's players, the speed dialog, the notification-permission entry, Google sign-out and the
 * privacy pages. Settings live both in the default SharedPreferences and in static fields of
 * SettingsActivity, which loadSettings refills from the preferences. SettingsActivity is never
 * launched by Robolectric: each test clicks the main screen's button and builds the activity from
 * the recorded intent. player() puts controllable MediaPlayers into the sound service's map so
 * tests can see which sound plays.
 */
package it.dt.cirulla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import it.dt.cirulla.service.MultiplayerFirebaseCloudMessagingService;
import it.dt.cirulla.service.SoundPoolService;

import unnamed.NotificheDiGiocoRicevuteManager;
import unnamed.TimingConfig;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class SettingsTest {

    /**
     * Set by openSettings or by the test itself; player() reaches the sound service through it.
     */
    MainActivity main;

    SettingsActivity openSettings() {
        main = RunApp.start();
        main.findViewById(R.id.settingsButton).performClick();
        // The click only records the intent; the assertion checks it targets SettingsActivity
        // before it is built.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Half a second lets the preference screen finish filling its summaries.
        RunApp.idle(500);
        return settings;
    }

    static CharSequence summary(SettingsActivity settings, String key) {
        return settings.getPreferenceScreen().findPreference(key).getSummary();
    }

    @Test
    public void theSettingsScreenListsEveryEntryWithItsSummary() {
        SettingsActivity settings = openSettings();
        // The values of a fresh install: Napoletane deck, normal speed, every switch on and no
        // Google account.
        assertEquals("Napoletane", summary(settings, "TypeCard"));
        assertEquals("Normale", summary(settings, "SpeedGame"));
        assertEquals("Attivata", summary(settings, "Vibration"));
        assertEquals("Attivato", summary(settings, "Music"));
        assertEquals("Attivato", summary(settings, "Sound"));
        assertEquals("Attivato", summary(settings, "Notification"));
        assertEquals("Accesso non effettuato", summary(settings, "StateSignGoogle"));
        // API 33 and later: the system's notification permission has its own entry
        assertNotNull(settings.getPreferenceScreen().findPreference("PushNotificationManager"));
    }

    @Test
    public void eachSettingReachesTheGameAndSurvivesARestart() {
        SettingsActivity settings = openSettings();
        ((CheckBoxPreference) settings.getPreferenceScreen().findPreference("Vibration")).setChecked(false);
        ((CheckBoxPreference) settings.getPreferenceScreen().findPreference("Notification")).setChecked(false);
        assertEquals("Disattivato", summary(settings, "Notification"));
        // Progress 100, the bar's maximum, shows as Veloce, where the default 50 shows as Normale.
        SettingsActivity.speedGamePreference.setProgress(100);
        assertEquals("Veloce", summary(settings, "SpeedGame"));
        // Unchecking updates the static flags at once, without a restart.
        assertFalse(SettingsActivity.vibrationEnabled);
        assertFalse(SettingsActivity.notificationEnabled);

        // the game takes them: faster cards, and a scopa that does not vibrate
        main.findViewById(R.id.newGameButton).performClick();
        new GameDriver(main).waitForUser();
        // At speed 100 a card's slide lasts 200 ms.
        assertEquals(200L, TimingConfig.getInstance().getSlideDuration());
        // Drives the scopa animation directly; with vibration off the vibrator is still idle half
        // a second later.
        main.boardGameFragment.animateScopa(null);
        RunApp.idle(500);
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());

        // a new start reads them back
        SettingsActivity.vibrationEnabled = true;
        // The statics are set to other values first, so the assertions can pass only if
        // loadSettings read the saved preferences.
        SettingsActivity.speedGame = 50;
        SettingsActivity.loadSettings(PreferenceManager.getDefaultSharedPreferences(main));
        assertFalse(SettingsActivity.vibrationEnabled);
        assertFalse(SettingsActivity.notificationEnabled);
        assertEquals(100, SettingsActivity.speedGame);
    }

    @Test
    public void aTurnDuringTheDeckReloadLeavesNoWindowOfTheOldScreen() {
        // a deck kept by an earlier version of the app; the user picks the Napoletane
        main = RunApp.start();
        // Storing a different deck first makes choosing Napoletane a change, which starts the
        // reload and shows its progress dialog.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("TypeCard", "Piacentine").commit();
        main.findViewById(R.id.settingsButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsActivity settings = controller.get();
        ((ListPreference) settings.getPreferenceScreen().findPreference("TypeCard")).setValue("Napoletane");
        assertTrue(settings.progressDialog.isShowing());
        // the device turns: Android ends the screen and makes it anew
        Bundle state = new Bundle();
        // The calls follow the order Android uses when a rotation ends an activity; the dialog
        // must be closed by destroy so its window does not outlive the activity.
        controller.saveInstanceState(state).pause().stop().destroy();
        assertFalse(settings.progressDialog.isShowing());
        // The new activity gets the same intent and the saved state, as a recreated one does;
        // after two seconds the reload is over and the summary names the new deck.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup(state).get();
        RunApp.idle(2000);
        assertEquals("Napoletane", summary(settings, "TypeCard"));
    }

    static MediaPlayer player(MainActivity main, int sound) throws Exception {
        // Each sound gets its own data source, 600000 ms long, so a play lasts long enough for
        // isPlaying to be checked.
        DataSource source = DataSource.toDataSource("sound" + sound);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(600000, 0));
        MediaPlayer player = new MediaPlayer();
        shadowOf(player).setDataSource(source);
        shadowOf(player).setState(ShadowMediaPlayer.State.PREPARED);
        // a call the player's state does not allow fails as on a device
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Placed in the service's map under the sound's id, so the test holds the same player
        // object the service uses.
        main.soundPoolService.players.put(sound, player);
        return player;
    }

    @Test
    public void theSoundAndInviteSettingsReachTheirServices() throws Exception {
        SettingsActivity settings = openSettings();
        MediaPlayer flip = player(main, R.raw.flipcard);
        MediaPlayer jingle = player(main, R.raw.bonus_scopa_sound_effect);
        ((CheckBoxPreference) settings.getPreferenceScreen().findPreference("Sound")).setChecked(false);
        main.onGameEvent(26);
        main.onGameEvent(25);
        // With Sound off the card-flip player stays silent while the scopa jingle still plays.
        assertFalse(flip.isPlaying());
        assertTrue(jingle.isPlaying());
        ((CheckBoxPreference) settings.getPreferenceScreen().findPreference("Sound")).setChecked(true);
        main.onGameEvent(26);
        assertTrue(flip.isPlaying());

        // with the invites off, an invite is declined and not shown
        ((CheckBoxPreference) settings.getPreferenceScreen().findPreference("Notification")).setChecked(false);
        // The invite carries a room id, a display name and a variant, as a push of an invite does.
        MultiplayerFirebaseCloudMessagingService service = Robolectric.setupService(MultiplayerFirebaseCloudMessagingService.class);
        RemoteMessage invite = new RemoteMessage.Builder("cirulla").addData("idGame", "room1")
                .addData("displayNamePlayer", "anna").addData("variantGame", "0").build();
        service.onMessageReceived(invite);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // With invites off, no notification is posted for the invite.
        assertEquals(0, shadowOf(notifications).size());
        ((CheckBoxPreference) settings.getPreferenceScreen().findPreference("Notification")).setChecked(true);
        service.onMessageReceived(invite);
        // With invites back on, the same message is kept in the received-notifications manager
        // under its room id.
        assertEquals("room1", NotificheDiGiocoRicevuteManager.getInstance().getIdGame());
    }

    @Test
    public void aStoppedOrFailedSoundIsPlayedNoMoreAndTheServiceStillCloses() throws Exception {
        main = RunApp.start();
        SoundPoolService sounds = main.soundPoolService;
        player(main, R.raw.flipcard);
        MediaPlayer jingle = player(main, R.raw.bonus_scopa_sound_effect);
        // None of these calls has its own assertion: the test passes only if none throws and
        // onDestroy then empties the player map.
        sounds.play(R.raw.flipcard);
        sounds.stop();
        sounds.enable();
        sounds.play(R.raw.flipcard);
        // a player that reports an error is released by the service
        sounds.play(R.raw.bonus_scopa_sound_effect);
        // The error is reported on the jingle's own player after it has been played.
        sounds.onError(jingle, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        sounds.play(R.raw.bonus_scopa_sound_effect);
        sounds.onDestroy();
        assertTrue(sounds.players.isEmpty());
    }

    @Test
    public void theSpeedDialogShowsTheValueAndSavesOnlyOnOk() {
        SettingsActivity settings = openSettings();
        SeekBarDialogPreference speed = SettingsActivity.speedGamePreference;
        // List position 1 is the speed entry; the click opens its dialog.
        settings.getPreferenceScreen().onItemClick(settings.getListView(), null, 1, 0);
        AlertDialog dialog = (AlertDialog) speed.getDialog();
        SeekBar bar = speed.seekBar;
        // The bar runs from 0 to 100 and starts at the saved default of 50.
        assertEquals(100, bar.getMax());
        assertEquals(50, bar.getProgress());
        bar.setProgress(80);
        // The label follows the bar as it moves, before any button is pressed.
        assertEquals("80", ((TextView) dialog.findViewById(R.id.text_progress)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunApp.idle(100);
        assertEquals(80, PreferenceManager.getDefaultSharedPreferences(settings).getInt("SpeedGame", 0));
        // OK writes both the preference and the static field.
        assertEquals(80, SettingsActivity.speedGame);

        settings.getPreferenceScreen().onItemClick(settings.getListView(), null, 1, 0);
        speed.seekBar.setProgress(10);
        ((AlertDialog) speed.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RunApp.idle(100);
        // Cancel keeps the last saved 80, not the bar's 10.
        assertEquals(80, speed.getProgress());
        // a value outside the bar's range is brought inside it
        speed.setProgress(150);
        // 150 is above the bar's maximum of 100 and is clamped to it.
        assertEquals(100, speed.getProgress());
    }

    @Test
    public void thePushNotificationEntryOpensTheSystemSettingsOfTheApp() {
        SettingsActivity settings = openSettings();
        DialogPreference push = (DialogPreference) settings.getPreferenceScreen().findPreference("PushNotificationManager");
        // onClick records the button and onDismiss acts on it, the order a preference's dialog
        // calls them in.
        push.onClick(null, DialogInterface.BUTTON_POSITIVE);
        push.onDismiss(null);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The app-details screen is opened for this app's package by a package URI.
        assertEquals("package:it.dt.cirulla.ui", intent.getDataString());
    }

    @Test
    public void theGoogleEntrySignsOutAfterConfirmation() {
        main = RunApp.start();
        // a Google account signed in on this device, kept as Google's sign-in keeps it
        zbn.zbc(main).zbe(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN,
                GoogleSignInAccount.fromAccount(new Account("anna@example.com", "com.google")));
        assertNotNull(GoogleSignIn.getLastSignedInAccount(main));
        main.findViewById(R.id.settingsButton).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Accesso effettuato", summary(settings, "StateSignGoogle"));

        StateSignGoogleDialogPreference account = SettingsActivity.signInPreference;
        // The negative button must leave the account signed in.
        account.onClick(null, DialogInterface.BUTTON_NEGATIVE);
        account.onDismiss(null);
        assertNotNull(GoogleSignIn.getLastSignedInAccount(main));

        account.onClick(null, DialogInterface.BUTTON_POSITIVE);
        account.onDismiss(null);
        // Half a second lets the sign-out complete before the account and summary are checked.
        RunApp.idle(500);
        assertNull(GoogleSignIn.getLastSignedInAccount(main));
        // The summary is updated on the preference itself, without reopening the screen.
        assertEquals("Accesso non effettuato", account.getSummary());
    }

    @Test
    public void thePrivacyPagesShowTheirText() {
        main = RunApp.start();
        main.findViewById(R.id.privacyButton).performClick();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = (WebView) privacy.findViewById(R.id.privacyWebView);
        // The page is loaded as a data string, so the WebView shadow's last loaded data holds the
        // page text.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("Privacy"));

        main.findViewById(R.id.privacyAdvertisementButton).performClick();
        PrivacyAdvertisementActivity advertisement = Robolectric.buildActivity(PrivacyAdvertisementActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        page = (WebView) advertisement.findViewById(R.id.privacyAdvertisementWebView);
        // The advertising page is checked the same way, by a word of its own text.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("annunci"));
    }
}
