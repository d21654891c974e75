/*
 * Hosts the navigation drawer around the home screen. The drawer header shows the stored age
 * group, gender, country, app version and result count. Drawer rows route to profile, results,
 * policy and contact screens, and HomeFragment is placed in home_frame_Layout. onCreate runs
 * initViews before setupClickListeners because the listeners use row fields that initViews
 * assigns. initViews ends by calling changeSelectedMenu so the screen content is set on first
 * display. HomeFragment's hamburger calls back into openDrawer, and the back key closes an open
 * drawer or else asks before leaving the app.
 */
package co.lorderix.lorderix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.lorderix.lorderix.activity.biodata.UpdateBiodataActivity;
import co.lorderix.lorderix.activity.policy.HomePolicyActivitySwappable;
import co.lorderix.lorderix.activity.result.ResultTabActivity;
import co.lorderix.lorderix.utility.CommonFunction;

import com.google.android.material.navigation.NavigationView;
import com.lorderix.lorderix.R;

import java.io.File;
import java.util.List;

public class LeftMenuActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static final String TAG = "LeftMenuActivity";

    public TextView tvLocation;
    public TextView tvAlerts;
    public TextView resultCountTextView;
    public TextView appVersionTextView;
    public DrawerLayout drawer;
    public ImageView imgUser;

    public View mContentView;

    public View contentRootView;
    public TextView userAgeInfo, userGenderInfo, placeInfo;
    public LinearLayout llResult;
    public LinearLayout llEditProfile;
    public TextView tvTitle,tvTermsOfServices,tvprivacyPolicy,tvContactTeam;
    public NavigationView navigationView;
    /**
     * This field and the two below are set by the default branch of changeSelectedMenu, each time
     * it swaps in a new HomeFragment.
     */
    public Fragment currentFragment;
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_menu);
        initViews();
        setupClickListeners();
        setupStorageFolder();
    }

    /**
     * Every row click goes through changeSelectedMenu with isInitialSetup false; the close icon
     * acts only when the drawer is open.
     */
    private void setupClickListeners() {
        findViewById(R.id.imgCloseDrawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(navigationView)) {
                    drawer.closeDrawer(navigationView);
                }
            }
        });

        llEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSelectedMenu(R.id.llEditProfile,false);
            }
        });

        llResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSelectedMenu(R.id.llResult,false);
            }
        });

        findViewById(R.id.lltermsamdcondition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSelectedMenu(R.id.lltermsamdcondition,false);
            }
        });

        findViewById(R.id.llprivacypolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSelectedMenu(R.id.llprivacypolicy,false);
            }
        });

        findViewById(R.id.llcontactTeam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSelectedMenu(R.id.llcontactTeam,false);
            }
        });
    }

    /**
     * Runs only while the firstTime preference is absent or false. It deletes the hidden .lorderix
     * folder under external storage, then stores true so later launches skip the deletion. commit
     * writes synchronously, so the flag is saved before onCreate continues.
     */
    private void setupStorageFolder() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isFirst = settings.getBoolean("firstTime", false);
        if (!isFirst) {
            String externalStoragePath = Environment.getExternalStorageDirectory().toString()+"/.lorderix/";
            File lorderixStorageDir = new File(externalStoragePath);
            deleteRecursively(lorderixStorageDir);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("firstTime", true);
            editor.commit();
        }
    }

    private void initViews() {
        mContentView = findViewById(R.id.content);

        //init user info
        userAgeInfo = findViewById(R.id.txt_user_age_info);
        userGenderInfo = findViewById(R.id.txt_user_gender_info);
        placeInfo = findViewById(R.id.place_info);
        imgUser = findViewById(R.id.ic_user_image);
        resultCountTextView = findViewById(R.id.tvResultCount);
        appVersionTextView = findViewById(R.id.tvAppVersion);
        appVersionTextView.setText(CommonFunction.getAppVersionName(LeftMenuActivity.this));
        // Reads the count through the inherited databaseHelper; a count of zero hides the badge
        // instead of showing 0.
        int resultCount = databaseHelper.getResultCount();
        if (resultCount == 0){
            resultCountTextView.setVisibility(View.GONE);
        }else {
            resultCountTextView.setVisibility(View.VISIBLE);
            resultCountTextView.setText(""+resultCount);
        }
        llEditProfile = findViewById(R.id.llEditProfile);
        llResult = findViewById(R.id.llResult);
        tvLocation = findViewById(R.id.tvLocation);
        tvAlerts = findViewById(R.id.tvAlerts);
        tvTermsOfServices = findViewById(R.id.tvTermsOfServices);
        tvprivacyPolicy = findViewById(R.id.tvprivacyPolicy);
        tvContactTeam = findViewById(R.id.tvContactTeam);

        // The stored age group must be an integer string, or parseInt throws here and creation
        // fails. The ranges map to labels: 25 gives youngadult, 45 gives adult, and 60 or more
        // gives senior. Anything below 20 leaves the layout's text.
        int getUserAge = Integer.parseInt(CommonFunction.getAgeGroup(this));
        String getUserGender = CommonFunction.getGender(this);
        String getUserCountryName = CommonFunction.getCountryName(this);
        if(getUserAge >= 20 && getUserAge <= 39){
            userAgeInfo.setText(getResources().getString(R.string.youngadult));
        }else if(getUserAge >= 40 && getUserAge <= 59){
            userAgeInfo.setText(getResources().getString(R.string.adult));
        }else if(getUserAge >= 60){
            userAgeInfo.setText(getResources().getString(R.string.senior));
        }
        Log.i("Gender",getUserGender);
        // Gender is compared with the localized male and female strings; any other value keeps the
        // layout's default image, though the raw value is still shown as text.
        if(getUserGender.equals(getResources().getString(R.string.male))) {
            Drawable drawable = getDrawable(R.drawable.icon_profile_female);
            imgUser.setImageDrawable(drawable);
        }
        else if(getUserGender.equals(getResources().getString(R.string.female))){
            Drawable drawable = getDrawable(R.drawable.icon_profile_male);
            imgUser.setImageDrawable(drawable);
        }
        userGenderInfo.setText(""+getUserGender);
        placeInfo.setText(""+getUserCountryName);

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Passes 1 with isInitialSetup true. When 1 matches none of the row ids, the default
        // branch loads HomeFragment without toggling the drawer.
        changeSelectedMenu(1, true);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Menu items only close the start drawer; returning true marks the item as handled and
        // selected.
        int id = menuItem.getItemId();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Closes the drawer if it is open and opens it otherwise; it is called after a home choice
     * made outside initial setup.
     */
    private void toggleDrawer() {
        if (drawer.isDrawerOpen(navigationView)) {
            drawer.closeDrawer(navigationView);
        } else {
            drawer.openDrawer(navigationView);
        }
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete removes a
     * directory only when it is empty.
     */
    public void deleteRecursively(@NonNull File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);

        fileOrDirectory.delete();
    }

    /**
     * Routes a row id to its screen. The options are the profile editor, results with
     * task-clearing flags, the policy screen with jump 1 for terms or 2 for privacy, or an email
     * chooser. Any other id replaces the frame with a fresh HomeFragment and toggles the drawer
     * unless isInitialSetup is true.
     */
    public void changeSelectedMenu(int viewId, boolean isInitialSetup) {
        switch (viewId) {

            case R.id.llEditProfile:
                Intent editProfileIntent = new Intent(LeftMenuActivity.this,UpdateBiodataActivity.class);
                startActivity(editProfileIntent);
                break;
            case R.id.llResult:
                Intent resultIntent = new Intent(LeftMenuActivity.this,ResultTabActivity.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(resultIntent);
                break;
            case R.id.lltermsamdcondition:
                Intent intent=new Intent(LeftMenuActivity.this,HomePolicyActivitySwappable.class);
                intent.putExtra("jump",1);
                startActivity(intent);
                break;
            case R.id.llprivacypolicy:
                Intent intentprivacy=new Intent(LeftMenuActivity.this,HomePolicyActivitySwappable.class);
                intentprivacy.putExtra("jump",2);
                startActivity(intentprivacy);
                break;
            case R.id.llcontactTeam:
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/html");

                email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_address)});
                email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));
                final PackageManager pm = getPackageManager();
                // Lists apps that accept the mail intent and keeps the last one whose package ends
                // in .gm or whose activity name contains gmail. When one is found the intent is
                // pinned to it; otherwise the chooser offers the matching apps.
                final List<ResolveInfo> matches = pm.queryIntentActivities(email, 0);
                ResolveInfo best = null;
                for(final ResolveInfo info : matches)
                    if (info.activityInfo.packageName.endsWith(".gm") ||
                            info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
                if (best != null)
                    email.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                startActivity(Intent.createChooser(email, "Send Email"));

                break;
            default:
                currentFragment = new HomeFragment();
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_frame_Layout, currentFragment);
                fragmentTransaction.commit();
                if (!isInitialSetup) {
                    toggleDrawer();
                }
                break;
        }

    }


    /**
     * Toggles rather than only opening, so an already open drawer is closed. HomeFragment's
     * hamburger icon calls this.
     */
    public void openDrawer(){
        if (drawer.isDrawerOpen(navigationView)) {
            drawer.closeDrawer(navigationView);
        } else {
            drawer.openDrawer(navigationView);
        }
    }

    /**
     * Back first closes an open start drawer; the exit dialog appears only when the drawer is
     * already closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            showAppCloseDialog(getResources().getString(R.string.close_app_message));
        }
    }

    /**
     * Show dialog (cancel and close)
     * @param message : String message
     */
    public void showAppCloseDialog(String message) {
        // Reuses the age_alert layout. Its single OK button is hidden and the two-button row is
        // shown, with Cancel relabelled No and the title set to the exit text.
        AlertDialog.Builder builder = new AlertDialog.Builder(LeftMenuActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate( R.layout.age_alert, null);
        builder.setView(dialogView);

        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        TextView tvOkThanks = dialogView.findViewById(R.id.tvOkThanks);
        tvOkThanks.setVisibility(View.GONE);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.exit_app));

        LinearLayout llClose = dialogView.findViewById(R.id.llClose);
        llClose.setVisibility(View.VISIBLE);
        TextView tvCancel = dialogView.findViewById(R.id.tvCancel);
        tvCancel.setText(getResources().getString(R.string.no));
        TextView tvClose = dialogView.findViewById(R.id.tvClose);

        final AlertDialog dialog = builder.create();
        dialog.show();
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the user to the launcher, finishes this activity, and then ends the
                // process with System.exit(0), so the app stops instead of staying in the
                // background.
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
