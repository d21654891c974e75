/*
 * TextWatcher for the country search box that passes the current text to the adapter's filter on
 * every change; the before and after hooks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import co.lorderix.lorderix.activity.biodata.CountrySearchActivity;

// Filters the country list as the user types.
public class CountrySearchTextWatcher implements TextWatcher {
    public CountrySearchActivity activity;

    public CountrySearchTextWatcher(CountrySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Android's Filter runs asynchronously, so the list updates shortly after this call rather
        // than inside it.
        activity.mAdapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
