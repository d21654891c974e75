package unnamed;

import co.lorderix.lorderix.activity.HomeFragment;

// A cancelled "loved it" prompt counts as "remind me later", as the first prompt does.
public class LovedItCancelListener extends RateUsCancelListener {

    public LovedItCancelListener(HomeFragment fragment) {
        super(fragment);
    }
}
