/*
 * Checks the drawer screen of LeftMenuActivity: the stored biodata shown as age band, gender and
 * country, the result-count badge, the screen each menu row opens, and the exit dialog. Each test
 * builds a fresh activity through home(), so data stored beforehand is read when the screen is
 * created. click() idles the main looper before reading the next started intent, so intents
 * started from posted work are caught as well. ageGroupRanges walks the band edges through
 * CommonFunction.storeAgeGroup.
 */
package co.lorderix.lorderix.home;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import co.lorderix.lorderix.TestSupport;
import co.lorderix.lorderix.activity.HomeFragment;
import co.lorderix.lorderix.activity.LeftMenuActivity;
import co.lorderix.lorderix.activity.biodata.UpdateBiodataActivity;
import co.lorderix.lorderix.activity.imagecapture.CameraActivity;
import co.lorderix.lorderix.activity.policy.HomePolicyActivitySwappable;
import co.lorderix.lorderix.activity.result.ResultTabActivity;
import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.database.model.ResultDataModel;
import co.lorderix.lorderix.utility.CommonFunction;

import com.lorderix.lorderix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Age 30 lies in the Young adult band, which ageGroupRanges checks from 21 to 39.
        TestSupport.storeBiodata(app, "30", "Male", "Spain", "Asian");
    }

    private LeftMenuActivity home() {
        return Robolectric.buildActivity(LeftMenuActivity.class).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drawerShowsTheUserAndTheMenuOpensItsScreens() {
        LeftMenuActivity activity = home();
        assertEquals("Young adult", text(activity, R.id.txt_user_age_info));
        assertEquals("Male", text(activity, R.id.txt_user_gender_info));
        assertEquals("Spain", text(activity, R.id.place_info));
        assertEquals("1.0", text(activity, R.id.tvAppVersion));
        // With no results stored, the badge stays hidden.
        assertEquals(View.GONE, activity.resultCountTextView.getVisibility());

        DatabaseHelper db = new DatabaseHelper(app);
        // Three rows but only two distinct request ids, and the badge must show 2, so results are
        // counted per request id, not per row.
        for (String requestId : new String[]{"r1", "r1", "r2"}) {
            ResultDataModel result = new ResultDataModel();
            result.setRequestId(requestId);
            result.setLabel("Label");
            db.insertResult(result);
        }
        // A new activity is built so the count is read again after the inserts.
        activity = home();
        assertEquals(View.VISIBLE, activity.resultCountTextView.getVisibility());
        assertEquals("2", text(activity, R.id.tvResultCount));

        assertEquals(UpdateBiodataActivity.class.getName(), click(activity.llEditProfile));
        assertEquals(ResultTabActivity.class.getName(), click(activity.llResult));
        // Terms and privacy open the same policy screen, told apart by the jump extra: 1 for
        // terms, 2 for privacy.
        activity.findViewById(R.id.lltermsamdcondition).performClick();
        Intent terms = shadowOf(app).getNextStartedActivity();
        assertEquals(HomePolicyActivitySwappable.class.getName(), terms.getComponent().getClassName());
        assertEquals(1, terms.getIntExtra("jump", 0));
        activity.findViewById(R.id.llprivacypolicy).performClick();
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("jump", 0));
        activity.findViewById(R.id.llcontactTeam).performClick();
        // The contact row wraps an ACTION_SEND email in a chooser, so the recipient is read from
        // the inner intent in EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("team@lorderix.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Back shows a confirmation dialog instead of leaving; cancel closes it and the activity
        // keeps running.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Exit app", ((TextView) exit.findViewById(R.id.tvTitle)).getText().toString());
        exit.findViewById(R.id.tvCancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void homeButtonsOpenCameraAndResults() throws Exception {
        LeftMenuActivity activity = home();
        HomeFragment fragment = (HomeFragment) activity.currentFragment;
        assertEquals(CameraActivity.class.getName(), click(fragment.captureImageView));

        // The results button starts its screen later than the click, so the test polls with peek,
        // which leaves the intent queued for the next line to read.
        fragment.resultImageView.performClick();
        assertTrue(TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(ResultTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ageGroupRanges() {
        // Ages sit on both sides of each band edge, 39/40 and 59/60, with 21 and 130 as the lowest
        // and highest ages the biodata checks accept.
        String[][] cases = {{"21", "Young adult"}, {"39", "Young adult"}, {"40", "Adult"}, {"45", "Adult"},
                {"59", "Adult"}, {"60", "Senior"}, {"65", "Senior"}, {"130", "Senior"}};
        for (String[] c : cases) {
            CommonFunction.storeAgeGroup(app, c[0]);
            // The age is passed as the failure message, so a wrong band names the age that caused
            // it.
            assertEquals(c[0], c[1], text(home(), R.id.txt_user_age_info));
        }
    }
}
