/*
 * Item click listener for the country search list that reads the tapped entry from the activity's
 * adapter, returns it as the "countryName" extra with RESULT_OK, and closes the screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import co.lorderix.lorderix.activity.biodata.CountrySearchActivity;

// Returns the picked country to the caller.
public class CountryItemClickListener implements AdapterView.OnItemClickListener {
    public CountrySearchActivity activity;

    public CountryItemClickListener(CountrySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("countryName", (String) activity.mAdapter.getItem(position));
        activity.setResult(Activity.RESULT_OK, intent);
        // Finishing right after setResult delivers the extra to the activity that started this
        // screen for a result.
        activity.finish();
    }
}
