/*
 * Shows the user's results in three swipeable tabs (all, pending and completed lists) backed by a
 * ViewPager tied to a TabLayout, after first clearing empty user image records from the database.
 * On creation it checks the stored image data for items still pending submission or being
 * analysed. If it finds one, it schedules a one-shot broadcast to AlarmReceiver 30 seconds ahead
 * and sets the "background_timer_count" preference to 1; otherwise it resets that preference to
 * -1. Every resume sends an "updateList" broadcast, and both the hardware back key and the
 * on-screen back image lead to LeftMenuActivity.
 */
package co.lorderix.lorderix.activity.result;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.lorderix.lorderix.activity.BaseActivity;
import co.lorderix.lorderix.activity.LeftMenuActivity;
import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.database.model.ImageData;
import co.lorderix.lorderix.receiver.AlarmReceiver;
import co.lorderix.lorderix.utility.Constant;
import co.lorderix.lorderix.utility.PrefManager;

import com.google.android.material.tabs.TabLayout;
import com.lorderix.lorderix.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ResultTabActivity extends BaseActivity {


    /**
     * Holds the three list fragments; initViews fills it before the tab layout is linked to it.
     */
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public AlarmManager alarmManager;
    /**
     * Kept from the last startAlarmManager call, which replaces both fields on each call.
     */
    public PendingIntent alarmPendingIntent;

    public DatabaseHelper db;

    @Override
    public void onBackPressed() {
        // After the default back handling, LeftMenuActivity is started explicitly, so leaving this
        // screen lands on the menu rather than on whatever was below in the stack; finish then
        // drops this activity.
        super.onBackPressed();
        Intent intent = new Intent(this, LeftMenuActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // initDatabase has to run first because scheduleAlarmIfPending reads through the db field
        // it creates.
        initDatabase();
        initViews();
        setupBackButton();
        scheduleAlarmIfPending();
    }

    /**
     * Initialize database and remove empty user images
     */
    private void initDatabase() {
        db = new DatabaseHelper(this);
        // Runs once per creation, before the pending check below reads image data.
        db.deleteEmptyUserImage();
    }

    /**
     * Initialize views and setup viewpager
     */
    private void initViews() {
        viewPager = findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager, because the tab layout builds its
        // tabs from the adapter's getPageTitle values.
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Runs last because it walks the tab views that setupWithViewPager has just created.
        setCustomFont();
    }

    /**
     * setup viewpager
     * @param viewPager
     */
    private void setupViewPager(ViewPager viewPager) {
        ResultTabPagerAdapter adapter = new ResultTabPagerAdapter(getSupportFragmentManager());
        // Insertion order fixes the tab positions: 0 is all, 1 is pending, 2 is completed.
        adapter.addFragment(new AllListFragment(), getResources().getString(R.string.all));
        adapter.addFragment(new PendingListFragment(), getResources().getString(R.string.pending));
        adapter.addFragment(new CompletedListFragment(), getResources().getString(R.string.completed));
        viewPager.setAdapter(adapter);
    }

    /**
     * Setup back button click listener
     */
    private void setupBackButton() {
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Check if there are pending or analyzing items and schedule alarm
     */
    private void scheduleAlarmIfPending() {
        // The flag turns true if any returned record has status PENDING_SUBMISSION or ANYLIZING;
        // an empty list or other statuses leave it false.
        boolean isPending = false;
        List<ImageData> pendingList = db.getPendingImageData();
        if (!pendingList.isEmpty()) {
            for (int i = 0; i < pendingList.size(); i++) {
                if (pendingList.size() > 0) {
                    ImageData data = pendingList.get(i);
                    if (data.getStatus().equals(Constant.PENDING_SUBMISSION) || data.getStatus().equals(Constant.ANYLIZING)) {
                        isPending = true;
                    }
                }
            }
        }

        // With pending work an alarm is scheduled, and startAlarmManager itself writes count 1;
        // with none, the count goes back to -1.
        if (isPending) {
            PrefManager prefManager = new PrefManager(ResultTabActivity.this, Constant.myprefes);
            int count = prefManager.getInt("background_timer_count", -1);
            startAlarmManager();
        } else {
            resetTimerCount();
        }
    }

    /**
     * Reset the background timer count to -1
     */
    private void resetTimerCount() {
        PrefManager prefManager = new PrefManager(ResultTabActivity.this, Constant.myprefes);
        prefManager.put("background_timer_count", -1);
    }


    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both, so index n
     * gives page n and its title.
     */
    class ResultTabPagerAdapter extends FragmentPagerAdapter {

        public final List<Fragment> mFragmentList = new ArrayList<>();
        public final List<String> mFragmentTitleList = new ArrayList<>();

        public ResultTabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so receivers registered for the "updateList" action can reload
        // after the user returns from another screen.
        broadcastListUpdate();
    }

    private void broadcastListUpdate() {
        Intent updateIntent = new Intent("updateList");
        sendBroadcast(updateIntent);
    }

    public void setCustomFont() {

        // The first child of the TabLayout is the strip holding one view per tab; each tab view's
        // direct children are scanned, and every TextView among them gets the bold font with all
        // caps off.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();

            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    Typeface typefaceBold = Constant.set_font_bold(this);
                    ((TextView) tabViewChild).setTypeface(typefaceBold);
                    ((TextView) tabViewChild).setAllCaps(false);
                }
            }
        }
    }

    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // Reads the TabLayout's private "mTabStrip" field by reflection, converts the dip margins
        // to pixels, and gives every tab zero width, weight 1 and those side margins, so the tabs
        // share the strip width equally.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Uses system display metrics; for example, leftDip 8 at density 2.0 gives 16 pixels, and
        // the cast drops any fraction.
        int left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics()));
        int right = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics()));

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    public void startAlarmManager() {
        // Schedules one RTC_WAKEUP broadcast to AlarmReceiver 30 seconds after the current
        // wall-clock time, then records count 1 in preferences.
        Log.i("lorderix", "alarmStart");
        Intent intent = new Intent(getBaseContext(), AlarmReceiver.class);
        Calendar cal = Calendar.getInstance();
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same
        // intent, so an alarm set with it by a previous call no longer fires.
        alarmPendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // From API 23 setExactAndAllowWhileIdle also fires in Doze; from API 19 setExact is needed
        // because plain set became inexact; below that, set is already exact.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis() + 1000 * 30, // + 30s
                    alarmPendingIntent);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis() + 1000 * 30, // + 30s
                    alarmPendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis() + 1000 * 30, // + 30s
                    alarmPendingIntent);
        }
        PrefManager prefManager = new PrefManager(ResultTabActivity.this, Constant.myprefes);
        prefManager.put("background_timer_count", 1);

    }
}
