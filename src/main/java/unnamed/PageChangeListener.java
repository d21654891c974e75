/*
 * ViewPager listener for the two-page terms and privacy screen that, when a page becomes selected,
 * calls the activity's static tab helper for that page; scroll callbacks are ignored.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

import co.lorderix.lorderix.activity.policy.HomePolicyActivitySwappable;

// Keeps the custom tab headers in step with the swiped page.
public class PageChangeListener implements ViewPager.OnPageChangeListener {
    public HomePolicyActivitySwappable activity;

    public PageChangeListener(HomePolicyActivitySwappable activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 is terms and page 1 privacy; any other index changes no tab, so an added page
        // needs its own branch here.
        if (position == 0) {
            HomePolicyActivitySwappable.selectTermsTab(activity);
        } else if (position == 1) {
            HomePolicyActivitySwappable.selectPrivacyTab(activity);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
