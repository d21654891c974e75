/*
 * Guides the user through a branching questionnaire stored locally for one request, then posts the
 * saved answers and stores the returned results. onCreate reads the request id, loads the request
 * and its questions, and reopens the last answered question with its earlier answer restored. Each
 * Next click saves the current answer with updateQuestionData and then follows the chosen choice's
 * next-question id, or calls sendAnswers when there is no next question. The shared fields
 * questionPosition, selectedPosition, checkedPositions, isMultipleChoice and choices tie these
 * steps together, and bindQuestion passes them to the adapter. The result callbacks store results,
 * set the request status and open a result screen.
 */
package co.lorderix.lorderix.activity.quize;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.lorderix.lorderix.activity.BaseActivity;
import co.lorderix.lorderix.activity.LeftMenuActivity;
import co.lorderix.lorderix.activity.result.ResultListActivity;
import co.lorderix.lorderix.activity.result.ResultTabActivity;
import co.lorderix.lorderix.adapter.QuestionRadioButtonAdapter;
import co.lorderix.lorderix.api.ImageProcessingAPI;
import co.lorderix.lorderix.api.ImageProcessingCallback;
import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.database.model.ImageData;
import co.lorderix.lorderix.database.model.QuestionChoiceData;
import co.lorderix.lorderix.database.model.QuestionsData;
import co.lorderix.lorderix.database.model.ResultDataModel;
import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.Constant;

import com.lorderix.lorderix.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the result callbacks so that it can pass itself as both context and listener to
 * ImageProcessingAPI.getResultApi in sendAnswers.
 */
public class QuestionAskingActivity extends BaseActivity implements ImageProcessingCallback.getResultCallbacks {

    /**
     * Index into questions of the question on screen; set to -1 when a choice's next-question id
     * matches no question, which ends the questionnaire.
     */
    public int questionPosition = 0;
    /**
     * Index into choices of the single-choice answer, or -1 when nothing is picked; reset to -1
     * after each advance.
     */
    public int selectedPosition = -1;
    public DatabaseHelper db;
    public ImageData imageData;
    public TextView questionText;
    public ListView choiceList;
    public RelativeLayout nextLayout;
    public TextView nextText;

    /**
     * Choices of the question on screen, replaced on each bindQuestion; selectedPosition and
     * checkedPositions index into this list.
     */
    public List<QuestionChoiceData> choices;
    public List<QuestionsData> questions;
    public QuestionRadioButtonAdapter adapter;

    public String requestId;
    /**
     * Derived from the question type: true only for "checkbox", set by bindQuestion and
     * findLastAnsweredPosition.
     */
    public boolean isMultipleChoice = false;
    /**
     * Checked choice positions stored as decimal strings such as "2", kept in click order, so
     * element 0 is the first item ticked and decides the branch.
     */
    public ArrayList<String> checkedPositions = new ArrayList<>();
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The calls below must keep this order: initViews creates db, loadRequest uses db to set
        // imageData, and loadQuestions reads imageData's request id.
        setContentView(R.layout.activity_question_asking);

        //Define views
        initViews();

        //Set listeners
        setListeners();

        //Fetch request data
        loadRequest();

        //Fetch all questions of current request
        loadQuestions();

