package unnamed;

import android.view.View;
import android.widget.AdapterView;

import co.lorderix.lorderix.activity.biodata.LanguageChangeActivity;
import co.lorderix.lorderix.utility.LanguageHelper;

// Stores the picked language and relaunches the app in it.
public class LanguageItemClickListener implements AdapterView.OnItemClickListener {
    // Same order as LanguageChangeActivity.loadLanguages: en, zhs, zht, es, vi, fr, id, ja, pt, hi, bn.
    public static final String[] CODES = {"en", "zh_CN", "zh_TW", "es", "vi", "fr", "in", "ja", "pt", "hi", "bn"};

    public LanguageChangeActivity activity;

    public LanguageItemClickListener(LanguageChangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LanguageHelper.setLanguage(activity, CODES[position]);
        activity.relaunch(activity);
    }
}
