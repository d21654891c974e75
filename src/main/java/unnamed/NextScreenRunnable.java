package unnamed;

import android.content.Intent;

import co.lorderix.lorderix.activity.SplashScreenActivity;
import co.lorderix.lorderix.activity.WelComeBackActivity;
import co.lorderix.lorderix.activity.biodata.AddBioDataActivity;
import co.lorderix.lorderix.utility.CommonFunction;

// Leaves the splash: returning users go to the welcome back screen, new ones to the bio data form.
public class NextScreenRunnable implements Runnable {
    public SplashScreenActivity activity;

    public NextScreenRunnable(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent;
        if (CommonFunction.getLoginStatus(activity).equals("1")) {
            intent = new Intent(activity, WelComeBackActivity.class);
        } else {
            intent = new Intent(activity, AddBioDataActivity.class);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