        // If no question is answered, findLastAnsweredPosition returns 0. If questions is empty or
        // a position is -1, questions.get throws and the user is sent back to LeftMenuActivity.
        // ArrayIndexOutOfBoundsException is a subclass of IndexOutOfBoundsException, and both
        // handlers do the same thing.
        try {
            //Get last answered question
            if (questions != null) {
                questionPosition = findLastAnsweredPosition();
                bindQuestion(questions.get(questionPosition));
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
            Intent i = new Intent(QuestionAskingActivity.this, LeftMenuActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            Intent i = new Intent(QuestionAskingActivity.this, LeftMenuActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * Fetch data from intent and fetch request data from local database
     */
    private void loadRequest() {
        // The request id arrives as the "requestId" intent extra; imageData loaded here is used
        // again by loadQuestions and sendAnswers.
        requestId = getIntent().getStringExtra("requestId");
        imageData = db.getDataByRequestId(requestId);
    }

    /**
     * Fetch question of current request from local database
     */
    private void loadQuestions() {
        // Questions are looked up by the id stored in imageData rather than by the intent extra
        // directly.
        questions = db.getQuestionDataList("" + imageData.getrequestId());
        Log.i("QuestionData", "" + questions);
    }

    /**
     * Identify question position with matching question id
     *
     * @param id ie questionID
     * @return question position
     */
    public int getQuesionPosition(String id) {
        // Linear search comparing ids as strings; the first match wins and -1 means no question
        // has that id.
        for (int i = 0; i < questions.size(); i++) {
            QuestionsData questionsData = questions.get(i);
            if (questionsData.getQuestionID().equals("" + id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Set listeners
     */
    private void setListeners() {
        // The handler works in two passes: the first saves the current answer to the database, the
        // second decides whether to show the next question or submit.
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Selected_Position", "" + selectedPosition);
                if (isMultipleChoice) {
                    if (checkedPositions.size() > 0) {
                        // Builds a comma-terminated id list; checked positions "0" and "2" with
                        // choice ids 5 and 9 give "5,9,". The trailing comma is stripped wherever
                        // the list is read back.
                        String answers = "";
                        for (int i = 0; i < checkedPositions.size(); i++) {
                            answers += "" + choices.get(Integer.parseInt(checkedPositions.get(i))).getId() + ",";
                        }
                        Log.i("Answers", "" + answers);

                        //Insert answers
                        if (choices != null) {
                            // Request and question ids come from the first checked choice, because
                            // every choice in the list belongs to the current question.
                            QuestionChoiceData questionChoiceData = choices.get(Integer.parseInt(checkedPositions.get(0)));
                            QuestionsData qData = new QuestionsData();
                            qData.setrequestId(questionChoiceData.getRequestId());
                            qData.setQuestionID(questionChoiceData.getQuestionId());
                            qData.setAnswerIds(answers);
                            db.updateQuestionData(qData);
                        }
                    }
                } else {
                    if (selectedPosition != -1) {
                        if (choices != null) {
                            QuestionChoiceData questionChoiceData = choices.get(selectedPosition);
                            QuestionsData qData = new QuestionsData();
                            qData.setrequestId(questionChoiceData.getRequestId());
                            qData.setQuestionID(questionChoiceData.getQuestionId());
                            qData.setAnswerIds(questionChoiceData.getId() + "");
                            Log.i("QData", "" + qData);
                            db.updateQuestionData(qData);
                            Log.i("Answers", questionChoiceData.getValue());
                        }
                    }
                }

                if (isMultipleChoice) {
                    if (checkedPositions.size() > 0) {
                        Log.i("CheckList", "" + checkedPositions.toString());
                        if (questions != null) {
                            // Multiple-choice advances only while the current question is not the
                            // last in the list. With 3 questions at position 2, 3 - 1 > 2 is
                            // false, so answers are sent.
                            if (questions.size() - 1 > questionPosition) {

                                //Get Question ID of passing positive answer
                                String nextQuestionID = choices.get(Integer.parseInt(checkedPositions.get(0))).getNextQuestion();

                                questionPosition = getQuesionPosition("" + nextQuestionID);
                                selectedPosition = -1;
                                if (questionPosition != -1) {
                                    // A fresh list makes the next question open with nothing
                                    // ticked, just as selectedPosition is reset for single choice.
                                    checkedPositions = new ArrayList<>();
                                    bindQuestion(questions.get(questionPosition));
                                } else {
                                    sendAnswers();
                                }

                            } else {
                                sendAnswers();
                            }
                        } else {
                            sendAnswers();
                        }
                    } else {
                        Toast.makeText(QuestionAskingActivity.this, getResources().getString(R.string.select_at_list_one_option), Toast.LENGTH_SHORT).show();

                    }
                } else {
                    if (selectedPosition != -1) {
                        if (questions != null) {
                            // For single choice this holds for any valid position, so only the
                            // next-question id decides whether to advance or submit.
                            if (questions.size() > questionPosition) {
                                String nextQuestionID = choices.get(selectedPosition).getNextQuestion();

                                questionPosition = getQuesionPosition("" + nextQuestionID);
                                selectedPosition = -1;
                                if (questionPosition != -1) {
                                    bindQuestion(questions.get(questionPosition));
                                } else {
                                    sendAnswers();
                                }

                            } else {
                                sendAnswers();
                            }
                        } else {
                            sendAnswers();
                        }
                    } else {
                        Toast.makeText(QuestionAskingActivity.this, getResources().getString(R.string.select_answer), Toast.LENGTH_SHORT).show();

                    }
                }


            }
        });
        choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isMultipleChoice) {
                    if (containsPosition(position, checkedPositions)) {
                        // Passing a String makes ArrayList call remove(Object), which deletes the
                        // matching entry instead of removing by index.
                        checkedPositions.remove("" + position);
                    } else {
                        checkedPositions.add("" + position);
                    }
                    QuestionChoiceData data = choices.get(position);
                    // The choice's own selected flag is flipped together with the position list,
                    // so both record the same toggle.
                    data.setSelected(!data.isSelected());
                    adapter.setCheckedItems(checkedPositions);
                } else {
                    // Single choice keeps only the latest tap; the adapter is told so it can
                    // redraw the selection.
                    selectedPosition = position;
                    adapter.setSelectedOption(selectedPosition);
                }
            }
        });
    }

    /**
     * Compares positions as strings because checkedPositions stores them in decimal text form.
     */
    private boolean containsPosition(int position, ArrayList<String> checkedPositions) {
        if (checkedPositions != null) {
            for (int i = 0; i < checkedPositions.size(); i++) {
                if (checkedPositions.get(i).equals("" + position)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Submit answers will all previously submitted question
     */
    private void sendAnswers() {

        // Every answered question the database returns for this request is sent, each with its
        // stored answer ids.
        List<QuestionsData> list = db.getQuestionAnsweredDataList(imageData.getrequestId());

        String Id = imageData.getrequestId();

        String timeStamp = imageData.getServerDate();

        JSONObject object = new JSONObject();

        try {
            object.put("requestId", Id);
            object.put("timestamp", timeStamp);

            JSONArray jsonAnswers = new JSONArray();
            for (int j = 0; j < list.size(); j++) {
                JSONObject answerObj = new JSONObject();
                QuestionsData data = list.get(j);
                answerObj.put("qid", data.getQuestionID());

                String answerIds = "" + data.getAnswerIds();
                if (answerIds.endsWith(",")) {
                    answerIds = answerIds.substring(0, answerIds.length() - 1);
                }

                // The stored ids, for example "5,9", are resolved to choices, and their values,
                // not their ids, are sent. The payload is {"requestId", "timestamp",
                // "answers":[{"qid", "values":[...]}]}.
                List<QuestionChoiceData> choiceData = db.getQuestionChoidData(answerIds);
                JSONArray values = new JSONArray();

                for (int k = 0; k < choiceData.size(); k++) {
                    values.put(choiceData.get(k).getValue());
                }

                answerObj.put("values", values);

                jsonAnswers.put(answerObj);
            }

            object.put("answers", jsonAnswers);
            Log.i("DataObject", "" + object);

            // The dialog is shown just before the request and dismissed in both callbacks; if JSON
            // building fails, nothing is sent and the dialog stays hidden.
            progressDialog.show();
            ImageProcessingAPI.getResultApi(object, Id, this, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Find last answered question position and identify its datatype i.e single or multiple choice
     *
     * @return last question position
     */
    private int findLastAnsweredPosition() {

        // Scans from the end, so the highest-index question with saved answer ids is where the
        // questionnaire resumes. It reopens that question rather than the one after it.
        for (int i = questions.size() - 1; i >= 0; i--) {
            QuestionsData data = questions.get(i);
            if (data.getAnswerIds() != null) {
                String lastValue = data.getAnswerIds();
                String[] answers = lastValue.split(",");
                // The position is recomputed from the question id of the first saved choice,
                // looked up through the database.
                QuestionChoiceData choiceData = db.getQuestionValueDataLastAnswered(data.getrequestId(), data.getQuestionID(), answers[0].trim());
                questionPosition = getQuesionPosition("" + choiceData.getQuestionId());

                String questionType = data.getType();
                List<QuestionChoiceData> choices = db.getQuestionValueData(data.getrequestId(), data.getQuestionID());

                String choiceIDs = lastValue;
                if (choiceIDs.endsWith(",")) {
                    choiceIDs = choiceIDs.substring(0, choiceIDs.length() - 1);
                }
                List<QuestionChoiceData> choiceData1 = db.getQuestionChoidData(choiceIDs);

                // Restores ticks by matching the values of saved choices against the question's
                // current choice list; a value that is not found is skipped.
                if (questionType.equals("checkbox")) {
                    checkedPositions = new ArrayList<>();
                    isMultipleChoice = true;
                    for (int j = 0; j < choiceData1.size(); j++) {
                        int position = getDataPosition(choices, choiceData1.get(j).getValue());
                        if (position != -1) {
                            checkedPositions.add("" + position);
                        }
                    }
                } else {
                    isMultipleChoice = false;
                    // Single choice restores only the first saved choice, located by value.
                    selectedPosition = getDataPosition(choices, choiceData1.get(0).getValue());
                }

                return questionPosition;
            }
        }

        return 0;
    }

    /**
     * Find the position of the choice with matching value
     *
     * @param choices choice list
     * @param data    matching value
     * @return choice position, or -1 if not found
     */
    public int getDataPosition(List<QuestionChoiceData> choices, String data) {
        // Returns the first choice whose value equals the given text, or -1.
        for (int i = 0; i < choices.size(); i++) {
            if (choices.get(i).getValue().equals(data)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fetch question data and bind to question views such as question description, options etc
     *
     * @param data question to show
     */
    private void bindQuestion(QuestionsData data) {
        questionText.setText(data.getQuestion());
        // Any type other than "checkbox" is treated as a single-choice question.
        if (data.getType().equals("checkbox")) {
            isMultipleChoice = true;
        } else {
            isMultipleChoice = false;
        }

        try {
            choices = db.getQuestionValueData(data.getrequestId(), data.getQuestionID());
            // The adapter gets the current selectedPosition and checkedPositions, so a resumed
            // question shows its restored answer and an advanced question shows none.
            adapter = new QuestionRadioButtonAdapter(this, choices, selectedPosition, checkedPositions, data);
            choiceList.setAdapter(adapter);
            if (isMultipleChoice) {
                adapter.setCheckedItems(checkedPositions);
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initialize views
     */
    private void initViews() {
        // db must exist before onCreate calls loadRequest, which is why it is created here.
        db = new DatabaseHelper(QuestionAskingActivity.this);
        questionText = findViewById(R.id.tvQuestion);
        nextText = findViewById(R.id.tvNext);
        choiceList = findViewById(R.id.listViewChoice);
        nextLayout = findViewById(R.id.rlNext);
        Typeface typefaceBold = Constant.set_font_bold(QuestionAskingActivity.this);
        Constant.set_font_light(QuestionAskingActivity.this);
        questionText.setTypeface(typefaceBold);

        // The dialog is created once here and reused by sendAnswers and both callbacks.
        progressDialog = CommonFunction.initProgressDialog(QuestionAskingActivity.this);
    }


    @Override
    public void getResultCallbacksSuccess(String result, String requestId) {
        // The response must hold a "result" array whose entries have "label", "description" and a
        // "prob" string parsed as double. If any label equals the rejected_status string, the
        // request becomes REJECTED; otherwise it becomes COMPLETED.
        Log.i("Success", result);
        progressDialog.dismiss();
        boolean isRejected = false;
        try {
            JSONObject obj = new JSONObject(result);
            JSONArray jsonArray = obj.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject Jobj = jsonArray.getJSONObject(i);
                ResultDataModel model = new ResultDataModel();
                model.setLabel(Jobj.getString("label"));
                model.setDescritpion(Jobj.getString("description"));
                model.setProb(Double.parseDouble(Jobj.getString("prob")));
                model.setRequestId(requestId);
                // The location text is recomputed for each entry from the same request, so every
                // stored result gets the same value.
                model.setLocation(getAnswerValues(requestId));

                if (Jobj.getString("label").equals(getString(R.string.rejected_status))) {
                    isRejected = true;
                }


                // Each result is written as soon as it is parsed, before the request status is
                // updated.
                db.insertResult(model);
            }
            ImageData data = new ImageData();
            data.setrequestId(requestId);
            if (isRejected) {
                data.setStatus(Constant.REJECTED);
            } else {
                data.setStatus(Constant.COMPLETED);
            }
            db.updateImageData(data);
            Toast.makeText(this, getResources().getString(R.string.all_answered), Toast.LENGTH_SHORT).show();
            Intent i = new Intent(this, ResultListActivity.class);
            i.putExtra("requestId", requestId);
            startActivity(i);
            finish();

        } catch (JSONException e) {
            e.printStackTrace();

            Intent i = new Intent(QuestionAskingActivity.this, ResultTabActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    /**
     * Joins the values of the location question's chosen answers with ", "; values "A" and "B"
     * give "A, B". It returns an empty string when no answer ids are stored.
     */
    private String getAnswerValues(String requestId) {
        String answers = "";
        QuestionsData data = db.getQuestionLocationData(requestId);
        if (data.getAnswerIds() != null) {

            String answerIds = "" + data.getAnswerIds();
            if (answerIds.endsWith(",")) {
                answerIds = answerIds.substring(0, answerIds.length() - 1);
            }

            List<QuestionChoiceData> choiceData = db.getQuestionChoidData(answerIds);

            for (int k = 0; k < choiceData.size(); k++) {
                answers += choiceData.get(k).getValue() + ", ";
            }

            if (answers.endsWith(", ")) {
                answers = answers.substring(0, answers.length() - 2);
            }
        }
        return answers;
    }

    @Override
    public void getResultCallbacksError(String error) {
        // On failure, the server error text is shown and the app goes to ResultTabActivity without
        // changing the request status or storing results.
        progressDialog.dismiss();
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        Intent i = new Intent(QuestionAskingActivity.this, ResultTabActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }


}
