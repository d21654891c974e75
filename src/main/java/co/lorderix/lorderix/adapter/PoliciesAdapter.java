/*
 * Feeds a two-page pager with terms of use at position 0 and the privacy policy at position 1,
 * titled from string resources. The agree button is looked up in the activity's layout at
 * construction, so the content view must already be set. Once enabled, nothing here disables it
 * again when the user pages back.
 */
package co.lorderix.lorderix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import co.lorderix.lorderix.activity.policy.PrivacyPolicyActivity;
import co.lorderix.lorderix.activity.policy.TermsAndCondition;

import com.lorderix.lorderix.R;

public class PoliciesAdapter extends FragmentPagerAdapter {

    public Button agreeButton;
    public Context context;
    public Activity activity;

    public PoliciesAdapter(FragmentManager fm, Context context, Activity activity) {
        super(fm);
        this.context = context;
        this.activity = activity;
        agreeButton = activity.findViewById(R.id.btn_agree);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 and 1 give null, and getCount of 2 keeps the pager from asking for
        // them.
        if (position == 0) {
            return new TermsAndCondition();
        } else if (position == 1) {
            return new PrivacyPolicyActivity();
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return this.context.getResources().getString(R.string.terms_of_use);
        } else if (position == 1) {
            return this.context.getResources().getString(R.string.privacy_policy);
        }

        return null;
    }

    // the agree button is enabled once the privacy page is shown
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position == 1) {
            agreeButton.setEnabled(true);
        }
    }
}
