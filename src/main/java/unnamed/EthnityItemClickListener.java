/*
 * Item click listener for the ethnicity list that reads the tapped entry from the activity's
 * adapter, returns it as the "ethnityName" extra with RESULT_OK, and closes the screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import co.lorderix.lorderix.activity.biodata.EthnityActivity;

// Returns the picked ethnicity to the caller.
public class EthnityItemClickListener implements AdapterView.OnItemClickListener {
    public EthnityActivity activity;

    public EthnityItemClickListener(EthnityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("ethnityName", (String) activity.mAdapter.getItem(position));
        activity.setResult(Activity.RESULT_OK, intent);
        // Finishing right after setResult delivers the extra to the activity that started this
        // screen for a result.
        activity.finish();
    }
}
