/*
 * Dialog preference that explains notification access and, on the positive button, sets a flag in
 * the default shared preferences and opens the system settings page for this app. The host screen
 * must call setActivity first; without an activity the positive button only closes the dialog. The
 * settings screen's onResume reads that flag, clears it and skips its sign-in refresh once. The
 * preference keeps no value of its own: initial-value setup does nothing and no instance state is
 * saved.
 */
package it.dt.cirulla.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import unnamed.Logger;

public class PushNotificationDialogPreference extends DialogPreference
{
  public Activity activity;
  public PreferenceCategory category  = null;

  public PushNotificationDialogPreference(final Context context)
  {
    this(context, null);
  }

  public PushNotificationDialogPreference(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);

    try
    {

      // The fromHtml overload with a mode flag exists from API 24; older releases use the
      // one-argument form.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      {
        setDialogMessage(Html.fromHtml(context.getResources().getString(R.string.messagePushNotificationDialog), Html.FROM_HTML_MODE_LEGACY));
      }
      else
      {
        setDialogMessage(Html.fromHtml(context.getResources().getString(R.string.messagePushNotificationDialog)));
      }

      setPositiveButtonText(context.getResources().getString(R.string.proseguiButtonPushNotificationDialog));
      setNegativeButtonText(context.getResources().getString(R.string.chiudiButtonPushNotificationDialog));

      setDialogIcon(null);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void setActivity(Activity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onBindDialogView(View v)
  {
    super.onBindDialogView(v);
  }

  @Override
  public void onDialogClosed(boolean positiveResult)
  {
    super.onDialogClosed(positiveResult);

    if (positiveResult)
    {
      try
      {
        if(activity != null)
        {
          // commit writes the flag synchronously, so it is already stored when the settings screen
          // later resumes after the system page closes.
          PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pushNotificationManagerDialogVisualizzatoSettingFlag", true).commit();
          Logger.log("PushNotificationDialogPreference onDialogClosed PUSH_NOTIFICATION_MANAGER_DIALOG_VISUALIZZATO_SETTING_FLAG: " + PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pushNotificationManagerDialogVisualizzatoSettingFlag", false));

          // Open the system settings page of this app
          final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          // The package: URI selects this app's own details page rather than a list of apps.
          intent.setData(Uri.parse("package:" + activity.getPackageName()));

          activity.startActivity(intent);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }


  /**
   * The default is a fixed false, whatever the XML attribute holds.
   */
  @Override
  public Object onGetDefaultValue(TypedArray a, int index)
  {
    return false;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state)
  {
    super.onRestoreInstanceState(state);
  }

  /**
   * The superclass state is built but not returned; returning null means nothing of this
   * preference is handed back on recreation.
   */
  @Override
  public Parcelable onSaveInstanceState()
  {
    super.onSaveInstanceState();
    return null;
  }

  @Override
  public void onSetInitialValue(boolean restoreValue, Object defaultValue)
  {

  }
}
