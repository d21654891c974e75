/*
 * Offers a list of eleven languages and, through relaunch, restarts the app on the bio-data form.
 * loadLanguages binds listView and fills it before setListeners attaches LanguageItemClickListener
 * to it, so the two calls must keep that order.
 */
package co.lorderix.lorderix.activity.biodata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import co.lorderix.lorderix.activity.BaseActivity;
import co.lorderix.lorderix.adapter.CountryListAdapter;
import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.LanguageHelper;

import com.lorderix.lorderix.R;

import java.util.ArrayList;

import unnamed.LanguageItemClickListener;

public class LanguageChangeActivity extends BaseActivity {
    public ListView listView;
    public ArrayList<String> languages;
    public CountryListAdapter adapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_change);
        loadLanguages();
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

        listView.setOnItemClickListener(new LanguageItemClickListener(this));
    }

    /*** this function is used to load languages. */
    private void loadLanguages() {
        listView = findViewById(R.id.listView);
        languages = new ArrayList<>();

        // A row's list position is its index in this order, from the en string at 0 to the bn
        // string at 10.
        languages.add(getString(R.string.en));
        languages.add(getString(R.string.zhs));
        languages.add(getString(R.string.zht));
        languages.add(getString(R.string.es));
        languages.add(getString(R.string.vi));
        languages.add(getString(R.string.fr));
        languages.add(getString(R.string.id));
        languages.add(getString(R.string.ja));
        languages.add(getString(R.string.pt));
        languages.add(getString(R.string.hi));
        languages.add(getString(R.string.bn));

        adapter = new CountryListAdapter(LanguageChangeActivity.this, languages);
        listView.setAdapter(adapter);

    }

    /**
     * Records the change through LanguageHelper and also stores the "1" flag that
     * AddBioDataActivity's Next button checks. It then starts that form as the root of a new,
     * cleared task and ends the process with exit code 0, so the app comes back up fresh on the
     * form.
     */
    public void relaunch(Activity context) {
        LanguageHelper.setApplicationLanguageChanged(this,1);

        CommonFunction.storeLanguageChanged(this,"1");
        Intent intent = new Intent(context, AddBioDataActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Runtime.getRuntime().exit(0);
        context.finish();
    }

}
