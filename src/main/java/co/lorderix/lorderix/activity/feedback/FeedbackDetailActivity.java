/*
 * Shows the screen that follows a successful feedback send for one request. It keeps the
 * "requestId" extra so the close button can return to that request's result list. The share button
 * sends a fixed text to whichever app handles a plain-text send, and the rate button opens a
 * dialog that links to the app's store page. shareFeedback offers a share path that targets one
 * specific installed app and falls back to a web share URL.
 */
package co.lorderix.lorderix.activity.feedback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.lorderix.lorderix.activity.BaseActivity;
import co.lorderix.lorderix.activity.result.ResultListActivity;

import com.lorderix.lorderix.R;

import java.util.List;

public class FeedbackDetailActivity extends BaseActivity {

    public String requestId;

    /**
     * Close mirrors FeedBackActivity's back behaviour: it opens the result list for the same
     * request and finishes this screen.
     */
    private void setClickListeners() {
        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedbackDetailActivity.this, ResultListActivity.class);
                intent.putExtra("requestId", requestId);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.tvShareFb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses a plain ACTION_SEND with no chooser wrapper, so the system picks the
                // handling app or asks the user.
                String message = getResources().getString(R.string.fb_share_text);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        message);
                startActivity(sendIntent);
            }
        });
        findViewById(R.id.tvRateUs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateUsDialog(getResources().getString(R.string.rate_us_dialog_message));
            }
        });
    }

    private void loadRequestId() {
        Intent intent = getIntent();
        requestId = intent.getStringExtra("requestId");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_detail);
        loadRequestId();
        setClickListeners();
    }

    /**
     * Queries the activities that accept the text send intent and pins the intent to the first
     * whose lower-cased package name starts with the given prefix. If none matches, it replaces
     * the intent with an ACTION_VIEW of the web sharer URL, with the share text appended directly
     * after "u=".
     */
    private void shareFeedback() {
        String message = getResources().getString(R.string.fb_share_text);
        boolean fbAppInstalled = false;
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> appsList = pm.queryIntentActivities(shareIntent, 0);
        for (ResolveInfo appInfo : appsList) {
            if (appInfo.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                fbAppInstalled = true;
                // Post using FB app
                shareIntent.setPackage(appInfo.activityInfo.packageName);
                break;
            }
        }
        if (!fbAppInstalled) {
            String fbBaseURL = "https://www.facebook.com/sharer/sharer.php?u=";
            String shareURL = fbBaseURL + message;

            shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareURL));

        }
        startActivity(shareIntent);
    }


    /**
     * Reuses the age_alert layout: it hides the single OK action and shows the close row,
     * relabelling tvClose as the rate button while tvCancel only dismisses.
     */
    public void showRateUsDialog(String message) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(FeedbackDetailActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.age_alert, null);
        mBuilder.setView(dialogView);

        TextView text_title_dialog = dialogView.findViewById(R.id.tvTitle);
        TextView text_message_dialog = dialogView.findViewById(R.id.tvMessage);
        TextView t_ok_thanks = dialogView.findViewById(R.id.tvOkThanks);
        LinearLayout ll_close_dialog = dialogView.findViewById(R.id.llClose);
        TextView text_cancel_dialog = dialogView.findViewById(R.id.tvCancel);
        TextView text_close_dialog = dialogView.findViewById(R.id.tvClose);

        text_title_dialog.setText(getResources().getString(R.string.rate_us_title));
        text_message_dialog.setText(message);
        t_ok_thanks.setVisibility(View.GONE);
        ll_close_dialog.setVisibility(View.VISIBLE);
        text_close_dialog.setText(getResources().getString(R.string.rate_us));

        // Listeners are attached after show(); they capture dialog1, which must be final so the
        // anonymous classes can use it.
        final AlertDialog dialog1 = mBuilder.create();
        dialog1.show();
        text_cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        text_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store's market: URI first, with flags so the store opens as its own
                // document and task and is not kept in history. If no activity handles it, the
                // code falls back to the store's web page over http.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                // Reached only after one of the launches succeeds; if the fallback also finds no
                // handler, its exception is thrown before this dismiss runs.
                dialog1.dismiss();

            }
        });
    }
}
