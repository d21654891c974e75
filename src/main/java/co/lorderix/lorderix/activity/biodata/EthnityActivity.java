/*
 * Lists ethnicity names in the language the app is set to, and passes a tap on a row to
 * EthnityItemClickListener. loadEthnities binds the list view and fills a CountryListAdapter,
 * reused here as a plain string list. It must run before setListeners, because setListeners
 * attaches the item listener to listView.
 */
package co.lorderix.lorderix.activity.biodata;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import co.lorderix.lorderix.activity.BaseActivity;
import co.lorderix.lorderix.adapter.CountryListAdapter;
import co.lorderix.lorderix.utility.LanguageHelper;

import com.lorderix.lorderix.R;

import java.util.ArrayList;

import unnamed.EthnityItemClickListener;

public class EthnityActivity extends BaseActivity {

    public ListView listView;
    public ArrayList<String> mEthinity;
    public CountryListAdapter mAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ethnity);
        loadEthnities();
        setListeners();
    }

    /***
     * This function is used for linking all components/views with listeners.
     */
    private void setListeners() {
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        });

        listView.setOnItemClickListener(new EthnityItemClickListener(this));
    }

    /*** this function is used to load ethnities. */
    private void loadEthnities() {
        listView = findViewById(R.id.listView);
        mEthinity = new ArrayList<>();
        // The English array is the default, so a language code with no case of its own, such as fr
        // or ja, also gets the English names.
        String[] arEthinities = getResources().getStringArray(R.array.ethinityName);

        final String lang = LanguageHelper.getLanguage(this);

        //check for different language
        switch (lang) {
            case "es":
                arEthinities = getResources().getStringArray(R.array.ethinityNameES);
                break;

            // Traditional Chinese is matched by the full code zh-rTW, separately from plain zh,
            // which gets the simplified array.
            case "zh-rTW":
                arEthinities = getResources().getStringArray(R.array.ethinityNameZHT);
                break;

            case "zh":
                arEthinities = getResources().getStringArray(R.array.ethinityNameZHS);
                break;

            case "vi":
                arEthinities = getResources().getStringArray(R.array.ethinityNameVI);
                break;

            case "en":
                arEthinities = getResources().getStringArray(R.array.ethinityName);
                break;
        }

        for (int i = 0; i < arEthinities.length; i++) {
            mEthinity.add(arEthinities[i]);
        }

        mAdapter = new CountryListAdapter(EthnityActivity.this, mEthinity);
        listView.setAdapter(mAdapter);
    }

}
