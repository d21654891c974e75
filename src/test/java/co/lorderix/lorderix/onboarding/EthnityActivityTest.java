/*
 * Robolectric tests of the ethnicity picker and of LanguageHelper. The stored app language decides
 * which string array fills the list, and a row tap returns the chosen name. Locale codes are
 * reduced to the codes the resource folders use.
 */
package co.lorderix.lorderix.onboarding;

import android.app.Application;

import co.lorderix.lorderix.activity.biodata.EthnityActivity;
import co.lorderix.lorderix.utility.LanguageHelper;

import com.lorderix.lorderix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EthnityActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private EthnityActivity screenIn(String language) {
        // The language is stored before the activity is built because the screen reads it while it
        // is set up.
        LanguageHelper.storeSelectedLanguage(app, language);
        return Robolectric.buildActivity(EthnityActivity.class).setup().get();
    }

    @Test
    public void pickReturnsTheEthnicity() {
        EthnityActivity screen = screenIn("en");
        // Row 1 of the English list is Black/African. It comes back under ethnityName, the same
        // key the biodata test feeds in.
        shadowOf(screen.listView).performItemClick(1);
        assertTrue(screen.isFinishing());
        assertEquals("Black/African", shadowOf(screen).getResultIntent().getStringExtra("ethnityName"));
    }

    @Test
    public void listFollowsTheAppLanguage() {
        Object[][] cases = {{"es_ES", R.array.ethinityNameES}, {"zh_TW", R.array.ethinityNameZHT},
                {"zh_CN", R.array.ethinityNameZHS}, {"vi", R.array.ethinityNameVI}, {"fr", R.array.ethinityName}};
        for (Object[] c : cases) {
            // French has no array of its own among these cases and gets the default ethinityName
            // list.
            assertEquals(Arrays.asList(app.getResources().getStringArray((Integer) c[1])), screenIn((String) c[0]).mEthinity);
        }
    }

    @Test
    public void languageCodesMapToResourceCodes() {
        String[][] cases = {{"zh_TW", "zh-rTW"}, {"zh_HK", "zh-rTW"}, {"zh_MO", "zh-rTW"}, {"zh_CN", "zh"}, {"zh", "zh"},
                {"en_GB", "en"}, {"es_ES", "es"}, {"in", "id"}, {"in_ID", "id"}, {"ja_JP", "ja"}, {"pt_BR", "pt"}, {"de", "de"}};
        for (String[] c : cases) {
            LanguageHelper.storeSelectedLanguage(app, c[0]);
            // The input code is the failure message, so a broken case names itself.
            assertEquals(c[0], c[1], LanguageHelper.getLanguage(app));
        }
    }
}
