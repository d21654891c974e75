/*
 * Broadcast receiver bound to one CompletedListFragment that, on each broadcast it receives,
 * rebuilds the fragment's list adapter from the completed image rows in the database.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.lorderix.lorderix.activity.result.CompletedListFragment;
import co.lorderix.lorderix.adapter.AllResultListAdapter;

// Reloads the completed list on "updateList".
public class CompletedListUpdateReceiver extends BroadcastReceiver {
    public CompletedListFragment fragment;

    public CompletedListUpdateReceiver(CompletedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Does nothing when the fragment is detached or its list or database is not set up yet, so
        // a broadcast arriving during teardown is ignored.
        if (fragment.getActivity() != null && fragment.listView != null && fragment.databaseHelper != null) {
            fragment.listView.setAdapter(new AllResultListAdapter(fragment.getActivity(), fragment.databaseHelper.getCompletedImageData()));
        }
    }
}
