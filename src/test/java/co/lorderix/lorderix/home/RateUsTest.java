/*
 * Checks when the home screen shows the rate-us dialog and how each answer changes that. setUp
 * stores one COMPLETED, one REJECTED and one PENDING_QUESTIONNAIRE image, and no dialog shows
 * until complete() adds a second COMPLETED image. The first dialog's tvLovedIt leads to a second
 * dialog that can open the store, decline or remind later. Declining at either step stores the
 * never-again flag. Remind later and dismissal store a date in "dd MMMM yyyy hh:mm aa" form, and
 * the dialog returns only once three days have passed in the user's time zone.
 */
package co.lorderix.lorderix.home;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import co.lorderix.lorderix.activity.LeftMenuActivity;
import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.Constant;

import com.lorderix.lorderix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateUsTest {
    /**
     * One day in milliseconds, 86,400,000; the tests subtract 3 * DAY to put a stored date exactly
     * three days back.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CommonFunction.storeAgeGroup(app, "45");
        DatabaseHelper db = new DatabaseHelper(app);
        db.insertImage("a.jpg", "a.jpg", Constant.COMPLETED, "1", "r1", "1");
        db.insertImage("b.jpg", "b.jpg", Constant.REJECTED, "2", "r2", "2");
        db.insertImage("c.jpg", "c.jpg", Constant.PENDING_QUESTIONNAIRE, "3", "r3", "3");
    }

    private void complete() {
        new DatabaseHelper(app).insertImage("d.jpg", "d.jpg", Constant.COMPLETED, "4", "r4", "4");
    }

    /** Opens home and returns the rate-us dialog it shows, or null. */
    private Dialog openHome() {
        // The count taken before building keeps an older dialog from being mistaken for a new one.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(LeftMenuActivity.class).setup();
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
    }

    private Dialog click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each button must close its dialog, and the latest dialog is then the one the click
        // opened.
        assertFalse(dialog.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void storeRemindDate(long millis) {
        // The date is stored as text with minute precision and a 12-hour clock with AM/PM.
        CommonFunction.storeRateUsRemindMeLaterDateandtime(app, CommonFunction.getDateFromMiliseconds(millis, "dd MMMM yyyy hh:mm aa"));
    }

    @Test
    public void likedLovedRateOpensTheStoreAndNeverAgain() {
        // A single COMPLETED image shows no dialog; after complete() there are two and it appears.
        assertNull(openHome());
        complete();
        Dialog liked = openHome();
        assertTrue(liked.findViewById(R.id.tvLovedIt).isShown());
        Dialog loved = click(liked, R.id.tvLovedIt);
        assertTrue(loved.findViewById(R.id.tvRateLorderix).isShown());
        click(loved, R.id.tvRateLorderix);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lorderix.lorderix", store.getDataString());
        // After rating, the dialog never comes back.
        assertNull(openHome());
    }

    @Test
    public void noAndNoThanksNeverAskAgain() {
        complete();
        click(openHome(), R.id.tvCancel);
        // tvCancel on the first dialog sets the flag to "1".
        assertEquals("1", CommonFunction.getDontShowRateUsAgain(app));
        assertNull(openHome());

        // Removing the key directly restores the state from before the first answer.
        app.getSharedPreferences(Constant.myprefes, 0).edit().remove("dontshowrateus").commit();
        click(click(openHome(), R.id.tvLovedIt), R.id.tvNoThanks);
        assertEquals("1", CommonFunction.getDontShowRateUsAgain(app));
        assertNull(openHome());
    }

    @Test
    public void remindLaterOrDismissWaitsThreeDays() {
        complete();
        click(click(openHome(), R.id.tvLovedIt), R.id.tvRemindMeLater);
        // Remind later stores a non-empty date, and the dialog stays hidden right after.
        assertNotEquals("", CommonFunction.getRateUsRemindMeLaterDateandtime(app));
        assertNull(openHome());

        // A date exactly three days back makes the dialog due again.
        storeRemindDate(System.currentTimeMillis() - 3 * DAY);
        Dialog liked = openHome();
        // Cancelling the first dialog acts like remind later: the never-again flag stays empty and
        // the dialog is hidden right after.
        liked.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", CommonFunction.getDontShowRateUsAgain(app));
        assertNull(openHome());

        storeRemindDate(System.currentTimeMillis() - 3 * DAY);
        // Cancelling the second dialog also postpones the dialog rather than turning it off.
        openHome().findViewById(R.id.tvLovedIt).performClick();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(openHome());
    }

    @Test
    public void dayCountInTheUsersTimeZone() {
        complete();
        TimeZone zone = TimeZone.getDefault();
        // Kiritimati is UTC+14 and Pago_Pago is UTC-11, so the day count is checked at both ends
        // of the offsets.
        for (String id : new String[]{"Pacific/Kiritimati", "UTC", "Pacific/Pago_Pago"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(id));
            try {
                // Two minutes short of three days stays hidden, while exactly three days shows the
                // dialog; two minutes is more than the stored minute precision can blur.
                storeRemindDate(System.currentTimeMillis() - 3 * DAY + 2 * 60 * 1000);
                assertNull(id, openHome());
                storeRemindDate(System.currentTimeMillis() - 3 * DAY);
                assertTrue(id, openHome().isShowing());
            } finally {
                // The default zone is restored so later tests run in the usual zone.
                TimeZone.setDefault(zone);
            }
        }
    }
}
