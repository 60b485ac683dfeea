/*
 * Preference screen for the game's settings, with static fields that hold those settings for the
 * rest of the app. loadSettings fills the statics from shared preferences; onCreate inflates one
 * of two preference XML files by platform level and stores the preference objects in static
 * fields. onResume writes every summary from stored values and registers this screen as a change
 * listener, which onPause removes again. While the screen is active, onSharedPreferenceChanged
 * keeps the statics and summaries in step with each edit, and a card type change reloads card
 * images on a background thread behind a progress dialog.
 */
package it.dt.cirulla.ui;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

import unnamed.CardBitmaps;
import unnamed.CardUtils;
import unnamed.ExitDialog;
import unnamed.GoogleGameManager;
import unnamed.Logger;
import unnamed.StateGameManager;
import unnamed.TimingConfig;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Filled in onCreate by looking up each key on the preference screen, then read by onResume and
   * onSharedPreferenceChanged.
   */
  public static CheckBoxPreference notificationPreference;
  public static CheckBoxPreference soundPreference;
  public static CheckBoxPreference musicPreference;
  public static CheckBoxPreference vibrationPreference;
  public static ListPreference typeCardPreference;
  public static PreferenceCategory googlePlayGamesCategory;
  public static SeekBarDialogPreference speedGamePreference;
  public static StateSignGoogleDialogPreference signInPreference;
  /**
   * Only looked up on API 33 and above and null otherwise; both onResume and the change listener
   * check for null before using it.
   */
  public static PushNotificationDialogPreference pushNotificationPreference;

  public static byte DEFAULT_END_GAME_SCORE= 51;
	
  //Facilitation:  piccolaEnabled = true
  // grandeEnabled = true
  public static boolean piccolaEnabled = true;
  public static boolean grandeEnabled = true;
  public static boolean assoPigliaTuttoEnabled = false;
  public static boolean sbarazzinoEnabled = true;
  /**
   * Current card type; loadSettings falls back to the type_card_napoletane string when nothing is
   * stored.
   */
  public static String typeCard;
  public static String defaultTypeCard;

  /**
   * Holds 50 until loadSettings replaces it with the stored SpeedGame value or, failing that, the
   * timing configuration's default.
   */
  public static int speedGame = 50;
  public static int defaultSpeed = 50;

  /**
   * Copied from GoogleGameManager by loadSettings and again whenever the StateSignGoogle key
   * changes.
   */
  public static boolean signedInGoogle;

  public static boolean vibrationEnabled;
  public static boolean vibrationDefault;

  public static boolean musicEnabled;
  public static boolean musicDefault;

  public static boolean soundEnabled;
  public static boolean soundDefault;

  public static boolean notificationEnabled;
  public static boolean notificationDefault;

  /**
   * loadSettings leaves this unchanged when no main activity exists.
   */
  public static boolean pushNotificationsEnabled;

  /**
   * Shown while card images reload after a TypeCard change; onDestroy dismisses it if still open.
   */
  public ProgressDialog progressDialog;

  public ExitDialog exitDialog;

  /**
   * When true, the next back press shows exitDialog instead of leaving the screen and clears the
   * flag.
   */
  public boolean dialogShowing = false;
	
  /**
   *  @param prefs
   *  <p>load the settings from the external <code>shared preferences</code>
   */
  public static void loadSettings(SharedPreferences prefs)
  {
  	// Each boolean setting defaults to true when its key is absent. An exception stops loading
  	// midway: fields already read keep their new values, the rest keep what they held before.
  	try
  	{
	    defaultTypeCard = CustomApplication.getContext().getResources().getString(R.string.type_card_napoletane);
	    typeCard = prefs.getString("TypeCard", defaultTypeCard);

      defaultSpeed = TimingConfig.getInstance().getDefaultSpeed();
      speedGame = prefs.getInt("SpeedGame", defaultSpeed);

      signedInGoogle = GoogleGameManager.getInstance().isSignedIn();

      vibrationDefault = true;
      vibrationEnabled = prefs.getBoolean("Vibration", vibrationDefault);

      musicDefault = true;
      musicEnabled = prefs.getBoolean("Music", musicDefault);

      soundDefault = true;
      soundEnabled = prefs.getBoolean("Sound", soundDefault);

      notificationDefault = true;
      notificationEnabled = prefs.getBoolean("Notification", notificationDefault);

      // pushNotificationsEnabled is refreshed only when the main activity exists.
      MainActivity mainActivity = CustomApplication.getMainActivity();

      if(mainActivity != null)
      {
        pushNotificationsEnabled = mainActivity.areNotificationsEnabled();
      }
  	}
  	catch(Exception e)
  	{
  		Log.e("Cirulla", "Exception SettingsActivity initSettings");
  		e.printStackTrace();
  	}
	}

  public static boolean isNotificationEnabled()
  {
    return notificationEnabled;
  }

  public final boolean checkSystemNotificationsEnabled()
  {
    // The app-wide notification switch can be queried only from API 24; earlier releases are
    // reported as enabled, and a missing NotificationManager counts as disabled.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

      if (notificationManager != null && notificationManager.areNotificationsEnabled())
      {
        return true;
      }

      return false;
    }
    else
    {
      return true;
    }
  }

  @Override
  public void onBackPressed()
  {
    // If the exit dialog is already on screen this press does nothing more; since the flag is now
    // false, the following press leaves normally.
    if(dialogShowing)
    {
      dialogShowing = false;
      if(exitDialog != null)
      {
        if(!exitDialog.isShowing())
        {
          exitDialog.show();
        }
      }

    }
    else
    {
      super.onBackPressed();
    }
  }

  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    try
    {
      // TIRAMISU is API 33; the push notification entry is looked up only on that branch, which
      // inflates the other XML file.
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      {
        addPreferencesFromResource(R.xml.settings_with_push_notification);
      }
      else
      {
        addPreferencesFromResource(R.xml.settings);
      }

      // Each cast assumes the key maps to that preference type; a different type throws and ends
      // onCreate at the catch, skipping every later step.
      typeCardPreference =
          (ListPreference) getPreferenceScreen().findPreference("TypeCard");

      speedGamePreference =
              (SeekBarDialogPreference) getPreferenceScreen().findPreference("SpeedGame");

      signInPreference =
          (StateSignGoogleDialogPreference) getPreferenceScreen().findPreference("StateSignGoogle");

      vibrationPreference =
          (CheckBoxPreference) getPreferenceScreen().findPreference("Vibration");

      musicPreference =
          (CheckBoxPreference) getPreferenceScreen().findPreference("Music");

      soundPreference =
          (CheckBoxPreference) getPreferenceScreen().findPreference("Sound");

      notificationPreference =
          (CheckBoxPreference) getPreferenceScreen().findPreference("Notification");

      googlePlayGamesCategory =
          (PreferenceCategory) getPreferenceScreen().findPreference("GooglePlayGamesPreferenceCategory");

      signInPreference.setCategory(googlePlayGamesCategory);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      {
        pushNotificationPreference =
                (PushNotificationDialogPreference) getPreferenceScreen().findPreference("PushNotificationManager");

        Logger.log("SettingsActivity onCreate pushNotificationDialogPreference != null: " + (pushNotificationPreference != null));

        if (pushNotificationPreference != null)
        {
          // The dialog needs an activity to write its flag and launch the system settings page;
          // without this call its positive button does nothing.
          pushNotificationPreference.setActivity(SettingsActivity.this);
        }
      }
      else
      {
        pushNotificationPreference = null;
      }

      // Keeps the display on while this screen's window is visible.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


      exitDialog = new ExitDialog(this);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  
  @Override
  public void onPause()
  {
    super.onPause();
    
    try
    {
      // Paired with the registration at the end of onResume, so no change callbacks reach this
      // screen while it is paused.
      PreferenceManager.getDefaultSharedPreferences(this).
              unregisterOnSharedPreferenceChangeListener(this);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  
  @Override
  public void onResume()
  {
    super.onResume();
    
    try
    {
      // Summaries are rebuilt from stored values on every resume, which also picks up changes made
      // while the listener was off.
      typeCardPreference.setSummary(
              PreferenceManager.getDefaultSharedPreferences(this).getString("TypeCard", defaultTypeCard));

      speedGamePreference.setSummary(CardUtils.speedLabel(
              PreferenceManager.getDefaultSharedPreferences(this).getInt("SpeedGame", defaultSpeed)));

      // The push notification dialog sets this flag true just before opening the system settings
      // page. The resume that follows finds it true, clears it and skips the Google Play Games
      // refresh once; any other resume refreshes the category state and the sign-in summary.
      if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pushNotificationManagerDialogVisualizzatoSettingFlag", false))
      {
        boolean isSignInGoogleGamManager = GoogleGameManager.getInstance().isSignedIn();

        googlePlayGamesCategory.setEnabled(isSignInGoogleGamManager);
        googlePlayGamesCategory.setSelectable(isSignInGoogleGamManager);

        Logger.log("SettingsActivity onResume isSignInGoogleGamManager: " + isSignInGoogleGamManager);

        signInPreference.setSummary(getResources().getString(isSignInGoogleGamManager ? R.string.label_sign_in
                : R.string.label_sign_out));

      }
      else
      {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("pushNotificationManagerDialogVisualizzatoSettingFlag", false).commit();
        Logger.log("SettingsActivity onResume post PUSH_NOTIFICATION_MANAGER_DIALOG_VISUALIZZATO_SETTING_FLAG: " + PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pushNotificationManagerDialogVisualizzatoSettingFlag", false));
      }

      if (pushNotificationPreference != null)
      {
        // Shows the system-level notification switch, not a stored value, so a change made in
        // system settings appears here on return.
        pushNotificationPreference.setSummary(checkSystemNotificationsEnabled() ? R.string.label_enabled_male : R.string.label_disabled_male);
      }

      vibrationPreference.setSummary(getResources().getString(
          PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Vibration", vibrationDefault) ?
              R.string.label_enabled_female : R.string.label_disabled_female));

      musicPreference.setSummary(getResources().getString(
              PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Music", musicDefault) ?
                      R.string.label_enabled_male : R.string.label_disabled_male));

      soundPreference.setSummary(getResources().getString(
              PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Sound", soundDefault) ?
                      R.string.label_enabled_male : R.string.label_disabled_male));

      notificationPreference.setSummary(getResources().getString(
          PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Notification", notificationDefault) ?
              R.string.label_enabled_male : R.string.label_disabled_male));


      // Registered last, so the flag write above raises no callback on this screen.
      PreferenceManager.getDefaultSharedPreferences(this).
              registerOnSharedPreferenceChangeListener(this);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
  	try
  	{
  		StateGameManager.getInstance().getStateGame().getAllCards();


      // Keys are compared ignoring case; each branch refreshes the matching static field and
      // summary, and TypeCard also reloads the card images.
      if (key.equalsIgnoreCase("TypeCard")) {
        SettingsActivity.typeCard = sharedPreferences.getString(key, defaultTypeCard);

        typeCardPreference.setSummary(this.typeCard);

        // The reload runs on a background thread while a non-cancelable progress dialog covers the
        // screen; onPreExecute and onPostExecute run on the main thread, where the dialog is
        // created and dismissed.
        new AsyncTask<Void, Void, Void>() {

          @Override
          protected void onPreExecute() {
            progressDialog = new ProgressDialog(SettingsActivity.this);
            progressDialog.setTitle("Cambio mazzo di carte");
            progressDialog.setMessage("Attendere prego...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
          }

          @Override
          protected Void doInBackground(Void... params) {
            CardBitmaps.reload();
            return null;
          }

          @Override
          protected void onPostExecute(Void ret) {

            // The main activity's game message gets the new card type only when that activity
            // exists.
            if (getApplication() != null && CustomApplication.getMainActivity() != null)
            {
              CustomApplication.getMainActivity().updateGameMessage(typeCard);
            }

            if(progressDialog != null)
            {
              progressDialog.dismiss();
            }
          }

        }.execute();
      } else if (key.equalsIgnoreCase("SpeedGame")) {

        // Read from the preference rather than sharedPreferences; setProgress stores its field
        // before persistInt triggers this callback, so getProgress already returns the new value.
        SettingsActivity.speedGame = speedGamePreference.getProgress();

        speedGamePreference.setSummary(CardUtils.speedLabel(
                speedGamePreference.getProgress()));
      } else if (key.equalsIgnoreCase("StateSignGoogle"))
      {


        signedInGoogle = GoogleGameManager.getInstance().isSignedIn();

        signInPreference.setSummary(getResources().getString(signedInGoogle ? R.string.label_sign_in
                : R.string.label_sign_out));

      } else if (key.equalsIgnoreCase("Vibration")) {

        vibrationEnabled = sharedPreferences.getBoolean(key, vibrationDefault);

        vibrationPreference.setSummary(getResources().getString(
                vibrationEnabled ? R.string.label_enabled_female : R.string.label_disabled_female));

      } else if (key.equalsIgnoreCase("Music")) {

        musicEnabled = sharedPreferences.getBoolean(key, musicDefault);

        musicPreference.setSummary(getResources().getString(
                musicEnabled ? R.string.label_enabled_male : R.string.label_disabled_male));

      } else if (key.equalsIgnoreCase("Sound")) {

        soundEnabled = sharedPreferences.getBoolean(key, soundDefault);

        soundPreference.setSummary(getResources().getString(
                soundEnabled ? R.string.label_enabled_male : R.string.label_disabled_male));

      } else if (key.equalsIgnoreCase("Notification")) {

        notificationEnabled = sharedPreferences.getBoolean(key, notificationDefault);

        notificationPreference.setSummary(getResources().getString(
                notificationEnabled ? R.string.label_enabled_male : R.string.label_disabled_male));

        // Switching notifications on or off also calls updateUserOnline or removeUserOnline on
        // GoogleGameManager, tagged with this class's simple name.
        if(notificationEnabled)
        {
          GoogleGameManager.getInstance().updateUserOnline(SettingsActivity.class.getSimpleName());
        }
        else
        {
          GoogleGameManager.getInstance().removeUserOnline(SettingsActivity.class.getSimpleName());
        }
      }
      else if (key.equalsIgnoreCase("PushNotificationManager") && (pushNotificationPreference != null))
      {

        // The static field and the summary both come from the system switch, not from the stored
        // value of this key; the summary line queries it again.
        pushNotificationsEnabled = checkSystemNotificationsEnabled();

        pushNotificationPreference.setSummary(checkSystemNotificationsEnabled() ? R.string.label_enabled_male : R.string.label_disabled_male);
      }
  	}
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onDestroy()
  {
    // A deck reload still running outlives this screen (the device turns): its progress dialog
    // goes with the screen, and the reload's end finds it already closed.
    if(progressDialog != null)
    {
      progressDialog.dismiss();
    }
    super.onDestroy();
  }

}
