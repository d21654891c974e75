/*
 * Decides where the app goes at launch and works through the unfinished image requests stored on
 * the device. onCreate syncs the stored language with the system locale. Then, only when storage
 * and camera permissions are both granted, it opens the result tabs for a "jump" intent or scans
 * the database; otherwise it just schedules the next screen. Images awaiting submission are
 * uploaded, and images under analysis have their questions requested. The API callbacks write
 * results back to the database and broadcast "updateList". When any request went out, a 30-second
 * alarm is set and background_timer_count becomes 1; otherwise it is reset to -1.
 */
package co.lorderix.lorderix.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import co.lorderix.lorderix.activity.result.ResultTabActivity;
import co.lorderix.lorderix.api.ImageProcessingAPI;
import co.lorderix.lorderix.api.ImageProcessingCallback;
import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.database.model.ImageData;
import co.lorderix.lorderix.database.model.QuestionChoiceData;
import co.lorderix.lorderix.database.model.QuestionsData;
import co.lorderix.lorderix.receiver.AlarmReceiver;
import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.Constant;
import co.lorderix.lorderix.utility.LanguageHelper;
import co.lorderix.lorderix.utility.Permissions;
import co.lorderix.lorderix.utility.PrefManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorderix.lorderix.R;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NextScreenRunnable;

public class SplashScreenActivity extends AppCompatActivity implements ImageProcessingCallback.uploadImageDataCallbacks, ImageProcessingCallback.downloadQuestionsCallbacks {
    /**
     * Milliseconds that navigateAfterDelay waits before NextScreenRunnable runs; 5000 means five
     * seconds.
     */
    public static int SPLASH_TIME_OUT = 5000;

    /**
     * Created in routeOnLaunch before any upload or questions request, and created again by the
     * upload callback if it is still null.
     */
    public DatabaseHelper databaseHelper;
    public String downloadedQuestions;

    /**
     * Both are set by startAlarmManager, which rebuilds the pending intent on every call.
     */
    public AlarmManager alarmManager;
    public PendingIntent alarmIntent;

