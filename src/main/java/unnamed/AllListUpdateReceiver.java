/*
 * Broadcast receiver bound to one AllListFragment that, on each broadcast it receives, rebuilds
 * the fragment's list adapter from all image rows in the database.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.lorderix.lorderix.activity.result.AllListFragment;
import co.lorderix.lorderix.adapter.AllResultListAdapter;

// Reloads the all list on "updateList".
public class AllListUpdateReceiver extends BroadcastReceiver {
    public AllListFragment fragment;

    public AllListUpdateReceiver(AllListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Skips the reload when the fragment is detached or its list or database is not set up
        // yet, so a broadcast during teardown does nothing.
        if (fragment.getActivity() != null && fragment.listView != null && fragment.databaseHelper != null) {
            fragment.listView.setAdapter(new AllResultListAdapter(fragment.getActivity(), fragment.databaseHelper.getAllImageData()));
        }
    }
}
