/*
 * Lets the user download and store the questionnaire for one request, whose id arrives in the
 * "requestId" intent extra. Tapping the action view checks the local database first. If questions
 * are already stored, QuestionAskingActivity opens at once; otherwise the progress dialog is shown
 * and ImageProcessingAPI is called with this activity as the callback. On success the JSON is
 * parsed into question rows and choice rows, the request's image row is moved to
 * PENDING_QUESTIONNAIRE, and the question screen replaces this one. On failure the dialog is
 * dismissed and a red snackbar shows the reason.
 */
package co.lorderix.lorderix.activity.quize;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.lorderix.lorderix.activity.BaseActivity;
import co.lorderix.lorderix.api.ImageProcessingAPI;
import co.lorderix.lorderix.api.ImageProcessingCallback;
import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.database.model.ImageData;
import co.lorderix.lorderix.database.model.QuestionChoiceData;
import co.lorderix.lorderix.database.model.QuestionsData;
import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.Constant;

import com.lorderix.lorderix.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Screen for download questions for particular request.
 *
 */
public class DownloadQuestionActivity extends BaseActivity implements ImageProcessingCallback.downloadQuestionsCallbacks {

    public TextView descriptionView, letsDoItView;
    public TextView titleView;
    public ImageView messageImage;
    public DatabaseHelper db;
    public ProgressDialog progressDialog;
    /**
     * Read from the intent in initViews and used by the click handler to pick which request's
     * questions to open.
     */
    public String requestId;

    /**
     * Download failure path: dismisses the dialog shown in openQuestionsForRequest and shows the
     * message in a red snackbar anchored on messageImage.
     */
    @Override
    public void downloadQuestionsCallbacksError(String message) {
        Log.i("Error", message);
        progressDialog.dismiss();
        CommonFunction.showSnackBar(messageImage, message, ContextCompat.getColor(DownloadQuestionActivity.this, R.color.red), ContextCompat.getColor(DownloadQuestionActivity.this, R.color.white), DownloadQuestionActivity.this);
    }

    /**
     * Expects a "questions" array whose items each have qid, question, type, a values array and a
     * nextQuestions object. Any missing key throws JSONException, which skips navigation and shows
     * the download-failed snackbar. Rows inserted before the bad item stay in the database.
     */
    @Override
    public void downloadQuestionsCallbacksSuccess(String json, String requestId) {
        Log.i("Success", json);
        try {
            JSONObject jsonResult = new JSONObject(json);
            JSONArray jsonArray = jsonResult.getJSONArray("questions");

            // Marks the request's image row as awaiting the questionnaire before any question row
            // is inserted.
            ImageData imageData = db.getDataByRequestId((requestId));
            imageData.setrequestId(requestId);
            imageData.setId(imageData.getId());
            imageData.setStatus(Constant.PENDING_QUESTIONNAIRE);
            db.updateImageData(imageData);


            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jdata = jsonArray.getJSONObject(i);
                QuestionsData questionsData = new QuestionsData();
                questionsData.setQuestionID(jdata.getString("qid"));
                questionsData.setQuestion(jdata.getString("question"));
                questionsData.setType(jdata.getString("type"));
                questionsData.setrequestId(requestId);
                db.insertQuestion(questionsData);

                JSONArray choiceArray = jdata.getJSONArray("values");
                JSONObject nextObj = jdata.getJSONObject("nextQuestions");

                for (int j = 0; j < choiceArray.length(); j++) {
                    QuestionChoiceData questionChoiceData = new QuestionChoiceData();
                    String choice = choiceArray.getString(j);
                    // Each choice gets its next question id from nextQuestions. A "*" key applies
                    // to every choice; without it, the choice text itself is the key. For values
                    // ["yes","no"] and nextQuestions {"yes":"q2","no":"q3"}, "yes" links to q2 and
                    // "no" to q3. If neither key exists, the second lookup throws to the outer
                    // catch.
                    try {
                        questionChoiceData.setNextQuestion(nextObj.getString("*"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        questionChoiceData.setNextQuestion(nextObj.getString(choice));
                    }
                    questionChoiceData.setQuestionId(questionsData.getQuestionID());
                    questionChoiceData.setValue(choice);
                    questionChoiceData.setRequestId(requestId);
                    db.insertQuestionValues(questionChoiceData);

                }
            }
            // The question screen starts with the same request id and this screen is finished, so
            // going back skips it.
            Intent intent = new Intent(DownloadQuestionActivity.this, QuestionAskingActivity.class);
            intent.putExtra("requestId", requestId);
            DownloadQuestionActivity.this.startActivity(intent);
            DownloadQuestionActivity.this.finish();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (JSONException e) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            e.printStackTrace();
            CommonFunction.showSnackBar(messageImage, getResources().getString(R.string.something_went_wrong_while_downloding_questions), ContextCompat.getColor(DownloadQuestionActivity.this, R.color.red), ContextCompat.getColor(DownloadQuestionActivity.this, R.color.white), DownloadQuestionActivity.this);
        }

        // Runs after both the success and the failure branch, so the dialog is gone whichever way
        // parsing ended.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_asking_permision);
        initViews();
        setupListeners();
    }

    private void initViews() {
        // The database helper and progress dialog are created before any listener can fire,
        // because both callbacks and openQuestionsForRequest use them.
        db = new DatabaseHelper(DownloadQuestionActivity.this);
        progressDialog = CommonFunction.initProgressDialog(DownloadQuestionActivity.this);
        messageImage = findViewById(R.id.img_messageboy);
        titleView = findViewById(R.id.tvTitle);
        descriptionView = findViewById(R.id.tvDesciption);
        letsDoItView = findViewById(R.id.tvLetsDoIt);
        Intent intent = getIntent();
        requestId = intent.getStringExtra("requestId");
    }

    private void setupListeners() {

        letsDoItView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty request id shows a generic error instead of touching the database or
                // network.
                if (!requestId.equals("")) {
                    openQuestionsForRequest(requestId);

                } else {
                    CommonFunction.showSnackBar(messageImage, getResources().getString(R.string.something_wrong), ContextCompat.getColor(DownloadQuestionActivity.this, R.color.red), ContextCompat.getColor(DownloadQuestionActivity.this, R.color.white), DownloadQuestionActivity.this);
                }
            }
        });

    }


    /**
     * Checks requested request id is present in database and whether question already downloaded before.
     * Then open Question Activity for particular request or call API to download questionnaire.
     */

    private void openQuestionsForRequest(String requestId) {
        try {
            ImageData imageData = db.getDataByRequestId((requestId));
            // An empty question list means nothing was downloaded yet, so the API is called with
            // the request id and the server date stored on its image row, and the success callback
            // inserts the rows. Otherwise the stored questions are reused and this screen stays on
            // the back stack.
            if (db.getQuestionDataList(requestId).isEmpty()) {
                progressDialog.show();
                ImageProcessingAPI.getQuestionsListApi(requestId, imageData.getServerDate(), this, this);
            } else {
                Intent intent = new Intent(DownloadQuestionActivity.this, QuestionAskingActivity.class);
                intent.putExtra("requestId", requestId);
                DownloadQuestionActivity.this.startActivity(intent);
            }
        } catch (CursorIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }
}