    /**
     * Gate for the delayed navigation in processPendingImages; while it is false, that method
     * schedules no next screen.
     */
    public boolean nextImagStatus = true;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);
        // The locale's toString form, such as "en_US", is the value stored and compared as the
        // language.
        Locale current = Resources.getSystem().getConfiguration().locale;
        String newLanguage = current.toString();
        String previousLanguage = LanguageHelper.getPreviousLanguage(SplashScreenActivity.this);
        // An empty stored value means no language was recorded yet, so the current one is applied
        // and saved without raising the changed flag.
        if(!previousLanguage.equals("")) {
            // A different stored value means the system language changed since it was last saved.
            // The new value is stored, the changed flag is set to "1" (WelComeBackActivity reads
            // it to open AddBioDataActivity), and the language is applied.
            if (!previousLanguage.equals(newLanguage)) {
                LanguageHelper.storePreviousLanguage(SplashScreenActivity.this, current.toString());
                CommonFunction.storeLanguageChanged(SplashScreenActivity.this, "1");
                LanguageHelper.setLanguage(SplashScreenActivity.this, newLanguage);
            }
        }else {
            LanguageHelper.setLanguage(SplashScreenActivity.this, newLanguage);
            LanguageHelper.storePreviousLanguage(SplashScreenActivity.this, current.toString());
        }

        // Both permissions must already be granted before the database or stored image files are
        // touched; if either is missing, the code goes straight to the delayed next screen.
        if(Permissions.checkStoragePermission(this)) {
            if (Permissions.checkCameraPermission(this)) {
                routeOnLaunch();
            } else {
                navigateAfterDelay();
            }
        } else{
            navigateAfterDelay();
        }

    }


    private void routeOnLaunch(){

        // A "jump" extra other than -1 sends the user directly to ResultTabActivity, and this
        // splash is finished so Back does not return to it.
        if(getIntent().getIntExtra("jump",-1) != -1){
            Log.i("ResquestId",getIntent().getStringExtra("requestId"));
            Intent i = new Intent(this,ResultTabActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        } else {
            //Instance of SQLite Helper Class
            databaseHelper = new DatabaseHelper(getApplicationContext());
            //Check Pending in database for uploading and analyzing.
            processPendingImages();
        }
    }


    /**
     * Starts work for each pending row and then sets the alarm state. Requests complete
     * asynchronously, so navigation is scheduled without waiting for their callbacks.
     */
    private void processPendingImages(){
        List<ImageData> images =  databaseHelper.getPendingImageData();
        // Stays true while no image needed an upload or a questions request.
        boolean nothingSent = true;

        if(images.isEmpty()){
            if(nextImagStatus)
                navigateAfterDelay();
        }else{

            // Rows with a status other than the two handled ones are skipped, but they still count
            // toward reaching the last index.
            for(int i = 0; i < images.size(); i++){
                if (images.size()>0) {

                    ImageData imageData = images.get(i);

                    if (imageData.getStatus().equals(Constant.PENDING_SUBMISSION)) {

                        nothingSent = false;
                        uploadPendingImage(imageData);
                    } else if (imageData.getStatus().equals(Constant.ANYLIZING)) {
                        nothingSent = false;
                        fetchQuestions(imageData);

                    }
                }

                // Navigation is scheduled once, on the last iteration; with three rows, it happens
                // only when i is 2.
                if(i == images.size() -1 ){
                    if(nextImagStatus) {
                        navigateAfterDelay();
                    }
                }
            }

        }

        // Any upload or questions request means results may still be on the way, so a follow-up
        // alarm is armed; otherwise the counter is reset.
        if(!nothingSent){
            PrefManager preferences = new PrefManager(this, Constant.myprefes);

            preferences.getInt("background_timer_count",-1);
            startAlarmManager();

        }else{
            resetAlarmCounter();
        }


    }


    /**
     * Handler() binds to the current thread's looper, the main thread here, so NextScreenRunnable
     * runs on the UI thread after SPLASH_TIME_OUT.
     */
    private void navigateAfterDelay(){
        new Handler().postDelayed(new NextScreenRunnable(SplashScreenActivity.this),
                SPLASH_TIME_OUT);
    }



    /**
     * Does nothing without network access or without a final image path, which leaves the row
     * pending for a later pass. The row id is passed along so the callback can update the same
     * row.
     */
    private void uploadPendingImage(ImageData image){
        try {
            if(CommonFunction.IsInternet(this)) {
                Log.i("ImageData.id", image.getId() + "\t" + image.getStatus() + "\t" + image.getCreatedDate());
                //Uploading the pending image with the patient info.
                long id = image.getId();
                String file_path = image.getFinalimage();

                if (file_path != null) {

                    try {
                        File file = new File(file_path);
                        Log.i("FilePath", file.getAbsolutePath());
                        // The stored age group is parsed as an integer and sent as a number in
                        // patient_info.
                        int age = Integer.parseInt(CommonFunction.getAgeGroup(SplashScreenActivity.this));
                        String gender = CommonFunction.getGender(SplashScreenActivity.this);
                        String country = CommonFunction.getCountryName(SplashScreenActivity.this);
                        String skin_color = CommonFunction.getSkinColor(SplashScreenActivity.this);
                        JSONObject patient_info = new JSONObject();
                        patient_info.put("age", age);
                        patient_info.put("gender", gender);
                        patient_info.put("country", country);
                        patient_info.put("ethnicity", skin_color);
                        // Appending "" turns a missing token into the text "null" rather than a
                        // null reference.
                        String tocken = FirebaseInstanceId.getInstance().getToken() + "";
                        // The activity serves as both the context and the callback receiver.
                        ImageProcessingAPI.uploadImageAPI(id, patient_info.toString(), tocken, file, this, this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void uploadImageDataCallbacksSuccess(String result, long id) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String requestId = jsonObject.getString("requestId");
            String created_date = jsonObject.getString("timestamp");
            String status = jsonObject.getString("status");

            // Covers a callback that arrives when this instance has not created the helper yet.
            if(databaseHelper == null)
                databaseHelper = new DatabaseHelper(SplashScreenActivity.this);

            ImageData data = new ImageData();
            // The id travels through the API as a long, but the model takes an int, so it is
            // narrowed here.
            data.setId((int)id);
            data.setrequestId(requestId);
            data.setServerDate(created_date);
            data.setStatus(Constant.ANYLIZING);
            databaseHelper.updateImageData(data);

            // Tells any registered "updateList" receiver to reload its list.
            broadcastListUpdate();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void uploadImageDataCallbacksError(String result) {
        Log.i("Error", result);
    }

    /**
     * Asks for the questionnaire of an image already uploaded, identified by the requestId and
     * server date saved by the upload callback.
     */
    private void fetchQuestions(ImageData data){

        ImageProcessingAPI.getQuestionsListApi(data.getrequestId(),data.getServerDate(), this, SplashScreenActivity.this);
    }



    @Override
    public void downloadQuestionsCallbacksSuccess(String result, String requestId) {
        Log.i("Success", result);

        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray questions_array = jsonObject.getJSONArray("questions");


            // The row is looked up by requestId, so it must already hold the value saved by
            // uploadImageDataCallbacksSuccess.
            ImageData data = databaseHelper.getDataByRequestId(requestId);

            data.setrequestId(requestId);
            data.setId(data.getId());
            data.setStatus(Constant.PENDING_QUESTIONNAIRE);

            databaseHelper.updateImageData(data);


            // Each question needs qid, question, type, values and nextQuestions. A missing key
            // throws, and the outer catch abandons the remaining questions while keeping those
            // already inserted.
            for(int j = 0; j < questions_array.length(); j++){
                JSONObject question_object = questions_array.getJSONObject(j);

                QuestionsData questionData = new QuestionsData();
                questionData.setQuestionID(question_object.getString("qid"));
                questionData.setQuestion(question_object.getString("question"));
                questionData.setType(question_object.getString("type"));
                questionData.setrequestId(requestId);

                databaseHelper.insertQuestion(questionData);

                JSONArray values_array = question_object.getJSONArray("values");
                JSONObject next_questions = question_object.getJSONObject("nextQuestions");
                for(int i = 0; i< values_array.length(); i++){
                    QuestionChoiceData choiceData = new QuestionChoiceData();
                    String value = values_array.getString(i);

                    // A "*" key sends every choice to the same next question; otherwise the key
                    // equal to the choice value is used. With {"yes":"q3","no":"q4"}, choice "no"
                    // gets q4. When neither key exists, the exception reaches the outer catch.
                    try{
                        choiceData.setNextQuestion(next_questions.getString("*"));
                    } catch (JSONException e){
                        e.printStackTrace();
                        choiceData.setNextQuestion(next_questions.getString(value));
                    }


                    choiceData.setQuestionId(questionData.getQuestionID());
                    choiceData.setRequestId(requestId);
                    choiceData.setValue(value);
                    databaseHelper.insertQuestionValues(choiceData);
                }

                // Sent once per question, after all of its choices are stored.
                broadcastListUpdate();

            }

        } catch (JSONException error) {
            error.printStackTrace();
        }
    }

    private void broadcastListUpdate(){
        Intent intent = new Intent("updateList");
        sendBroadcast(intent);
    }



    @Override
    public void downloadQuestionsCallbacksError(String result) {
        Log.i("Error", result);

    }



    /**
     * Schedules a single AlarmReceiver broadcast 30 * 1000 = 30000 ms from now and records
     * background_timer_count as 1.
     */
    public void startAlarmManager() {
        Intent intent = new Intent(getBaseContext(), AlarmReceiver.class);

        /*Register timer*/
        Calendar calendar = Calendar.getInstance();
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous pending intent for this
        // receiver, so each call replaces the alarm instead of adding another.
        alarmIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // API 23 and up uses setExactAndAllowWhileIdle so the alarm fires even in Doze idle. API
        // 19 to 22 uses setExact for exact timing, and older versions use set, which is exact
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Wakeup device if it's sleep
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis() + 30 * 1000, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 30 * 1000, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 30 * 1000, alarmIntent);
        }

        PrefManager prefManager = new PrefManager(SplashScreenActivity.this, Constant.myprefes);
        prefManager.put("background_timer_count", 1);
    }


    /**
     * Stores -1, the same value used as the default when background_timer_count is read.
     */
    private void resetAlarmCounter(){
        PrefManager preferences = new PrefManager(this, Constant.myprefes);

        preferences.put("background_timer_count", -1);
    }


}
