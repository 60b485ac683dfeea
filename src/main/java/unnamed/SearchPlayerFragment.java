/*
 * Fragment page where the player types a nickname to search for another player. onCreateView
 * inflates the layout, binds the text field and two buttons and registers itself as their click
 * listener. The first button sends the trimmed nickname to the main activity, and the second
 * clears the field.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import it.dt.cirulla.ui.CustomApplication;
import it.dt.cirulla.ui.CustomButton;
import it.dt.cirulla.ui.CustomEditTextNoEnterKey;
import it.dt.cirulla.ui.R;

public class SearchPlayerFragment extends Fragment implements View.OnClickListener {
    public CustomEditTextNoEnterKey nicknameEditText;
    public CustomButton firstButton;
    public CustomButton secondButton;

    public int currentPage;
    public SearchListener listener;

    public SearchPlayerFragment() {
    }

    /**
     * Empty hook called at the end of onCreateView, after both buttons are bound and wired.
     */
    public void onViewsCreated() {

    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments to be set: a missing bundle throws here, while a missing key gives
        // page 0.
        currentPage = getArguments().getInt("CURRENT_PAGE", 0);  // senza il nome mettere 0
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.firstButtonGameSearchPlayerCustomDialog) {
            // Searches only for a non-blank nickname that differs from the user's own display
            // name, and only while a main activity is present; for example, "  Bob " is sent as
            // "Bob".
            if (nicknameEditText.getText() != null && !nicknameEditText.getText().toString().trim().equals("")
                    && !nicknameEditText.getText().toString().trim().equals(GoogleGameManager.getInstance().getDisplayNameUserPlayer())
                    && CustomApplication.getMainActivity() != null) {
                CustomApplication.getMainActivity().searchPlayer(nicknameEditText.getText().toString().trim());
            }
        } else if (view.getId() == R.id.secondButtonGameSearchPlayerCustomDialog) {
            nicknameEditText.setText("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container; the view is still returned if a lookup
        // below fails, since the exception is only printed.
        View rootView = inflater.inflate(R.layout.game_item_digitnickname_search_player_online, container, false);
        try {
            /*
             * nickname search player
             */
            nicknameEditText = (CustomEditTextNoEnterKey) rootView.findViewById(R.id.nicknameGameSearchPlayerEditText);

            /*
             * searchButton
             */
            firstButton = (CustomButton) rootView.findViewById(R.id.firstButtonGameSearchPlayerCustomDialog);
            firstButton.setVisibility(View.VISIBLE);
            firstButton.setOnClickListener(this);

            /*
             * secondButton
             */
            secondButton = (CustomButton) rootView.findViewById(R.id.secondButtonGameSearchPlayerCustomDialog);
            secondButton.setVisibility(View.VISIBLE);
            secondButton.setOnClickListener(this);

            onViewsCreated();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }


}
