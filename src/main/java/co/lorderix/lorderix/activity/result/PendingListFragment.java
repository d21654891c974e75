/*
 * Shows the pending image entries in a pull-to-refresh list and, on each swipe, moves them forward
 * through the server workflow. loadList reads the pending entries from DatabaseHelper and, by
 * status, either uploads the image with profile attributes or requests the questions for an
 * accepted request. ImageProcessingAPI reports back through the upload and question callbacks
 * here. These store the request id, server date, new status and questions, then broadcast
 * "updateList". The updateList receiver listens for that action only between onStart and onStop.
 */
package co.lorderix.lorderix.activity.result;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.lorderix.lorderix.adapter.AllResultListAdapter;
import co.lorderix.lorderix.api.ImageProcessingAPI;
import co.lorderix.lorderix.api.ImageProcessingCallback;
import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.database.model.ImageData;
import co.lorderix.lorderix.database.model.QuestionChoiceData;
import co.lorderix.lorderix.database.model.QuestionsData;
import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.Constant;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorderix.lorderix.R;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PendingListUpdateReceiver;

public class PendingListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ImageProcessingCallback.uploadImageDataCallbacks, ImageProcessingCallback.downloadQuestionsCallbacks {

    public View rootView;
    public ListView listView;
    public DatabaseHelper databaseHelper;
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Registered in onStart for the "updateList" action, which sendUpdateBroadcast sends after
     * each successful callback.
     */
    public BroadcastReceiver updateList = new PendingListUpdateReceiver(PendingListFragment.this);

    public PendingListFragment() {
    }


    /**
     * Starts one call per pending entry: PENDING_SUBMISSION entries are uploaded, ANYLIZING
     * entries get their questions requested, and other statuses are skipped. Example: two entries,
     * ANYLIZING and PENDING_SUBMISSION, give one question request and one upload. The calls are
     * asynchronous, so the spinner is cleared right after they start, and each callback clears it
     * again when its answer arrives.
     */
    private void loadList() {
        List<ImageData> list = databaseHelper.getPendingImageData();
        swipeRefreshLayout.setRefreshing(true);
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.size() > 0) {
                    ImageData entry = list.get(i);
                    // equals is called on the status itself, so a null status throws here.
                    if (entry.getStatus().equals(Constant.PENDING_SUBMISSION)) {
                        uploadImage(entry);
                    } else if (entry.getStatus().equals(Constant.ANYLIZING)) {
                        requestQuestions(entry);
                    }
                }
                // Only the last pass clears the spinner; an empty list is handled by the else
                // branch.
                if (i == list.size() - 1) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Needs rootView inflated first. The helper created here is shared with loadList and the
     * callbacks.
     */
    private void initViews() {
        listView = rootView.findViewById(R.id.listView);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        databaseHelper = new DatabaseHelper(getActivity());
        List<ImageData> allImageData = databaseHelper.getPendingImageData();
        AllResultListAdapter adapter = new AllResultListAdapter(getActivity(), allImageData);
        listView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.list_refresh, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the onStart registration; unlike the completed list, this call is not wrapped in
        // a catch.
        getActivity().unregisterReceiver(updateList);
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().registerReceiver(updateList, new IntentFilter("updateList"));
    }

    @Override
    public void onRefresh() {
        loadList();
    }

