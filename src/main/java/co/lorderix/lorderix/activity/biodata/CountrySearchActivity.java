/*
 * Shows the names from the countryName string array in a list, with an alphabetical side bar that
 * jumps to the first country of each letter. onCreate binds the views first, then loadCountries
 * fills the adapter and builds the letter-to-position map, which addSideIndex turns into clickable
 * letters. That order matters because addSideIndex and onClick both read map. Typing and row taps
 * are passed to CountrySearchTextWatcher and CountryItemClickListener, each given this activity.
 */
package co.lorderix.lorderix.activity.biodata;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.lorderix.lorderix.activity.BaseActivity;
import co.lorderix.lorderix.adapter.CountryListAdapter;

import com.lorderix.lorderix.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.CountryItemClickListener;
import unnamed.CountrySearchTextWatcher;

public class CountrySearchActivity extends BaseActivity implements View.OnClickListener {

    public ListView listView;
    public ArrayList<String> mCountires;
    public CountryListAdapter mAdapter;
    public Map<String, Integer> map;
    public EditText searchInput;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_search);
        bindViews();
        loadCountries();
        setListeners();
    }

    /**
     * Maps each first character to the index of the first name that starts with it: Albania,
     * Algeria, Belgium gives {A=0, B=2}. The LinkedHashMap keeps letters in first-seen order, so
     * the side bar follows the array's order. Every name must be non-empty, or substring throws.
     */
    private void buildLetterIndex(final String[] countries) {

        map = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < countries.length; i++) {

            final String obj = countries[i];
            final String character = obj.substring(0, 1);

            if (map.get(character) == null) {
                map.put(character, i);
            }
        }
    }

    /**
     * This function is used for linking all compnents with views.
     */
    private void bindViews() {

        searchInput = findViewById(R.id.edtSearchCountry);
        listView = findViewById(R.id.listView);

    }

    /***
     * This function is used for adding element to Country List to be used.
     */
    private void loadCountries() {
        mCountires = new ArrayList<String>();
        final String[] arCountries = getResources().getStringArray(R.array.countryName);

        for (int i = 0; i < arCountries.length; i++) {
            mCountires.add(arCountries[i]);
        }

        mAdapter = new CountryListAdapter(CountrySearchActivity.this, mCountires);
        listView.setAdapter(mAdapter);
        buildLetterIndex(arCountries);
        addSideIndex();
    }

    /***
     * This function is used for clubbing views with listeners.
     */
    private void setListeners() {

        searchInput.addTextChangedListener(new CountrySearchTextWatcher(this));

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        });

        listView.setOnItemClickListener(new CountryItemClickListener(this));
    }

    /***
     * This function is used for adding side alphabetical index responsible for
     * country indexing.
     */
    private void addSideIndex() {

        final LinearLayout sideIndex = findViewById(R.id.side_index);

        final ArrayList<String> keyList = new ArrayList<String>(map.keySet());

        // Inflates one TextView per letter, and each one sends its taps to this activity's
        // onClick.
        for (final String i : keyList) {
            final TextView textView = (TextView) getLayoutInflater().inflate(
                    R.layout.country_side_index_item, null);
            textView.setText(i);
            textView.setOnClickListener(this);
            sideIndex.addView(textView);
        }
    }

    @Override
    public void onClick(final View arg0) {
        final TextView selectedIndex = (TextView) arg0;
        // Scrolls the list to the stored start position of the tapped letter. These positions
        // index the full country array as loaded.
        listView.setSelection(map.get(selectedIndex.getText()));
    }

}
