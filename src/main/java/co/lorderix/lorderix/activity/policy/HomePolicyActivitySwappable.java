/*
 * Runs the same terms-and-privacy gate as HomePoliciesActivity, but with a swipeable pager whose
 * unselected tab views switch pages on tap. Every page change goes to PageChangeListener. The
 * static selectPrivacyTab and selectTermsTab let code outside the class drive the private tab
 * visuals of a given instance. A "jump" extra of 1 or 2 preselects the terms or privacy page. The
 * agree button runs the two-step flow keyed on step, and reject shows a dialog that dismisses
 * itself, sends the user home and ends the process.
 */
package co.lorderix.lorderix.activity.policy;

import android.content.Intent;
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

import unnamed.PageChangeListener;

public class HomePolicyActivitySwappable extends BaseActivity {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public PoliciesAdapter policiesAdapter;
    public Button agreeButton;
    public Button rejectButton;
    public Button backButton;
    public RelativeLayout acceptLayout, backLayout;
    public RelativeLayout rejectLayout;
    public int jumpTarget;
    public RelativeLayout termsTabUnselected;
    public RelativeLayout privacyTabUnselected;
    public LinearLayout termsTabSelected;
    public LinearLayout privacyTabSelected;
    /**
     * 1 until the first agree tap and 2 after it; the second tap finishes the flow.
     */
    public int step = 1;

    /**
     * Static bridges to the private showPrivacyTab and showTermsTab of the given instance.
     */
    public static void selectPrivacyTab(HomePolicyActivitySwappable swappable) {
        swappable.showPrivacyTab();
    }

    public static void selectTermsTab(HomePolicyActivitySwappable swappable) {
        swappable.showTermsTab();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_policy_swappable);
        // readJumpExtra must come before initViews, which branches on jumpTarget, and the
        // listeners need views that initViews assigns.
        readJumpExtra();
        initViews();
        setupClickListeners();
    }

    private void setupClickListeners() {

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(step == 1) {
                    // Step 1 moves straight to index 2 without touching the tab views itself.
                    // ViewPager clamps that index to the last page if the adapter has fewer pages.
                    viewPager.setCurrentItem(2);
                    step++;
                }else if(step == 2)
                {

                    // Step 2 saves login status, stores the acceptance time in the "dd MMMM yyyy
                    // HH:mm " format, opens LeftMenuActivity with CLEAR_TOP and finishes.
                    CommonFunction.setLoginStatus(HomePolicyActivitySwappable.this);
                    Calendar calendar = Calendar.getInstance();
                    long milli = calendar.getTimeInMillis();
                    String date1 = CommonFunction.getDateFromMiliseconds(milli,"dd MMMM yyyy HH:mm ");
                    CommonFunction.storeDateandtime(HomePolicyActivitySwappable.this, String.valueOf(date1));
                    Intent intent = new Intent(HomePolicyActivitySwappable.this, LeftMenuActivity.class);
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
        // Tapping the unselected terms or privacy tab moves the pager to page 0 or 1.
        termsTabUnselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        privacyTabUnselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        // Every page change, whether by swipe or by tab tap, goes to PageChangeListener, which is
        // built with this activity.
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
    }

    private void readJumpExtra() {
        jumpTarget = getIntent().getIntExtra("jump", -1);
    }

    private void initViews() {
        tabLayout = findViewById(R.id.alert_tabs);
        viewPager = findViewById(R.id.pageProfile);
        policiesAdapter = new PoliciesAdapter(getSupportFragmentManager(), this,this);
        viewPager.setAdapter(policiesAdapter);
        tabLayout.setupWithViewPager(viewPager);
        agreeButton = findViewById(R.id.btn_agree);
        rejectButton = findViewById(R.id.btn_reject);
        backButton = findViewById(R.id.btn_back);
        acceptLayout = findViewById(R.id.rlAccept);
        rejectLayout = findViewById(R.id.rlReject);
        backLayout = findViewById(R.id.rlBack);
        termsTabUnselected = findViewById(R.id.tab_term_of_use_unselected);
        privacyTabUnselected = findViewById(R.id.tab_privacy_policy_unselected);
        termsTabSelected = findViewById(R.id.tab_term_of_use_selected);
        privacyTabSelected = findViewById(R.id.tab_privacy_policy_selected);
        // jump 1 or 2 selects the terms or privacy visuals and page. Other values, including the
        // -1 default, leave the tabs, page and accept/reject layouts as the layout file sets them.
        if (jumpTarget == 1) {
            showTermsTab();
            viewPager.setCurrentItem(0);
        } else if (jumpTarget == 2) {
            showPrivacyTab();
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Each tab has a selected and an unselected view, and one of each pair is shown. Here privacy
     * shows its selected view, with its unselected view INVISIBLE so it still keeps its space,
     * while terms shows only its unselected view.
     */
    private void showPrivacyTab() {
        termsTabSelected.setVisibility(View.GONE);
        privacyTabSelected.setVisibility(View.VISIBLE);
        termsTabUnselected.setVisibility(View.VISIBLE);
        privacyTabUnselected.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of showPrivacyTab, with the terms tab as the selected one.
     */
    private void showTermsTab() {
        privacyTabUnselected.setVisibility(View.VISIBLE);
        termsTabSelected.setVisibility(View.VISIBLE);
        privacyTabSelected.setVisibility(View.GONE);
        termsTabUnselected.setVisibility(View.INVISIBLE);
    }


    /**
     * Unlike HomePoliciesActivity, this uses the age_alert layout with the default window
     * background, and the button dismisses the dialog before leaving.
     */
    public void showAgeRejectDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.age_alert, null);
        builder.setView(dialogView);

        TextView rejectTextTextView = dialogView.findViewById(R.id.tvMessage);
        rejectTextTextView.setText(message);

        TextView titlleView = dialogView.findViewById(R.id.tvTitle);
        titlleView.setText(getResources().getString(R.string.acknoledge));

        TextView okThanks = dialogView.findViewById(R.id.tvOkThanks);
        okThanks.setText(getResources().getString(R.string.i_understand));

        final AlertDialog d = builder.create();
        d.show();

        okThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is dismissed first; then the home intent, finish and System.exit(0)
                // end the process.
                d.dismiss();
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
