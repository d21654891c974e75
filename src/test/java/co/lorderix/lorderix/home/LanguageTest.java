/*
 * Checks language switching. Each row of LanguageChangeActivity's list must store its code, set
 * the changed flag to "1", restart at AddBioDataActivity on a fresh task and end the process with
 * status 0. A system locale change must be answered with a languageChanged broadcast only for
 * supported locales. Because the row click ends the process, the test installs a SecurityManager
 * that turns the exit into an exception, which lets the loop go on and lets it check the status.
 */
package co.lorderix.lorderix.home;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import co.lorderix.lorderix.activity.biodata.AddBioDataActivity;
import co.lorderix.lorderix.activity.biodata.LanguageChangeActivity;
import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.LanguageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachRowStoresItsLanguageAndRestartsTheApp() {
        // The order must match the adapter's rows, and the count is checked against the list next.
        String[] codes = {"en", "zh", "zh-rTW", "es", "vi", "fr", "id", "ja", "pt", "hi", "bn"};
        ListView list = Robolectric.buildActivity(LanguageChangeActivity.class).setup().get().listView;
        assertEquals(codes.length, list.getAdapter().getCount());
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything so only exit is intercepted; the previous manager is
        // restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Rows are clicked from last to first, so each click replaces the language the
            // previous click stored.
            for (int i = codes.length - 1; i >= 0; i--) {
                // The flag is reset to empty so the "1" read after the click comes from this click
                // alone.
                CommonFunction.storeLanguageChanged(app, "");
                try {
                    list.performItemClick(list.getChildAt(i), i, i);
                    // Reaching fail means the click returned without exiting.
                    fail("no exit");
                } catch (SecurityException e) {
                    assertEquals("exit 0", e.getMessage());
                }
                assertEquals(codes[i], LanguageHelper.getLanguage(app));
                assertEquals("1", CommonFunction.getLanguageChanged(app));
                Intent restart = shadowOf(app).getNextStartedActivity();
                assertEquals(AddBioDataActivity.class.getName(), restart.getComponent().getClassName());
                assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
                // Only Spanish is rebuilt, to check that the restarted screen's resources use the
                // stored locale.
                if (codes[i].equals("es")) {
                    AddBioDataActivity restarted = Robolectric.buildActivity(AddBioDataActivity.class, restart).setup().get();
                    assertEquals("es", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
                }
            }
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void systemLocaleChangeIsRebroadcastForSupportedLocales() {
        // "es" gets a rebroadcast and "de" does not: the 3 sent intents are the two system
        // broadcasts plus one languageChanged, at index 1 right after the "es" broadcast that
        // caused it.
        RuntimeEnvironment.setQualifiers("es");
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        RuntimeEnvironment.setQualifiers("de");
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(3, sent.size());
        assertEquals("languageChanged", sent.get(1).getAction());
    }
}
