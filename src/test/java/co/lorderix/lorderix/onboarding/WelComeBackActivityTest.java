/*
 * Robolectric tests of the welcome-back screen. It shows when the policies were accepted, with
 * links to read them, and checks storage and camera permissions. On Agree it opens home, or the
 * biodata screen after a language change. Permission requests are answered by hand because each
 * request shows up as a started intent. Tests that expect navigation grant the permissions first
 * so that queue holds no request.
 */
package co.lorderix.lorderix.onboarding;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import co.lorderix.lorderix.activity.LeftMenuActivity;
import co.lorderix.lorderix.activity.WelComeBackActivity;
import co.lorderix.lorderix.activity.biodata.AddBioDataActivity;
import co.lorderix.lorderix.activity.policy.HomePolicyActivitySwappable;
import co.lorderix.lorderix.utility.CommonFunction;

import com.lorderix.lorderix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelComeBackActivityTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    private WelComeBackActivity open() {
        return Robolectric.buildActivity(WelComeBackActivity.class).setup().get();
    }

    private String nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // The jump extra is appended when present, so the terms link yields the policy class name
        // followed by " 1".
        return next.getComponent().getClassName() + (next.hasExtra("jump") ? " " + next.getIntExtra("jump", 0) : "");
    }

    /** Answers the pending permission request as the system's dialog does; returns what was asked. */
    private String[] answerPermissionRequest(WelComeBackActivity screen, int answer) {
        Intent request = shadowOf(app).getNextStartedActivity();
        // The request carries the asked names under the platform's request-permissions extra. The
        // reply uses the same key plus a results array of equal length.
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = answer;
            // Granting in the shadow too makes later permission checks see the grant, not only the
            // callback. A denial leaves the permission ungranted.
            if (answer == PackageManager.PERMISSION_GRANTED) {
                shadowOf(app).grantPermissions(asked[i]);
            }
        }
        // The reply is delivered to the screen as the result of the very request it answers.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(Looper.getMainLooper()).idle();
        return asked;
    }

    @Test
    public void sentenceCarriesDateAndLinksAndAgreeOpensHome() {
        shadowOf(app).grantPermissions(STORAGE, Manifest.permission.CAMERA);
        // The value is stored with a time, but the sentence shows only the date part.
        CommonFunction.storeDateandtime(app, "05 March 2024 10:15");
        WelComeBackActivity screen = open();
        assertEquals("You accepted our Terms of Use and Privacy Policy on 05 March 2024.", screen.txt_policies.getText().toString());
        Spanned text = (Spanned) screen.txt_policies.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The first link opens the reader at jump 1 (terms) and the second at jump 2 (privacy).
        links[0].onClick(screen.txt_policies);
        assertEquals(HomePolicyActivitySwappable.class.getName() + " 1", nextScreen());
        links[1].onClick(screen.txt_policies);
        assertEquals(HomePolicyActivitySwappable.class.getName() + " 2", nextScreen());

        screen.btn_agree.performClick();
        assertEquals(LeftMenuActivity.class.getName(), nextScreen());
    }

    @Test
    public void afterLanguageChangeAgreeOpensBiodata() {
        shadowOf(app).grantPermissions(STORAGE, Manifest.permission.CAMERA);
        CommonFunction.storeLanguageChanged(app, "1");
        open().btn_agree.performClick();
        assertEquals(AddBioDataActivity.class.getName(), nextScreen());
    }

    @Test
    public void missingPermissionsAreAskedAndRefusalShowsTheDialog() {
        WelComeBackActivity screen = open();
        // Opening with nothing granted first asks for write and read storage together. Camera
        // comes in its own request only after storage has been answered.
        assertArrayEquals(new String[]{STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                answerPermissionRequest(screen, PackageManager.PERMISSION_GRANTED));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, answerPermissionRequest(screen, PackageManager.PERMISSION_DENIED));
        // Refusing the camera brings up the dialog asking the user to accept the permissions.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
        assertEquals(app.getString(R.string.please_accept_permission_to_use_application), message.getText().toString());

        screen.btn_agree.performClick();   // still no camera: asked again, no next screen
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, answerPermissionRequest(screen, PackageManager.PERMISSION_GRANTED));
        // Granting through the request that Agree raised does not move on by itself; a further
        // Agree is needed.
        assertNull(shadowOf(app).getNextStartedActivity());
        screen.btn_agree.performClick();
        assertEquals(LeftMenuActivity.class.getName(), nextScreen());
    }
}
