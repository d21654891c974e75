package co.lorderix.lorderix;

import android.app.Application;
import android.content.Intent;

import co.lorderix.lorderix.activity.SplashScreenActivity;
import co.lorderix.lorderix.activity.WelComeBackActivity;
import co.lorderix.lorderix.activity.biodata.AddBioDataActivity;
import co.lorderix.lorderix.utility.CommonFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.startFirebase();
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
}
