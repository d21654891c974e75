/*
 * Shows only completed image entries in a pull-to-refresh list and makes no network calls. The
 * list is built once in initViews from getCompletedImageData, and a swipe only turns the spinner
 * on and off. A receiver built with this fragment is registered for "updateList" broadcasts
 * between onStart and onStop.
 */
package co.lorderix.lorderix.activity.result;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.lorderix.lorderix.adapter.AllResultListAdapter;
import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.database.model.ImageData;

import com.lorderix.lorderix.R;

import java.util.List;

import unnamed.CompletedListUpdateReceiver;

public class CompletedListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public View rootView;
    public ListView listView;
    public DatabaseHelper databaseHelper;
    public SwipeRefreshLayout swipeRefreshLayout;


    public CompletedListFragment() {
    }

    /**
     * Created with this fragment and registered in onStart for the "updateList" action that the
     * other list fragments send.
     */
    public BroadcastReceiver updateList = new CompletedListUpdateReceiver(CompletedListFragment.this);

    /**
     * Must run after rootView is inflated, because both views are found inside it.
     */
    private void initViews() {
        listView = rootView.findViewById(R.id.listView);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        databaseHelper = new DatabaseHelper(getActivity());
        List<ImageData> allImageData = databaseHelper.getCompletedImageData();
        AllResultListAdapter adapter = new AllResultListAdapter(getActivity(), allImageData);
        listView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.list_refresh, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException. It
            // is caught here so that onStop cannot crash.
            getActivity().unregisterReceiver(updateList);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().registerReceiver(updateList, new IntentFilter("updateList"));
    }

    @Override
    public void onRefresh() {
        // Turns the spinner on and off in the same step, so a swipe loads nothing and ends at
        // once.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setRefreshing(false);
    }


}
