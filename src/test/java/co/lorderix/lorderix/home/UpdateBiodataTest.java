/*
 * Checks UpdateBiodataActivity, which opens with the stored biodata filled in. Edited values are
 * saved through CommonFunction and lead to LeftMenuActivity, bad input is refused with a snackbar
 * or a dialog, and the language row opens LanguageChangeActivity. setUp stores age 45, Male, Spain
 * and Asian before building the activity so the fields are prefilled. update() clicks next and
 * idles the main looper so work posted by the click has run before the checks.
 */
package co.lorderix.lorderix.home;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import co.lorderix.lorderix.TestSupport;
import co.lorderix.lorderix.activity.LeftMenuActivity;
import co.lorderix.lorderix.activity.biodata.LanguageChangeActivity;
import co.lorderix.lorderix.activity.biodata.UpdateBiodataActivity;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateBiodataTest {
    private Application app;
    private UpdateBiodataActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.storeBiodata(app, "45", "Male", "Spain", "Asian");
        activity = Robolectric.buildActivity(UpdateBiodataActivity.class).setup().get();
    }

    private void update() {
        activity.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String snackbar() {
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        // Null when no snackbar has been shown, because its text view is then absent from the
        // decor view.
        return text == null ? null : text.getText().toString();
    }

    /**
     * Reads the latest dialog's message, then dismisses it with tvOkThanks so the next check sees
     * a new dialog.
     */
    private String ageDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
        dialog.findViewById(R.id.tvOkThanks).performClick();
        assertFalse(dialog.isShowing());
        return message;
    }

    @Test
    public void prefilledProfileIsUpdatedAndOpensHome() {
        assertEquals("45", activity.ageInput.getText().toString());
        assertEquals("Spain", activity.countryText.getText().toString());
        assertEquals("Asian", activity.ethnicityText.getText().toString());
        assertEquals(1, activity.gender);
        assertEquals("English", activity.languageText.getText().toString());
        assertTrue(activity.tipsCheckBox.isChecked());

        // The tips row clears the flag at once, before update is pressed, and it stays false after
        // the update.
        activity.findViewById(R.id.rlCheckTipsSetting).performClick();
        assertFalse(CommonFunction.getShowTipsFlag(app));
        activity.femaleImage.performClick();
        activity.ageInput.setText("62");
        activity.countryText.setText("Viet Nam");
        update();
        // The age is stored as the entered number, not as a band name; ethnicity was left alone
        // and stays Asian.
        assertEquals("62", CommonFunction.getAgeGroup(app));
        assertEquals("Female", CommonFunction.getGender(app));
        assertEquals("Viet Nam", CommonFunction.getCountryName(app));
        assertEquals("Asian", CommonFunction.getSkinColor(app));
        assertFalse(CommonFunction.getShowTipsFlag(app));
        assertEquals(LeftMenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameChecksAsTheBiodataScreen() {
        // An empty age gives the snackbar; 20 is below the minimum of 21, 131 is above the
        // accepted range, and "4x" is not a number.
        activity.ageInput.setText("");
        update();
        assertEquals("Please answer all the questions.", snackbar());
        activity.ageInput.setText("20");
        update();
        assertEquals("You must be at least 21 years old to use this app.", ageDialog());
        activity.ageInput.setText("131");
        update();
        assertEquals("Please enter a valid age.", ageDialog());
        activity.ageInput.setText("4x");
        update();
        assertEquals("Please enter a valid age.", ageDialog());
        // A valid age with an empty ethnicity is still refused: the stored age stays 45 and no
        // screen starts.
        activity.ageInput.setText("21");
        activity.ethnicityText.setText("");
        update();
        assertEquals("45", CommonFunction.getAgeGroup(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void languageRowOpensLanguageChange() {
        activity.languageLayout.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LanguageChangeActivity.class.getName(), next.getComponent().getClassName());
    }
}
