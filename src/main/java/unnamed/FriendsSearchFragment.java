/*
 * Shows the player's friend list, switching among four panels (loading, failed, consent needed, no
 * friends) and the list itself. onCreateView binds the buttons and panels, creates an empty
 * adapter and calls refresh(false). refresh shows the loading panel and asks the host MainActivity
 * to load friends. updatePlayers takes a loaded result and picks which panel to show. Exceptions
 * in these steps are printed rather than rethrown.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;

import it.dt.cirulla.ui.CustomButton;
import it.dt.cirulla.ui.MainActivity;
import it.dt.cirulla.ui.R;

import java.util.ArrayList;

public class FriendsSearchFragment extends Fragment {

    /**
     * Page index read from the CURRENT_PAGE argument in onCreate, or 0 when that key is absent.
     */
    public int currentPage;

    public CustomButton refreshButton;
    public CustomButton acceptConsentButton;

    public CustomButton searchFriendsButton;
    public CustomButton viewProfileButton;

    public LinearLayout loadingLayout;
    public LinearLayout failedLayout;
    public LinearLayout consentLayout;
    public LinearLayout noFriendsLayout;

    public ListView playerListView;
    public PlayerAdapter playerAdapter;

    /**
     * Passes askPermission to the host's friend loader; the refresh button sends false and the
     * consent button sends true.
     */
    public void refresh(boolean askPermission) {
        try {
            AppLog.log("ItemSearchFriendsPlayerOnlineFragment refresh");
            Activity activity = getActivity();
            if (activity != null) {
                if (playerListView != null &&
                        loadingLayout != null &&
                        failedLayout != null &&
                        noFriendsLayout != null) {
                    // A list already on screen stays visible while reloading, so the loading panel
                    // only replaces a panel that is not the list.
                    if (playerListView.getVisibility() != View.VISIBLE) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        failedLayout.setVisibility(View.GONE);
                        consentLayout.setVisibility(View.GONE);
                        playerListView.setVisibility(View.GONE);
                        noFriendsLayout.setVisibility(View.GONE);
                    }
                }
                ((MainActivity) activity).loadAllFriends(askPermission);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When all four views are bound, this leaves exactly one of the consent, failed, no-friends or
     * list views visible, with loading hidden.
     */
    public void updatePlayers(PlayerBuffer playerCollection, boolean accessToFriendListGranted, boolean consentRequired) {
        try {
            AppLog.log("ItemSearchFriendsPlayerOnlineFragment refresh");
            if (playerListView != null &&
                loadingLayout != null &&
                failedLayout != null &&
                noFriendsLayout != null) {
                loadingLayout.setVisibility(View.GONE);
                // Without friend-list access, consentRequired decides between offering the consent
                // button and showing the plain failure panel.
                if (accessToFriendListGranted == false) {
                    if (consentRequired == true) {
                        consentLayout.setVisibility(View.VISIBLE);
                        failedLayout.setVisibility(View.GONE);
                    } else {
                        consentLayout.setVisibility(View.GONE);
                        failedLayout.setVisibility(View.VISIBLE);
                    }
                    noFriendsLayout.setVisibility(View.GONE);
                    playerListView.setVisibility(View.GONE);
                } else if (playerCollection == null ||
                    playerAdapter == null) {
                    consentLayout.setVisibility(View.GONE);
                    failedLayout.setVisibility(View.VISIBLE);
                    playerListView.setVisibility(View.GONE);
                    noFriendsLayout.setVisibility(View.GONE);
                } else {
                    failedLayout.setVisibility(View.GONE);
                    consentLayout.setVisibility(View.GONE);
                    // Clearing first makes each update replace the rows instead of appending; two
                    // updates of 3 players leave 3 rows, not 6.
                    playerAdapter.clear();
                    for (Player player1 : (Iterable<Player>) playerCollection) {
                        playerAdapter.add(player1);
                    }
                    AppLog.log("GameSearchFriendOnlineDialog show dopo gameFriendOnlineAdapter.getCount(): " + playerAdapter.getCount());
                    playerAdapter.notifyDataSetChanged();

                    // An empty buffer shows the no-friends panel rather than an empty list.
                    if (playerAdapter.getCount() > 0) {
                        playerListView.setVisibility(View.VISIBLE);
                        noFriendsLayout.setVisibility(View.GONE);
                    } else {
                        playerListView.setVisibility(View.GONE);
                        noFriendsLayout.setVisibility(View.VISIBLE);
                    }
                    playerListView.requestLayout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // getArguments() must be non-null here, since this call is outside any try block.
        this.currentPage = b.getInt("CURRENT_PAGE", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because a fragment returns its view and the fragment manager
        // attaches it to the container.
        View view = inflater.inflate(R.layout.game_item_search_friends_player_list_online, container, false);
        try {
            this.refreshButton = (CustomButton)view.findViewById(R.id.ricaricaDatiAmiciCustomButton);
            this.refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    refresh(false);
                }
            });
            this.acceptConsentButton = (CustomButton) view.findViewById(R.id.accediPerConsensoElencoAmiciCustomButton);
            this.acceptConsentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    refresh(true);
                }
            });

            this.searchFriendsButton = (CustomButton) view.findViewById(R.id.cercaAmiciItemSearchFriendsButton);
            this.searchFriendsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // getActivity() returns null once the fragment is detached, so a click then
                    // does nothing.
                    Activity activity = FriendsSearchFragment.this.getActivity();
                    if (activity != null) {
                        ((MainActivity) activity).openFindFriends();
                    }
                }
            });

            this.viewProfileButton = (CustomButton) view.findViewById(R.id.visualizzatProfiloItemSearchFriendsButton);
            this.viewProfileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    Activity activity = FriendsSearchFragment.this.getActivity();
                    if (activity != null) {
                        ((MainActivity) activity).openGamesProfile();
                    }
                }
            });

            this.loadingLayout = (LinearLayout)view.findViewById(R.id.caricamentoDatiAmiciInCorsoLinearLayout);
            // The loading panel is visible from the start, before the first fetch has been
            // requested.
            this.loadingLayout.setVisibility(View.VISIBLE);
            this.failedLayout = (LinearLayout)view.findViewById(R.id.caricamentoDatiAmiciFallitoLinearLayout);
            this.noFriendsLayout = (LinearLayout)view.findViewById(R.id.nonCiSonoAmiciLinearLayout);
            this.consentLayout = (LinearLayout)view.findViewById(R.id.consensoElencoAmiciLinearLayout);

            // The adapter starts empty; updatePlayers fills it.
            this.playerAdapter = new PlayerAdapter(getActivity(), R.layout.game_friend_online_item, new ArrayList<Player>());
            this.playerListView = (ListView)view.findViewById(R.id.itemSearchFriendsPlayerListView);
            this.playerListView.setAdapter(playerAdapter);

            // All panels and the list must be assigned before this call, because refresh skips its
            // panel changes when any of the checked views is null.
            refresh(false);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
