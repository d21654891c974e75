package unnamed;

import android.app.Activity;
import android.content.Intent;

import co.lorderix.lorderix.activity.HomeFragment;
import co.lorderix.lorderix.activity.result.ResultTabActivity;

import com.lorderix.lorderix.R;

// Home "results" button: shows the pressed look briefly, then opens the result tabs.
public class CookieImageTask extends Thread {
    public HomeFragment fragment;

    public CookieImageTask(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity current = fragment.getActivity();
                if (current == null) {
                    return;
                }
                fragment.resultImageView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.btn_main_cookie));
                fragment.startActivity(new Intent(current, ResultTabActivity.class));
            }
        });
    }
}
