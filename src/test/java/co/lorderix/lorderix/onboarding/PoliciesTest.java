/*
 * Robolectric tests of the two policy screens. Both share a two-page pager, terms at 0 and privacy
 * at 1, with a tab strip and a selected marker per tab. On the accepting screen, the first Agree
 * moves to privacy and the second stores the login flag and date and opens home; swipes and tab
 * taps cannot move ahead, and Reject shows a closing dialog. The reading screen opens on the page
 * its jump extra names, pages freely and offers only Back. Gestures are built from raw touch
 * events, so paging goes through the views' own touch handling.
 */
package co.lorderix.lorderix.onboarding;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorderix.lorderix.activity.LeftMenuActivity;
import co.lorderix.lorderix.activity.policy.HomePoliciesActivity;
import co.lorderix.lorderix.activity.policy.HomePolicyActivitySwappable;
import co.lorderix.lorderix.utility.CommonFunction;

import com.google.android.material.tabs.TabLayout;
import com.lorderix.lorderix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accepting the policies (HomePoliciesActivity) and reading them (HomePolicyActivitySwappable). */
@RunWith(RobolectricTestRunner.class)
public class PoliciesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A finger drag from the right edge to the left one: the next page. */
    private static void swipe(View view) {
        long t = SystemClock.uptimeMillis();
        // The drag runs from 90% to 10% of the width at mid-height. For a 1000 px pager that is
        // 900 to 100, with moves at 740, 580, 420, 260 and 100.
        float from = view.getWidth() * 0.9f, to = view.getWidth() * 0.1f, y = view.getHeight() / 2f;
        // Every event shares down time t, so they form one gesture. Moves come 10 ms apart and Up
        // comes at 60 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // the frames a device draws: the page scrolls home and the pager settles on it
        for (int i = 0; i < 3; i++) {
            view.computeScroll();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    private static void tapSecondTab(TabLayout tabs) {
        // The TabLayout's first child is the strip holding one view per tab; index 1 is the
        // privacy tab.
        View tab = ((LinearLayout) tabs.getChildAt(0)).getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // A touch at (5,5) falls inside the tab view and goes through its touch handling rather
        // than a direct performClick.
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * jump picks the starting page: 1 opens terms at page 0 and 2 opens privacy at page 1, as the
     * reading test shows.
     */
    private HomePolicyActivitySwappable read(int jump) {
        Intent intent = new Intent(app, HomePolicyActivitySwappable.class).putExtra("jump", jump);
        return Robolectric.buildActivity(HomePolicyActivitySwappable.class, intent).setup().get();
    }

    private static void assertShows(HomePolicyActivitySwappable screen, int page) {
        assertEquals(page, screen.viewPager.getCurrentItem());
        // Each page has its own selected marker: the current page's is VISIBLE and the other's is
        // GONE.
        assertEquals(page == 0 ? View.VISIBLE : View.GONE, screen.termsTabSelected.getVisibility());
        assertEquals(page == 1 ? View.VISIBLE : View.GONE, screen.privacyTabSelected.getVisibility());
    }

    @Test
    public void agreeTwiceStoresLoginAndOpensHome() {
        HomePoliciesActivity screen = Robolectric.buildActivity(HomePoliciesActivity.class).setup().get();
        assertEquals(0, screen.viewPager.getCurrentItem());
        screen.agreeButton.performClick();
        // The first Agree only moves to privacy. No screen starts and no login flag is stored yet.
        assertEquals(1, screen.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, screen.privacyTabSelected.getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", CommonFunction.getLoginStatus(app));

        screen.agreeButton.performClick();
        assertEquals(LeftMenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", CommonFunction.getLoginStatus(app));
        // The stored value must begin with today's date in this English day, month-name, year
        // form, and a time may follow. The stored value is the failure message.
        String today = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(new Date());
        assertTrue(CommonFunction.getDateandTime(app), CommonFunction.getDateandTime(app).startsWith(today));
    }

    @Test
    public void tabsAndSwipesAreBlockedUntilAgreed() {
        HomePoliciesActivity screen = Robolectric.buildActivity(HomePoliciesActivity.class).setup().get();
        // All three routes to page 1 are tried here: swipe, touch on the tab strip, and a click on
        // the unselected marker. None of them moves the pager before Agree.
        swipe(screen.viewPager);
        tapSecondTab(screen.tabLayout);
        screen.privacyTabUnselected.performClick();
        assertEquals(0, screen.viewPager.getCurrentItem());
    }

    @Test
    public void rejectShowsTheAcknowledgement() {
        HomePoliciesActivity screen = Robolectric.buildActivity(HomePoliciesActivity.class).setup().get();
        screen.rejectButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Its button ends the process (System.exit), so it is not pressed here.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
        assertEquals(app.getString(R.string.policy_rejected_message), message.getText().toString());
        // Rejecting leaves the login flag unstored.
        assertEquals("", CommonFunction.getLoginStatus(app));
    }

    @Test
    public void readingOpensTheAskedPolicyAndPagingSwitchesTabs() {
        HomePolicyActivitySwappable screen = read(1);
        assertShows(screen, 0);
        // On the reader, Agree stays disabled until the privacy page has been shown.
        assertFalse(screen.agreeButton.isEnabled());
        swipe(screen.viewPager);
        assertShows(screen, 1);
        assertTrue(screen.agreeButton.isEnabled());
        // Here the unselected terms marker and the tab strip both switch pages, unlike on the
        // accepting screen.
        screen.termsTabUnselected.performClick();
        assertShows(screen, 0);
        tapSecondTab(screen.tabLayout);
        assertShows(screen, 1);

        // A second reader opened with jump 2 starts on privacy. The checks below still use the
        // first reader.
        assertShows(read(2), 1);

        // a reader: Back, not Agree/Reject, and Back leaves for the screen that opened it
        assertEquals(View.VISIBLE, screen.backLayout.getVisibility());
        assertEquals(View.GONE, screen.acceptLayout.getVisibility());
        assertEquals(View.GONE, screen.rejectLayout.getVisibility());
        screen.backButton.performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
