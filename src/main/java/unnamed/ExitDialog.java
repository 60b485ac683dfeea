/*
 * Fills the shared custom_dialog layout with the exit title, message and yes/no buttons, and
 * routes both buttons to onClick. Either button dismisses the dialog; only the first, labelled
 * yes, also finishes the activity passed in.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import it.dt.cirulla.ui.CustomButton;
import it.dt.cirulla.ui.CustomTextView;
import it.dt.cirulla.ui.R;

/**
 * Asks whether to leave the screen; yes closes the activity.
 */
public class ExitDialog extends Dialog implements View.OnClickListener {

    public Activity activity;

    public ExitDialog(Activity activity) {
        super(activity);

        // Any failure while building the layout is only printed, so the dialog keeps whatever was
        // set before it.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);
            this.activity = activity;
            CustomTextView titleText = (CustomTextView) findViewById(R.id.titleCustomDialog);
            titleText.setText(" " + activity.getResources().getString(R.string.exit_dialog_title));
            titleText.setVisibility(View.VISIBLE);
            CustomTextView messageText = (CustomTextView) findViewById(R.id.messageCustomDialog);
            messageText.setText(activity.getResources().getString(R.string.exit_dialog_message));
            messageText.setVisibility(View.VISIBLE);
            CustomButton yesButton = (CustomButton) findViewById(R.id.firstButtonCustomDialog);
            yesButton.setText(activity.getResources().getString(R.string.yes_button_dialog));
            yesButton.setVisibility(View.VISIBLE);
            yesButton.setOnClickListener(this);
            CustomButton noButton = (CustomButton) findViewById(R.id.secondButtonCustomDialog);
            noButton.setText(activity.getResources().getString(R.string.no_button_dialog));
            noButton.setVisibility(View.VISIBLE);
            noButton.setOnClickListener(this);
            // A transparent window background lets the layout draw its own shape in place of the
            // default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The back key can dismiss it, but a touch outside cannot.
            setCanceledOnTouchOutside(false);
            setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first for both buttons; the activity is finished only for yes.
        dismiss();
        if (v.getId() == R.id.firstButtonCustomDialog) {
            activity.finish();
        }
    }
}
