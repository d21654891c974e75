package unnamed;

import android.view.MotionEvent;
import android.view.View;

import co.lorderix.lorderix.activity.policy.HomePoliciesActivity;

// Blocks tab taps until the user agrees; the agree button moves the pages itself.
public class TabTouchListener implements View.OnTouchListener {
    public HomePoliciesActivity activity;

    public TabTouchListener(HomePoliciesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
