/*
 * Collects feedback for one request, identified by the "requestId" extra, and posts it as JSON.
 * Two yes/no image toggles show or hide optional fields. Their boolean flags decide both which
 * inputs the submit handler checks and which question objects go into the payload. Submitting
 * shows the progress dialog and hands the payload to the API helper. The outcome comes back
 * through the two sendFeedBack callbacks: success marks the request's local row as having feedback
 * and opens the detail screen, while error shows a snackbar and keeps this screen open.
 */
package co.lorderix.lorderix.activity.feedback;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.lorderix.lorderix.activity.BaseActivity;
import co.lorderix.lorderix.activity.result.ResultListActivity;
import co.lorderix.lorderix.api.ImageProcessingAPI;
import co.lorderix.lorderix.api.ImageProcessingCallback;
import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.database.model.ResultDataModel;
import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.Constant;

import com.lorderix.lorderix.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements ImageProcessingCallback.sendFeedBackCallbacks {

    /**
     * Opened in bindViews and closed in onDestroy; it is used only to record feedback status after
     * a successful send.
     */
    public DatabaseHelper db;
    public String requestId;
    public LinearLayout seenByFarmerLayout, emailLayout;
    public EditText seenByFarmerInput, otherFeedbackInput, emailInput;
    public ImageView backButton, seenButton, emailButton;
    /**
     * Both flags start false, so the first tap on each toggle switches it to yes and reveals its
     * field.
     */
    public boolean seenByFarmerSelected = false;
    public boolean emailSelected = false;
    public TextView submitView;
    public ProgressDialog progressDialog;
    public TextView seenByFarmerLabel, professionalThinkLabel, otherFeedbackLabel, emailLabel, tellEmailLabel;

    private void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        seenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips the flag and swaps the icon. Turning it off also clears the
                // hidden input, so the field is empty if the toggle is turned on again.
                if (!seenByFarmerSelected) {
                    seenButton.setImageDrawable(getDrawable(R.drawable.btn_feedback_yes));
                    seenByFarmerLayout.setVisibility(View.VISIBLE);
                    seenByFarmerSelected = true;
                } else {
                    seenButton.setImageDrawable(getDrawable(R.drawable.btn_feedback_no));
                    seenByFarmerLayout.setVisibility(View.GONE);
                    seenByFarmerInput.setText("");
                    seenByFarmerSelected = false;
                }
            }
        });
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern for the email option, clearing the address when switched
                // off.
                if (!emailSelected) {
                    emailButton.setImageDrawable(getDrawable(R.drawable.btn_feedback_yes));
                    emailLayout.setVisibility(View.VISIBLE);
                    emailSelected = true;
                } else {
                    emailButton.setImageDrawable(getDrawable(R.drawable.btn_feedback_no));
                    emailLayout.setVisibility(View.GONE);
                    emailInput.setText("");
                    emailSelected = false;
                }
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, which gets the error text and
                // focus. The farmer answer is required only when its toggle is on, the free-text
                // feedback is always required, and the email is checked only when its toggle is
                // on. The email must match Constant.emailPattern through String.matches, so the
                // whole string must fit. Example: with both toggles off and other feedback "ok",
                // sendFeedback runs without looking at the email field.
                if (seenByFarmerSelected && seenByFarmerInput.getText().toString().equals("")) {
                    seenByFarmerInput.setError(getResources().getString(R.string.required));
                    seenByFarmerInput.requestFocus();
                } else if (otherFeedbackInput.getText().toString().equals("")) {
                    otherFeedbackInput.setError(getResources().getString(R.string.required));
                    otherFeedbackInput.requestFocus();
                } else if (emailSelected && !emailInput.getText().toString().matches(Constant.emailPattern)) {
                    emailInput.requestFocus();
                    emailInput.setError(getResources().getString(R.string.valid_email));
                } else {
                    sendFeedback();
                }

            }
        });

    }


    /**
     * Builds {"requestId": ..., "feedback": [...]}, where each entry carries a qid, the on-screen
     * label text as the question, and the answer. Entries 1, 3 and 4 are always added; 2 and 5 are
     * added only when their toggle is on, so the array holds three to five items. Example: farmer
     * toggle on and email off gives qids 1, 2, 3, 4.
     */
    private void sendFeedback() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("requestId", requestId);
            JSONObject seenByMe = new JSONObject();
            seenByMe.put("qid", "1");
            seenByMe.put("question", seenByFarmerLabel.getText().toString());
            // Toggle state is sent as the literal strings "Yes" or "No" rather than as a boolean.
            if (seenByFarmerSelected) {
                seenByMe.put("answer", "Yes");
            } else {
                seenByMe.put("answer", "No");
            }
            JSONObject isTrue = new JSONObject();
            isTrue.put("qid", "2");
            isTrue.put("question", professionalThinkLabel.getText().toString());
            isTrue.put("answer", seenByFarmerInput.getText().toString());
            JSONObject otherFb = new JSONObject();
            otherFb.put("qid", "3");
            otherFb.put("question", otherFeedbackLabel.getText().toString());
            otherFb.put("answer", otherFeedbackInput.getText().toString());
            JSONObject emailReport = new JSONObject();
            emailReport.put("qid", "4");
            emailReport.put("question", emailLabel.getText());
            if (emailSelected) {
                emailReport.put("answer", "Yes");
            } else {
                emailReport.put("answer", "No");
            }
            JSONObject email = new JSONObject();
            email.put("qid", "5");
            email.put("question", tellEmailLabel.getText());
            email.put("answer", emailInput.getText().toString());
            JSONArray array = new JSONArray();
            array.put(seenByMe);
            if (seenByFarmerSelected)
                array.put(isTrue);
            array.put(otherFb);
            array.put(emailReport);
            if (emailSelected)
                array.put(email);
            jsonObject.put("feedback", array);
            // The dialog is shown only after the JSON is fully built, so a JSONException leaves it
            // hidden; either callback dismisses it.
            progressDialog.show();
            ImageProcessingAPI.sendFeedBackApi(jsonObject, requestId, this, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A missing extra leaves requestId null.
     */
    private void loadRequestId() {
        Intent intent = getIntent();
        requestId = intent.getStringExtra("requestId");
    }

    private void bindViews() {
        seenButton = findViewById(R.id.imgFeedBackSeenBtn);
        emailButton = findViewById(R.id.imgFeedBackEmailBtn);
        backButton = findViewById(R.id.imgBack);
        seenByFarmerLayout = findViewById(R.id.llSeenByFarmer);
        seenByFarmerInput = findViewById(R.id.edtSeenByFarmer);
        otherFeedbackInput = findViewById(R.id.edtOtherFeedback);
        emailInput = findViewById(R.id.edtEmail);
        submitView = findViewById(R.id.tvSubmit);
        seenByFarmerLabel = findViewById(R.id.tvSeenByFermer);
        professionalThinkLabel = findViewById(R.id.tvWhatProfessionalThink);
        otherFeedbackLabel = findViewById(R.id.tvOtherFeedback);
        emailLabel = findViewById(R.id.tvEmail);
        emailLayout = findViewById(R.id.llEmail);
        tellEmailLabel = findViewById(R.id.tvTellEmail);
        progressDialog = CommonFunction.initProgressDialog(this);
        db = new DatabaseHelper(this);
    }

    /**
     * Back explicitly opens the result list for the same request and finishes this screen, instead
     * of only popping the back stack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, ResultListActivity.class);
        intent.putExtra("requestId", requestId);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        bindViews();
        loadRequestId();
        setClickListeners();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }

    /**
     * Only dismisses the progress dialog and shows the error in a red snackbar anchored on the
     * back button. The screen stays open with its inputs intact, so the user can submit again.
     */
    @Override
    public void sendFeedBackCallbacksError(String error) {
        Log.i("Error", error);
        progressDialog.dismiss();
        CommonFunction.showSnackBar(backButton, error, ContextCompat.getColor(this, R.color.red), ContextCompat.getColor(this, R.color.white), this);

    }

    /**
     * The response must parse as JSON with a "message" key; otherwise the catch only prints the
     * stack trace, and the screen stays open with the row unchanged. On success, updateResultData
     * gets a model carrying only the request id passed back by the callback and feedback status 1,
     * then the detail screen opens for that id.
     */
    @Override
    public void sendFeedBackCallbacksSuccess(String response, String requestId) {
        progressDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(response);

            String message = jsonObject.getString("message");
            ResultDataModel resultDataModel = new ResultDataModel();
            resultDataModel.setRequestId(requestId);
            resultDataModel.setFeedbackStatus(1);
            db.updateResultData(resultDataModel);
            Intent intent = new Intent(this, FeedbackDetailActivity.class);
            intent.putExtra("requestId", requestId);
            startActivity(intent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
