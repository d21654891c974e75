/*
 * Robolectric tests drive the biodata screen through its real views: gender taps, the age field,
 * and the country and ethnicity pickers. The pickers' results are handed back by hand rather than
 * by running the picker screens. A complete form must store the answers and open the next screen,
 * which the language-changed flag chooses. A missing answer must raise a snackbar and a rejected
 * age a dialog, with nothing stored or started. Each test gets a freshly created screen from
 * setUp.
 */
package co.lorderix.lorderix.onboarding;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import co.lorderix.lorderix.activity.LeftMenuActivity;
import co.lorderix.lorderix.activity.biodata.AddBioDataActivity;
import co.lorderix.lorderix.activity.policy.HomePoliciesActivity;
import co.lorderix.lorderix.utility.CommonFunction;

import com.lorderix.lorderix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddBioDataActivityTest {
    private Application app;
    private AddBioDataActivity screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume, so the views the tests touch are inflated and
        // their listeners attached.
        screen = Robolectric.buildActivity(AddBioDataActivity.class).setup().get();
    }

    /** Opens a picker from its row and hands back the result the picker returns. */
    private void pick(View row, String extra, String value) {
        row.performClick();
        // The row's click queued the picker's intent. Taking it here consumes it, so later
        // getNextStartedActivity checks see only what Next starts, and it gives receiveResult the
        // request to answer.
        Intent request = shadowOf(app).getNextStartedActivity();
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(extra, value));
    }

    private void fillIn(String age) {
        // Female is tapped last. The first test taps male before this, so the stored female shows
        // that a later gender tap replaces an earlier one.
        screen.imgFemale.performClick();
        screen.ageInput.setText(age);
        pick(screen.countryLayout, "countryName", "Peru");
        pick(screen.ethnicityLayout, "ethnityName", "Asian");
    }

    private String snackbarAfterNext() {
        // Running the clock ten seconds ahead removes any earlier snackbar, so the text read below
        // can only come from this click.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);   // the previous snackbar is gone
        assertNull(screen.getWindow().getDecorView().findViewById(R.id.snackbar_text));
        screen.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) screen.getWindow().getDecorView().findViewById(R.id.snackbar_text)).getText().toString();
    }

    private String dialogAfterNext(String age) {
        screen.ageInput.setText(age);
        screen.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Earlier dialogs are not dismissed; getLatestDialog returns the newest, the one this
        // click opened.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    @Test
    public void validBiodataIsStoredAndOpensPolicies() {
        screen.imgMale.performClick();
        fillIn("21");
        screen.nextButton.performClick();
        assertEquals(HomePoliciesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("21", CommonFunction.getAgeGroup(app));
        assertEquals(app.getString(R.string.female), CommonFunction.getGender(app));
        assertEquals("Peru", CommonFunction.getCountryName(app));
        assertEquals("Asian", CommonFunction.getSkinColor(app));
    }

    @Test
    public void afterLanguageChangeOpensHome() {
        CommonFunction.storeLanguageChanged(app, "1");
        // 130 is accepted here and 131 is rejected below, which fixes the upper bound. 21 passing
        // and 20 failing fix the lower one.
        fillIn("130");
        screen.nextButton.performClick();
        assertEquals(LeftMenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The flag is consumed: after the screen moves on, it reads back empty.
        assertEquals("", CommonFunction.getLanguageChanged(app));
    }

    @Test
    public void missingAnswersShowTheSnackbar() {
        String answerAll = app.getString(R.string.PlsSelecAllQuestion);
        // With nothing answered, the gender message comes first. Once gender is set, every
        // remaining gap shares one general message, checked after each answer until only ethnicity
        // is missing.
        assertEquals(app.getString(R.string.PlsSelecGender), snackbarAfterNext());
        screen.imgMale.performClick();
        assertEquals(answerAll, snackbarAfterNext());
        screen.ageInput.setText("40");
        assertEquals(answerAll, snackbarAfterNext());
        pick(screen.countryLayout, "countryName", "Peru");
        assertEquals(answerAll, snackbarAfterNext());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void agesOutOfRangeShowTheDialogs() {
        fillIn("40");
        assertEquals(app.getString(R.string.ageBelowAlert), dialogAfterNext("20"));
        assertEquals(app.getString(R.string.ageAboveAlert), dialogAfterNext("131"));
        // Non-numeric input draws the same above-range alert as 131.
        assertEquals(app.getString(R.string.ageAboveAlert), dialogAfterNext("abc"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // No age group is stored after all three rejections, even though the rest of the form is
        // complete.
        assertEquals("", CommonFunction.getAgeGroup(app));
    }
}
