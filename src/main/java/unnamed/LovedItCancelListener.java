package unnamed;

import android.content.DialogInterface;

import co.lorderix.lorderix.activity.HomeFragment;

// A cancelled rate prompt counts as "remind me later".
public class LovedItCancelListener implements DialogInterface.OnCancelListener {
    public HomeFragment fragment;

    public LovedItCancelListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.setRemindLateToRateUs();
    }
}
