/*
 * Lists the stored results for one request id and shows a feedback link and a message with
 * tappable terms and privacy links. onCreate first looks up the views and builds the message. It
 * then wires the listeners, reads requestId from the intent and loads the results from
 * DatabaseHelper. The feedback click reads the requestId field only when tapped, so setting it
 * after setListeners still works. Feedback opens FeedBackActivity with the request id, and back
 * always returns to ResultTabActivity.
 */
package co.lorderix.lorderix.activity.result;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.lorderix.lorderix.activity.BaseActivity;
import co.lorderix.lorderix.activity.feedback.FeedBackActivity;
import co.lorderix.lorderix.activity.policy.HomePolicyActivitySwappable;
import co.lorderix.lorderix.adapter.ResultAdapter;
import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.database.model.ResultDataModel;
import co.lorderix.lorderix.utility.CommonFunction;

import com.lorderix.lorderix.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ResultItemClickListener;

public class ResultListActivity extends BaseActivity {

    public ListView listView;
    public TextView feedbackView, messageView;
    public DatabaseHelper db;
    public String requestId;

    public ResultAdapter resultAdapter;
    /**
     * Character ranges of the two link words inside the message text, filled in by setBioData and
     * used for the clickable spans.
     */
    public int termsStart, termsEnd, privacyPolicyStart, privacyPolicyEnd;


    private void setListeners() {
        listView.setOnItemClickListener(new ResultItemClickListener(this));
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ResultListActivity.this, FeedBackActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("requestId", requestId);
                startActivity(i);
                // Finishing here removes this screen once the feedback screen is started.
                finish();
            }
        });
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void readRequestId() {
        Intent i = getIntent();
        requestId = i.getStringExtra("requestId");
    }

    /**
     * The first result's feedback status decides whether the feedback link stays usable. An empty
     * list throws IndexOutOfBoundsException, which is caught, so the adapter is still set with the
     * empty list. An IllegalStateException during the read is caught too, and the list is then
     * left without an adapter.
     */
    private void loadResults() {
        try {
            List<ResultDataModel> results = db.getResultData(requestId);
            Log.i("ResultData", results + "");
            try {
                ResultDataModel resultDataModel = results.get(0);
                int status = resultDataModel.getFeedbackStatus();
                // 1 means feedback was already submitted
                if (status == 1) {
                    feedbackView.setEnabled(false);
                    feedbackView.setTextColor(ContextCompat.getColor(this, R.color.grey_dark_text));
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            resultAdapter = new ResultAdapter(this, results);
            listView.setAdapter(resultAdapter);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    private void initViews() {
        // setBioData runs at the end of this method, so messageView must be found before it.
        db = new DatabaseHelper(this);
        listView = findViewById(R.id.listView);
        feedbackView = findViewById(R.id.tvFeedBack);
        messageView = findViewById(R.id.tvResultMessage);
        setBioData();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, ResultTabActivity is also started and this screen is
        // finished, so leaving always lands on the tab screen.
        super.onBackPressed();
        startActivity(new Intent(ResultListActivity.this, ResultTabActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_list);
        initViews();
        setListeners();
        readRequestId();
        loadResults();
    }


    /**
     * Fills the {{TermsOfUse}}, {{PrivacyPolicy}} and {{Date}} placeholders in the message. It
     * then finds the two link words in the result and attaches a clickable span to each. The
     * current date and time from CommonFunction is parsed with the pattern "dd MMMM yyyy HH:mm"
     * and passed through getDateTranslated before it is inserted.
     */
    public void setBioData() {
        try {
            String data = getResources().getString(R.string.result_list_message);
            String todayDate = CommonFunction.getDateandTime(ResultListActivity.this);
            String convertedDate = getDateTranslated(getDateFromString(todayDate, "dd MMMM yyyy HH:mm"));

            data = data.replace("{{TermsOfUse}}", getResources().getString(R.string.terms_of_use));
            data = data.replace("{{PrivacyPolicy}}", getResources().getString(R.string.privacy_policy));
            data = data.replace("{{Date}}", convertedDate);
            messageView.setText(data);
            SpannableString ss1 = new SpannableString(messageView.getText().toString());

            String message = messageView.getText().toString();
            String wordToSpan = getResources().getString(R.string.terms_of_use);
            // The link word is compiled as a regular expression, so characters such as dots or
            // brackets in the translated text change what matches. The loop keeps the last match,
            // so when the word appears twice only the last one becomes a link.
            Matcher mSpan = Pattern.compile(wordToSpan).matcher(message);

            while (mSpan.find()) {
                termsStart = mSpan.start();
                termsEnd = mSpan.end();
            }
            wordToSpan = getResources().getString(R.string.privacy_policy);
            Matcher mSpan1 = Pattern.compile(wordToSpan).matcher(message);

            while (mSpan1.find()) {
                privacyPolicyStart = mSpan1.start();
                privacyPolicyEnd = mSpan1.end();
            }
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent i = new Intent(ResultListActivity.this, HomePolicyActivitySwappable.class);
                    // The "jump" extra is 1 for the terms link and 2 for the privacy link.
                    i.putExtra("jump", 1);
                    startActivity(i);
                }

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    // super is not called, so only the link colour is applied and the default
                    // underline is not drawn.
                    ds.setColor(getResources().getColor(R.color.link_color));
                }
            };

            ClickableSpan privacyClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent i = new Intent(ResultListActivity.this, HomePolicyActivitySwappable.class);
                    i.putExtra("jump", 2);
                    startActivity(i);
                }

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(getResources().getColor(R.color.link_color));
                }
            };
            // If a link word was never found, its start and end are still 0, and the span covers
            // nothing.
            ss1.setSpan(clickableSpan, termsStart, termsEnd, 0);
            ss1.setSpan(privacyClickableSpan, privacyPolicyStart, privacyPolicyEnd, 0);
            // Without LinkMovementMethod the spans would not react to taps.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());

            messageView.setText(ss1);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

}
