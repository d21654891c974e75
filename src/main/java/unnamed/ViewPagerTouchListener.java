package unnamed;

import co.lorderix.lorderix.activity.policy.HomePoliciesActivity;

// Blocks swipes until the user agrees, as TabTouchListener blocks tab taps.
public class ViewPagerTouchListener extends TabTouchListener {

    public ViewPagerTouchListener(HomePoliciesActivity activity) {
        super(activity);
    }
}
