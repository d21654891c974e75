package co.lorderix.lorderix;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import co.lorderix.lorderix.activity.SplashScreenActivity;
import co.lorderix.lorderix.activity.WelComeBackActivity;
import co.lorderix.lorderix.activity.biodata.AddBioDataActivity;
import co.lorderix.lorderix.activity.result.ResultTabActivity;
import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.receiver.AlarmReceiver;
import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.Constant;
import co.lorderix.lorderix.utility.LanguageHelper;
import co.lorderix.lorderix.utility.PrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import restserver.RestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private Application app;
    private RestServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.startFirebase();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private String screenAfterSplash() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        ShadowLooper.idleMainLooper(SplashScreenActivity.SPLASH_TIME_OUT, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void firstStartOpensBiodata() {
        assertEquals(AddBioDataActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void returningUserIsWelcomedBack() {
        CommonFunction.setLoginStatus(app);
        assertEquals(WelComeBackActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void changedSystemLanguageIsNoted() {
        screenAfterSplash();
        assertEquals("", CommonFunction.getLanguageChanged(app));
        RuntimeEnvironment.setQualifiers("es-rES");
        screenAfterSplash();
        assertEquals("1", CommonFunction.getLanguageChanged(app));
        assertEquals("es", LanguageHelper.getLanguage(app));
    }

    @Test
    public void pendingUploadIsRetriedAndAlarmArmed() throws Exception {
        server = TestSupport.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File image = new File(app.getCacheDir(), "final.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DatabaseHelper db = new DatabaseHelper(app);
        db.insertImage(image.getPath(), image.getPath(), Constant.PENDING_SUBMISSION, "", null, null);
        TestSupport.storeBiodata(app, "40", "Male", "India", "Asian");
        CommonFunction.setLoginStatus(app);

        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        assertTrue(TestSupport.waitFor(() -> server.uploads.size() == 1
                && Constant.ANYLIZING.equals(db.getAllImageData().get(0).getStatus())));
        assertTrue(server.uploads.get(0).biodata.contains("\"age\":40"));
        assertEquals(image.length(), server.uploads.get(0).image.length);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(1, new PrefManager(app, Constant.myprefes).getInt("background_timer_count", -1));
        // The next screen opens once, not once per retried row.
        ShadowLooper.idleMainLooper(SplashScreenActivity.SPLASH_TIME_OUT, TimeUnit.MILLISECONDS);
        assertEquals(WelComeBackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notificationJumpOpensResults() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent fromNotification = new Intent(app, SplashScreenActivity.class).putExtra("jump", 1).putExtra("requestId", "r1");
        Robolectric.buildActivity(SplashScreenActivity.class, fromNotification).setup();
        assertEquals(ResultTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
