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
 * The dialog cannot be dismissed by a touch outside or by back, so the user must press Yes or No.
 */
public class LeaveMultiplayerDialog extends Dialog implements View.OnClickListener {

    public MainActivity activity;

    public CustomTextView titleView;
    public CustomTextView messageView;
    public CustomButton yesButton;
    public CustomButton noButton;

    public LeaveMultiplayerDialog(MainActivity activity) {
        super(activity);
        // If any step throws, the fields after it stay unset and the dialog still gets built.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);

            // Setto l'attività chiamante
            this.activity = activity;

            // Visualizzo il titolo
            titleView = (CustomTextView) this.findViewById(R.id.titleCustomDialog);
            // (char) 32 is a space, added before the title text.
            titleView.setText((char) 32 + activity.getResources().getString(R.string.leave_multiplayer_dialog_title));
            titleView.setVisibility(View.VISIBLE);

            // Visualizzo il messaggio
            messageView = (CustomTextView) this.findViewById(R.id.messageCustomDialog);
            messageView.setText(activity.getResources().getString(R.string.leave_game_multiplayer_dialog_message));
            messageView.setVisibility(View.VISIBLE);

            // Visualizzo il bottone YES
            yesButton = (CustomButton) this.findViewById(R.id.firstButtonCustomDialog);
            yesButton.setText(activity.getResources().getString(R.string.yes_button_dialog));
            yesButton.setVisibility(View.VISIBLE);
            yesButton.setOnClickListener(this);

            // Visualizzo il bottone NO
            noButton = (CustomButton) this.findViewById(R.id.secondButtonCustomDialog);
            noButton.setText(activity.getResources().getString(R.string.no_button_dialog));
            noButton.setVisibility(View.VISIBLE);
            noButton.setOnClickListener(this);

            // Elimino lo sfondo quadrato
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Setto il fatto che il Dialog non venga chiuso cliccando al di fuori del dialog
            setCanceledOnTouchOutside(false);

            // Setto il fatto che il Dialog non venga chiuso premendo il bottone back del telefono
            setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /** L'activity viene impostato a null. */
    public void clearActivity() {
        activity = null;
    }

    @Override
    public void onClick(View view) {
        try {
            if (view instanceof CustomButton) {
                // Yes passes true and No passes false. Any other CustomButton id also counts as
                // false.
                activity.abandonMultiplayerGame(view.getId() == R.id.firstButtonCustomDialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog closes even when the callback throws, because the exception is caught above.
        dismiss();
    }
}
