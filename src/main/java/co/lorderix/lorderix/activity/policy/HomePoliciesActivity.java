/*
 * Shows the terms-of-use and privacy pages in a ViewPager linked to a TabLayout, either as a
 * read-only view with a back button or as an accept-or-reject gate. The int extra "jump" picks the
 * mode: 1 or 2 opens the read-only view on page 0 or 1, and any other value, including a missing
 * extra, shows agree and reject. The agree button is a two-step state machine on the step field:
 * the first tap shows the privacy page, and the second records login status and a timestamp and
 * then opens LeftMenuActivity. Reject shows a dialog whose button sends the user home and ends the
 * process.
 */
package co.lorderix.lorderix.activity.policy;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import co.lorderix.lorderix.activity.BaseActivity;
import co.lorderix.lorderix.activity.LeftMenuActivity;
import co.lorderix.lorderix.adapter.PoliciesAdapter;
import co.lorderix.lorderix.utility.CommonFunction;

import com.google.android.material.tabs.TabLayout;
import com.lorderix.lorderix.R;

import java.util.Calendar;

import unnamed.TabTouchListener;
import unnamed.ViewPagerTouchListener;

public class HomePoliciesActivity extends BaseActivity {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public PoliciesAdapter policiesAdapter;
    public Button agreeButton;
    public Button rejectButton;
    public Button backButton;
    public RelativeLayout acceptLayout, backLayout;
    public RelativeLayout rejectLayout;
    /**
     * Value of the "jump" extra, or -1 when it is absent; it is read before initViews, which
     * branches on it.
     */
    public int jumpTarget;
    public RelativeLayout termsTabUnselected;
    public RelativeLayout privacyTabUnselected;
    public LinearLayout termsTabSelected;
    public LinearLayout privacyTabSelected;
    /**
     * Agree-button stage: 1 before the privacy page has been shown and 2 after. The button handler
     * advances it once, and it never goes back.
     */
    public int step = 1;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_policies);
        // The order matters: initViews reads jumpTarget, and setupClickListeners uses the buttons
        // and tabs that initViews looks up.
        readJumpExtra();
        initViews();
        setupClickListeners();
    }

    private void setupClickListeners() {

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(step == 1) {
                    // Step 1 swaps the tab visuals so privacy shows as selected and terms as
                    // unselected, then moves the pager on. ViewPager clamps setCurrentItem to the
                    // last page, so index 2 lands on the final page if the adapter has fewer
                    // pages.
                    termsTabUnselected.setVisibility(View.VISIBLE);
                    privacyTabUnselected.setVisibility(View.INVISIBLE);
                    termsTabSelected.setVisibility(View.GONE);
                    privacyTabSelected.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(1);
                    viewPager.setCurrentItem(2);
                    step++;
                }else if(step == 2)
                {

                    // Step 2 ends the flow. Login status is saved, and the acceptance time is
                    // stored as a string with day, full month name, year and 24-hour time.
                    // LeftMenuActivity then replaces this screen, and FLAG_ACTIVITY_CLEAR_TOP
                    // removes any activities above an existing LeftMenuActivity in the task.
                    CommonFunction.setLoginStatus(HomePoliciesActivity.this);
                    Calendar calendar = Calendar.getInstance();
                    long milli = calendar.getTimeInMillis();
                    String date1 = CommonFunction.getDateFromMiliseconds(milli,"dd MMMM yyyy HH:mm");
                    CommonFunction.storeDateandtime(HomePoliciesActivity.this, String.valueOf(date1));
                    Intent intent = new Intent(HomePoliciesActivity.this, LeftMenuActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }



            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgeRejectDialog(getResources().getString(R.string.policy_rejected_message));

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // These empty handlers still make the tab views clickable, so taps on them are consumed
        // and the page does not change from here.
        termsTabUnselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        privacyTabUnselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


    }

    private void setupViewPagerTouch(){
        // Installed only in the accept-or-reject mode, with a listener built around this activity.
        viewPager.setOnTouchListener(new ViewPagerTouchListener(this));
    }

    private void setupTabTouch(){
        // The TabLayout's first child is taken as the LinearLayout strip holding one view per tab,
        // and each tab view gets its own TabTouchListener.
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new TabTouchListener(this));
        }
    }

    private void readJumpExtra() {
        jumpTarget = getIntent().getIntExtra("jump", -1);
    }

    private void initViews() {
        tabLayout = findViewById(R.id.alert_tabs);
        viewPager = findViewById(R.id.pageProfileNoSwapable);
        policiesAdapter = new PoliciesAdapter(getSupportFragmentManager(), this,this);
        viewPager.setAdapter(policiesAdapter);
        tabLayout.setupWithViewPager(viewPager);
        agreeButton = findViewById(R.id.btn_agree1);
        rejectButton = findViewById(R.id.btn_reject1);
        backButton = findViewById(R.id.btn_back);
        acceptLayout = findViewById(R.id.rlAccept);
        rejectLayout = findViewById(R.id.rlReject);
        backLayout = findViewById(R.id.rlBack);
        termsTabUnselected = findViewById(R.id.tab_term_of_use_unselected);
        privacyTabUnselected = findViewById(R.id.tab_privacy_policy_unselected);
        termsTabSelected = findViewById(R.id.tab_term_of_use_selected);
        privacyTabSelected = findViewById(R.id.tab_privacy_policy_selected);
        // jump 1 or 2 gives a read-only view with only the back button, opened on the terms (0) or
        // privacy (1) page. Any other value shows agree and reject and installs the custom touch
        // listeners on the pager and tabs.
        if (jumpTarget == 1) {
            backLayout.setVisibility(View.VISIBLE);
            rejectLayout.setVisibility(View.GONE);
            acceptLayout.setVisibility(View.GONE);
            viewPager.setCurrentItem(0);
        } else if (jumpTarget == 2) {
            backLayout.setVisibility(View.VISIBLE);
            rejectLayout.setVisibility(View.GONE);
            acceptLayout.setVisibility(View.GONE);

            viewPager.setCurrentItem(1);
        }
        else {
            backLayout.setVisibility(View.GONE);
            rejectLayout.setVisibility(View.VISIBLE);
            acceptLayout.setVisibility(View.VISIBLE);
            setupViewPagerTouch();
            setupTabTouch();
        }
    }


    /**
     * Shown when the policies are rejected. The message, title and button text are set on the
     * age_alert_acknowledge layout, and the window background is transparent.
     */
    public void showAgeRejectDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.age_alert_acknowledge, null);
        builder.setView(dialogView);

        TextView rejectTextTextView = dialogView.findViewById(R.id.tvMessage);
        rejectTextTextView.setText(message);

        TextView titlleView = dialogView.findViewById(R.id.tvTitle);
        titlleView.setText(getResources().getString(R.string.acknoledge));

        TextView okThanks = dialogView.findViewById(R.id.tvOkThanks);
        okThanks.setText(getResources().getString(R.string.i_understand));

        final AlertDialog d = builder.create();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();

        okThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Confirming leaves the app: a home-screen intent with CLEAR_TASK, then finish,
                // then System.exit(0), which ends the process, so nothing after it runs.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                System.exit(0);

            }
        });
    }

}
