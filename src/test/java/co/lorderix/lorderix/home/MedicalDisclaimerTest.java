/*
 * Hosts MedicalDisclaimer in a bare FragmentActivity and checks that its text and agree button are
 * on screen and that the text begins with the "Medical Disclaimer" heading.
 */
package co.lorderix.lorderix.home;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import co.lorderix.lorderix.activity.policy.MedicalDisclaimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MedicalDisclaimerTest {
    @Test
    public void medicalDisclaimerInflatesWithItsText() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MedicalDisclaimer fragment = new MedicalDisclaimer();
        // commitNow runs the transaction at once, so the fragment's views exist when they are read
        // on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextView text = fragment.disclaimerText;
        assertTrue(text.isShown());
        assertTrue(text.getText().toString().startsWith("Medical Disclaimer"));
        assertTrue(fragment.agreeButton.isShown());
    }
}