    @Override
    public void uploadImageDataCallbacksSuccess(String response, long entryID) {
        swipeRefreshLayout.setRefreshing(false);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String requestId = jsonObject.getString("requestId");
            String date = jsonObject.getString("timestamp");
            // The result is unused; the read only makes a response without "status" fail before
            // the update.
            jsonObject.getString("status");

            // Covers a callback that arrives before initViews has created the helper.
            if (databaseHelper == null) {
                databaseHelper = new DatabaseHelper(getActivity());

            }

            ImageData data = new ImageData();
            data.setId((int) (entryID));
            data.setrequestId(requestId);
            data.setServerDate(date);
            data.setStatus(Constant.ANYLIZING);
            databaseHelper.updateImageData(data);

            sendUpdateBroadcast();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uploadImageDataCallbacksError(String error) {
        swipeRefreshLayout.setRefreshing(false);
        Log.i("Error", error);
    }

    @Override
    public void downloadQuestionsCallbacksSuccess(String response, String requestId) {
        Log.i("Success", response);
        swipeRefreshLayout.setRefreshing(false);
        try {
            JSONObject result = new JSONObject(response);
            JSONArray questions = result.getJSONArray("questions");

            // The status is set on this loaded model and written back under its own id.
            ImageData imageData = databaseHelper.getDataByRequestId(requestId);
            imageData.setrequestId(requestId);
            imageData.setId(imageData.getId());
            imageData.setStatus(Constant.PENDING_QUESTIONNAIRE);
            databaseHelper.updateImageData(imageData);

            for (int i = 0; i < questions.length(); i++) {
                JSONObject jsonObject = questions.getJSONObject(i);

                QuestionsData questionsData = new QuestionsData();
                questionsData.setQuestionID(jsonObject.getString("qid"));
                questionsData.setQuestion(jsonObject.getString("question"));
                questionsData.setType(jsonObject.getString("type"));
                questionsData.setrequestId(requestId);
                databaseHelper.insertQuestion(questionsData);

                JSONArray values = jsonObject.getJSONArray("values");
                JSONObject next = jsonObject.getJSONObject("nextQuestions");
                // Each value becomes a choice row carrying its question id, the request id and the
                // id of the next question. Example: values ["yes","no"] with nextQuestions
                // {"*":"q5"} make two rows that both point to q5. With {"yes":"q5","no":"q6"} each
                // value gets its own target.
                for (int j = 0; j < values.length(); j++) {
                    QuestionChoiceData data = new QuestionChoiceData();
                    String key = values.getString(j);
                    // a "*" entry is used for every value; otherwise look up the value itself
                    try {
                        String nextQ = next.getString("*");
                        data.setNextQuestion(nextQ);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // When neither "*" nor the value is a key, this lookup throws to the outer
                        // catch and the rest of the parse is skipped.
                        String nextQ = next.getString(key);
                        data.setNextQuestion(nextQ);
                    }
                    data.setQuestionId(questionsData.getQuestionID());
                    data.setRequestId(requestId);
                    data.setValue(key);
                    databaseHelper.insertQuestionValues(data);
                }
            }


            sendUpdateBroadcast();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void downloadQuestionsCallbacksError(String error) {
        // Only the spinner is cleared; the error text itself is not used.
        try {
            swipeRefreshLayout.setRefreshing(false);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the entry has no final image path. The JSON body carries the age group,
     * gender, country name and skin colour under the keys age, gender, country and ethnicity. The
     * age group is parsed as an int, and a NumberFormatException from it is not caught.
     */
    private void uploadImage(ImageData entry) {

        Log.i("ImageData.id", entry.getId() + "\t" + entry.getStatus() + "\t" + entry.getCreatedDate());
        final long entryID = entry.getId();
        String filePath = entry.getFinalimage();
        if (filePath != null) {
            try {
                File file = new File(filePath);
                Log.i("FilePath", file.getAbsolutePath());
                int age = Integer.parseInt(CommonFunction.getAgeGroup(getActivity()));
                String gender = CommonFunction.getGender(getActivity());
                String ethinicity = CommonFunction.getCountryName(getActivity());
                String color = CommonFunction.getSkinColor(getActivity());

                JSONObject jsonBody = new JSONObject();
                jsonBody.put("age", age);
                jsonBody.put("gender", gender);
                jsonBody.put("country", ethinicity);
                jsonBody.put("ethnicity", color);
                String imageAttribute = jsonBody.toString();

                // String concatenation turns a null token into the text "null".
                String token = FirebaseInstanceId.getInstance().getToken() + "";

                swipeRefreshLayout.setRefreshing(true);
                ImageProcessingAPI.uploadImageAPI(entryID, imageAttribute, token, file, this, getActivity());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Relies on the request id and server date saved by uploadImageDataCallbacksSuccess.
     */
    private void requestQuestions(ImageData entry) {
        swipeRefreshLayout.setRefreshing(true);
        String requestID = entry.getrequestId();
        String serverDate = entry.getServerDate();
        ImageProcessingAPI.getQuestionsListApi(requestID, serverDate, this, getActivity());
    }

    private void sendUpdateBroadcast() {
        Intent intent = new Intent("updateList");
        // Skips the broadcast when the fragment is no longer attached, because getActivity() is
        // then null.
        if (getActivity() != null) {
            getActivity().sendBroadcast(intent);
        }
    }


}
