/*
 * A yes/no dialog preference whose positive answer resets the board through the main activity when
 * one is registered, or signs out of the game manager singleton directly when none is. After
 * confirming, it disables the category passed to setCategory, if any, and sets its own summary to
 * the sign-out label. It persists nothing: the initial-value hook is empty and the default value
 * is always false.
 */
package it.dt.cirulla.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;

import unnamed.GoogleGameManager;

public class StateSignGoogleDialogPreference extends DialogPreference
{
    /**
     * Stays null unless setCategory is called; a null category is skipped when the dialog closes.
     */
    public PreferenceCategory category = null;

    public StateSignGoogleDialogPreference(Context context)
    {
        this(context, null);
    }

    public StateSignGoogleDialogPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The dialog body comes from a layout resource, the buttons read Si and No, and no icon is
        // shown.
        setDialogLayoutResource(R.layout.preference_sign_google_dialog);
        setPositiveButtonText("Si");
        setNegativeButtonText("No");
        setDialogIcon(null);
    }

    public void setCategory(PreferenceCategory category)
    {
        this.category = category;
    }

    @Override
    public void onBindDialogView(View view)
    {
        super.onBindDialogView(view);
    }

    @Override
    public void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);

        if (positiveResult)
        {
            Context appContext = CustomApplication.getContext();
            CustomApplication applicationContext = (CustomApplication) appContext.getApplicationContext();
            MainActivity mainActivity = CustomApplication.getMainActivity();
            // Only one of the two branches runs: the board reset when an activity exists, the
            // direct sign-out otherwise.
            if (mainActivity != null)
            {
                mainActivity.resetBoardGameState();
            }
            else {
                GoogleGameManager.getInstance().signOut();
            }

            if (category != null)
            {
                // The category is made both disabled and unselectable, so its entries cannot be
                // used after a confirmed sign-out.
                category.setEnabled(false);
                category.setSelectable(false);
            }

            setSummary(getContext().getResources().getString(R.string.label_sign_out));
        }
    }

    /**
     * Left empty, so neither restoreValue nor defaultValue has any effect on this preference.
     */
    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue)
    {
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index)
    {
        return false;
    }


    @Override
    public Parcelable onSaveInstanceState()
    {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        super.onRestoreInstanceState(state);
    }
}
