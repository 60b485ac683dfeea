/*
 * Yes/no dialog asking to confirm a sign-out, built on the shared custom_dialog layout. The
 * constructor fills the title, the message and both button labels from string resources and wires
 * both buttons to onClick. Yes either asks the activity to run hidePopup(10) and
 * resetBoardGameState or, once detach has cleared the activity, calls
 * GoogleGameManager.getInstance().signOut(). Any click then closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import it.dt.cirulla.ui.CustomButton;
import it.dt.cirulla.ui.CustomTextView;
import it.dt.cirulla.ui.MainActivity;
import it.dt.cirulla.ui.R;

/**
 * Logout dialog
 *
 */
public class LogoutDialog extends Dialog implements View.OnClickListener {

    public MainActivity activity;

    public CustomTextView titleText;

    public CustomTextView messageText;

    public CustomButton yesButton;

    public CustomButton noButton;

    /**
     * Create new LogoutDialog
     *
     * @param mainActivity Activity
     */
    public LogoutDialog(final MainActivity mainActivity) {
        super(mainActivity);

        // An exception while binding is printed and leaves the remaining views unbound.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);
            activity = mainActivity;
            titleText = (CustomTextView) findViewById(R.id.titleCustomDialog);
            // The title text starts with a space, placed before the resource string.
            titleText.setText(" " + activity.getResources().getString(R.string.logout_dialog_title));
            titleText.setVisibility(View.VISIBLE);
            messageText = (CustomTextView) findViewById(R.id.messageCustomDialog);
            messageText.setText(activity.getResources().getString(R.string.logout_google_play_games_message_dialog));
            messageText.setVisibility(View.VISIBLE);
            yesButton = (CustomButton) findViewById(R.id.firstButtonCustomDialog);
            yesButton.setText(activity.getResources().getString(R.string.yes_button_dialog));
            yesButton.setVisibility(View.VISIBLE);
            yesButton.setOnClickListener(this);
            noButton = (CustomButton) findViewById(R.id.secondButtonCustomDialog);
            noButton.setText(activity.getResources().getString(R.string.no_button_dialog));
            noButton.setVisibility(View.VISIBLE);
            noButton.setOnClickListener(this);
            // A transparent window background lets only the custom layout draw; outside touches do
            // not cancel, but the back key does.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            setCanceledOnTouchOutside(false);

            setCancelable(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After this, a yes click takes the signOut branch in onClick instead of going through the
     * activity.
     */
    public void detach() {
        activity = null;
    }

    @Override
    public void onClick(View v) {

        try {
            // Only the yes button acts; no falls through to dismiss. The try makes sure a failure
            // in either branch still reaches dismiss.
            if (v.getId() == R.id.firstButtonCustomDialog) {
                if (activity != null) {
                    activity.hidePopup(10);
                    activity.resetBoardGameState();
                } else {
                    GoogleGameManager.getInstance().signOut();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }
}
