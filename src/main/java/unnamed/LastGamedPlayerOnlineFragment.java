/*
 * Shows the challenger nicknames held by ChallengeStore in a list and switches to a placeholder
 * layout when there are none. onCreateView inflates the layout, attaches an ArrayAdapter of
 * strings to the ListView and calls refreshList, which can be called again later to reload the
 * adapter from the store. Exceptions in both steps are printed and swallowed.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import it.dt.cirulla.ui.R;

import java.util.ArrayList;
import java.util.List;

public class LastGamedPlayerOnlineFragment extends Fragment {

    /**
     * Page number read from the CURRENT_PAGE argument, 0 when the key is absent.
     */
    public int currentPage;

    public ListView listView;
    public ArrayAdapter<String> adapter;
    public LinearLayout emptyLayout;

    /**
     * Before onCreateView the adapter and views are null, so a call at that point returns without
     * doing anything.
     */
    public void refreshList() {
        try {
            AppLog.log("ItemSearchLastGamedPlayerOnlineFragment refresh: ");
            List<String> listaSfidanti = ChallengeStore.getInstance().getChallengers();
            // no challengers or no adapter yet: show the empty placeholder
            if (listaSfidanti == null || listaSfidanti.size() == 0 || adapter == null) {
                if (emptyLayout != null && listView != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                return;
            }
            if (emptyLayout != null && listView != null) {
                // Clearing first keeps repeated refreshes from stacking duplicate nicknames.
                adapter.clear();
                AppLog.log("ItemSearchLastGamedPlayerOnlineFragment show sfidantiList: " + listaSfidanti);
                AppLog.log("ItemSearchLastGamedPlayerOnlineFragment show prima gameFriendOnlineAdapter.getCount(): " + adapter.getCount());
                for (String keyNick : listaSfidanti) {
                    adapter.add(keyNick);
                }
                AppLog.log("ItemSearchLastGamedPlayerOnlineFragment show dopo gameFriendOnlineAdapter.getCount(): " + adapter.getCount());
                // Makes the list redraw from the adapter's new contents.
                adapter.notifyDataSetChanged();
                if (adapter.getCount() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                if (listView != null) {
                    listView.requestLayout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be created with an argument
        // bundle; this call sits outside any try block.
        currentPage = getArguments().getInt("CURRENT_PAGE", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.game_item_search_last_gamed_player_list_online, container, false);
        try {
            this.emptyLayout = (LinearLayout) rootView.findViewById(R.id.nonCiSonoSfidantiLinearLayout);
            // The placeholder starts visible until refreshList finds challengers.
            this.emptyLayout.setVisibility(View.VISIBLE);

            adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.game_last_gamed_player_online_item,
                    new ArrayList<String>());
            listView = (ListView) rootView.findViewById(R.id.itemSearchLastGamedPlayerListView);
            listView.setAdapter(adapter);

            refreshList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }
}
