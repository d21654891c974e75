/*
 * Shows a returning user the terms and privacy acknowledgement and gates entry behind storage and
 * camera permissions. onCreate binds views and fills the acknowledgement text with tappable links.
 * It then records the login status and asks for permissions: storage first, and camera only after
 * storage is granted. Denying either one opens a dialog that can ask again or close the app. The
 * agree button continues to LeftMenuActivity, or to AddBioDataActivity when a language change was
 * recorded. It does so on API 21 and below, or once both permissions are held.
 */
package co.lorderix.lorderix.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import co.lorderix.lorderix.activity.biodata.AddBioDataActivity;
import co.lorderix.lorderix.activity.policy.HomePolicyActivitySwappable;
import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.Permissions;

import com.lorderix.lorderix.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WelComeBackActivity extends BaseActivity {
    /**
     * Character ranges of the terms and privacy link text inside txt_policies, filled by setData.
     * With no match they keep their earlier values, 0 at first, which gives an empty span.
     */
    public int termStart, termEnd, policyStart, policyEnd;
    public Button btn_agree;
    public TextView txt_title_disclamier, txt_desclaimer_des, txt_policies;
    public ScrollView scrollView1;

    /**
     * Request codes matched in onRequestPermissionsResult to tell which permission answered.
     */
    public static final int STORAGE_PERMISSION = 10001;
    public static final int CAMERA_PERMISSION = 10002;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wel_come_back);



        // Must run before setupAgreeButton, which uses btn_agree; it also fills the policy text.
        bindViews();
        setupAgreeButton();
        CommonFunction.setLoginStatus(WelComeBackActivity.this);
        // Asked right away so the permission dialogs appear before the user taps agree.
        requestPermissions();
    }


    private void bindViews(){
        txt_title_disclamier = findViewById(R.id.txt_title_disclamier);
        txt_desclaimer_des = findViewById(R.id.txt_desclaimer_des);
        btn_agree = findViewById(R.id.btn_agree1);
        txt_policies = findViewById(R.id.txt_policies_accepted);
        scrollView1 = findViewById(R.id.scrollView1);


        setData();

    }

    private void setupAgreeButton(){

        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Up to API 21, no runtime permission check is made.
                if(android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
                    openNextScreen();
                } else {
                    // If either permission is missing, the tap asks again instead of continuing.
                    if (Permissions.checkStoragePermission(WelComeBackActivity.this) && Permissions.checkCameraPermission(WelComeBackActivity.this)) {
                        openNextScreen();
                    } else {
                        requestPermissions();
                    }
                }
            }
        });
    }



    private void openNextScreen(){
        // An empty language-changed flag means no locale change was recorded, so the main menu
        // opens and this screen finishes. Otherwise AddBioDataActivity opens and this screen stays
        // on the back stack.
        if(CommonFunction.getLanguageChanged(WelComeBackActivity.this).equals("")) {
            Intent i = new Intent(WelComeBackActivity.this, LeftMenuActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }else {
            Intent i = new Intent(WelComeBackActivity.this, AddBioDataActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }





    /**
     * Asks for one permission at a time: storage first, and camera only when storage is held. The
     * storage result handler then chains to the camera request.
     */
    private void requestPermissions(){
        if(Permissions.checkStoragePermission(this)) {
            if (!Permissions.checkCameraPermission(this)) {
                Permissions.requestCameraPermission(this, CAMERA_PERMISSION);
            }
        } else{
            Permissions.requestStoragePermission(this, STORAGE_PERMISSION);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION) {
            // An empty result array counts as a denial and shows the dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(!Permissions.checkCameraPermission(WelComeBackActivity.this)) {
                    Permissions.requestCameraPermission(WelComeBackActivity.this, CAMERA_PERMISSION);
                }
            } else{
                showPermissionAcceptDialog(getResources().getString(R.string.please_accept_permission_to_use_application));
            }
        } else if (requestCode == CAMERA_PERMISSION) {
            if(grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED){
                showPermissionAcceptDialog(getResources().getString(R.string.please_accept_permission_to_use_application));
            }
        }

    }



    public void setData()
    {
        // The localized template's {{TermsOfUse}}, {{PrivacyPolicy}} and {{Date}} placeholders are
        // replaced with the link labels and the translated acceptance date.
        String policy_accepted = getResources().getString(R.string.accepted_policies).replace("{{TermsOfUse}}", getResources().getString(R.string.terms_of_use));

        String date_and_time = CommonFunction.getDateandTime(WelComeBackActivity.this);

        // Must match the layout of the stored date-and-time string for parsing to succeed.
        String SOURCE_FORMAT = "dd MMMM yyyy HH:mm";
        String myDate = getDateTranslated(getDateFromString(date_and_time, SOURCE_FORMAT));


        String text = policy_accepted.replace("{{PrivacyPolicy}}", getResources().getString(R.string.privacy_policy)).replace("{{Date}}", myDate);
        txt_policies.setText(text);

        SpannableString ss = new SpannableString(txt_policies.getText().toString());

        String textToEmphasize1 = txt_policies.getText().toString();        //get textview string

        // Retieve the term and policy indexes.
        Pattern pp1 = Pattern.compile(getResources().getString(R.string.terms_of_use));

        Matcher mm = pp1.matcher(textToEmphasize1);
        while (mm.find()) {
            termStart = mm.start();
            termEnd = mm.end();
        }

        Pattern p3 = Pattern.compile(getResources().getString(R.string.privacy_policy));

        Matcher m3 = p3.matcher(textToEmphasize1);
        while (m3.find()) {
            policyStart = m3.start();
            policyEnd = m3.end();
        }

        ClickableSpan clickableSpanTerm = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                Intent i = new Intent(WelComeBackActivity.this, HomePolicyActivitySwappable.class);
                // The terms link passes 1 as "jump"; the privacy link below passes 2.
                i.putExtra("jump",1);
                startActivity(i);

            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Setting only the color, without calling super, draws the link in link_color with
                // no underline.
                ds.setColor(getResources().getColor(R.color.link_color));
            }
        };
        ClickableSpan clickableSpanPolicy = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                Intent i = new Intent(WelComeBackActivity.this, HomePolicyActivitySwappable.class);
                i.putExtra("jump",2);
                startActivity(i);

            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.link_color));
            }
        };

        ss.setSpan(clickableSpanTerm, termStart, termEnd, 0);
        ss.setSpan(clickableSpanPolicy, policyStart, policyEnd, 0);

        // LinkMovementMethod lets the spans receive taps; without it the links show their color
        // but do nothing.
        txt_policies.setMovementMethod(LinkMovementMethod.getInstance());
        txt_policies.setText(ss);

    }



    /**
     * Reuses the age_alert layout: tvOkThanks becomes an acknowledge button that quits the app,
     * tvCancel retries the permission requests, and the llClose row is hidden.
     */
    public void showPermissionAcceptDialog(String content) {


        // Declared final so the click listeners below can dismiss it.
        final AlertDialog dialog;

        AlertDialog.Builder alertbuilder;

        alertbuilder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.age_alert, null);
        alertbuilder.setView(dialogLayout);


        TextView txt_title = dialogLayout.findViewById(R.id.tvTitle);
        TextView txt_content = dialogLayout.findViewById(R.id.tvMessage);

        // This local variable shadows the txt_policies field; it is the dialog's button, not the
        // policy text.
        TextView txt_policies = dialogLayout.findViewById(R.id.tvOkThanks);
        txt_policies.setVisibility(View.VISIBLE);
        txt_policies.setText(getResources().getString(R.string.acknoledge));

        LinearLayout llClose = dialogLayout.findViewById(R.id.llClose);
        llClose.setVisibility(View.GONE);

        TextView txt_thanks = dialogLayout.findViewById(R.id.tvCancel);


        TextView tvClose = dialogLayout.findViewById(R.id.tvClose);
        tvClose.setText(getResources().getString(R.string.acknoledge));

        txt_content.setText(content);



        dialog = alertbuilder.create();
        dialog.show();

        // Dismisses the dialog and runs the storage-then-camera request sequence again.
        txt_thanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestPermissions();
            }
        });

        // Acknowledging sends the user to the home screen, finishes this activity and ends the
        // process with System.exit(0).
        txt_policies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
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
