/*
 * Shows a dialog for finding an online friend by nickname. The user can type a nickname and
 * confirm it, clear the field, or go back, and tapping an entry in the friends list closes the
 * dialog. A confirmed nickname is passed to the owning MainActivity. Going back or cancelling
 * restores the multiplayer screen through CustomApplication's main activity.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import it.dt.cirulla.ui.CustomApplication;
import it.dt.cirulla.ui.CustomButton;
import it.dt.cirulla.ui.CustomTextView;
import it.dt.cirulla.ui.MainActivity;
import it.dt.cirulla.ui.R;

import java.util.ArrayList;

public class SearchFriendOnlineDialog extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener
{
    public MainActivity activity;

    public View separatorView;

    public EditText nicknameEditText;
    public CustomButton firstButton;
    public CustomButton secondButton;
    public CustomButton backButton;

    public PlayerAdapter friendsAdapter;
    public ListView friendsList;


    public SearchFriendOnlineDialog(MainActivity a)
    {
        super(a);
        // Any exception while inflating or wiring the views is printed and swallowed, so this
        // block never throws out of the constructor.
        try {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            this.setContentView(R.layout.game_search_friend_online);

            this.activity = a;
            separatorView = findViewById(R.id.lineaDiSeparazioneGameSearchFriendOnlineView);
            nicknameEditText = (EditText) findViewById(R.id.nicknameGameSearchFriendEditText);
            CustomTextView digitaNicknameCustomText = (CustomTextView) findViewById(R.id.digitaNicknameGameSearchFriendCustomText);
            digitaNicknameCustomText.setText("  " + a.getResources().getString(R.string.digita_nickname_dialog_title));
            digitaNicknameCustomText.setVisibility(View.VISIBLE);

            firstButton = (CustomButton) findViewById(R.id.firstButtonGameSearchFriendCustomDialog);
            firstButton.setVisibility(View.VISIBLE);
            firstButton.setOnClickListener(this);

            secondButton = (CustomButton) findViewById(R.id.secondButtonGameSearchFriendCustomDialog);
            secondButton.setVisibility(View.VISIBLE);
            secondButton.setOnClickListener(this);

            backButton = (CustomButton) findViewById(R.id.indietroSearchFriendMultiplayerButton);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);

            // The list starts empty, and tapping any entry only dismisses the dialog.
            friendsAdapter = new PlayerAdapter(activity, R.layout.game_friend_online_item, new ArrayList<>());
            friendsList = (ListView) findViewById(R.id.friendsGameSearchFriendListView);
            friendsList.setAdapter(friendsAdapter);
            friendsList.setOnItemClickListener(this);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Touching outside does not close the dialog, but it stays cancelable, so the back key
            // cancels it and onCancel restores the previous screen.
            setCanceledOnTouchOutside(false);
            setCancelable(true);
            setOnCancelListener(this);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void show()
    {
    }

    public void detachActivity()
    {
        // After this, confirming a nickname does nothing, because onClick returns when activity is
        // null.
        activity = null;
    }


    @Override
    public void onCancel(DialogInterface dialog)
    {
        // non ho cliccato sul bottone negativo, quindi mostro la schermata precedente
        if (CustomApplication.getMainActivity() != null) {
            CustomApplication.getMainActivity().restoreScreen(R.id.multiPlayerButton);
        }
    }


    @Override
    public void onClick(View v)
    {
        try
        {
            if (v.getId() == R.id.firstButtonGameSearchFriendCustomDialog) {
                // Confirm acts only on a non-blank trimmed nickname that differs from the player's
                // own. For example, " bob " becomes "bob", while typing your own nickname leaves
                // the dialog open.
                if ((nicknameEditText.getText() != null) && !nicknameEditText.getText().toString().trim().equals("") &&
                        !nicknameEditText.getText().toString().trim().equals(GoogleGameManager.getInstance().getNickname())) {
                    // With the activity detached, the dialog also stays open.
                    if (activity == null) return;
                    activity.viewGameOnlineDialog(false, true, nicknameEditText.getText().toString().trim());
                    dismiss();
                }
            }
            else if (v.getId() == R.id.secondButtonGameSearchFriendCustomDialog) {
                // Clearing the field keeps the dialog open.
                nicknameEditText.setText("");
            } else if (v.getId() == R.id.indietroSearchFriendMultiplayerButton) {
                if (CustomApplication.getMainActivity() != null) {
                    CustomApplication.getMainActivity().restoreScreen(R.id.multiPlayerButton);
                }
                // Back restores the multiplayer screen itself and then dismisses; dismissing does
                // not trigger onCancel.
                dismiss();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        onItemSelected(position);
    }


    /**
     * Ignores the position and just closes the dialog.
     */
    public final void onItemSelected(int position)
    {
        dismiss();
    }
}
