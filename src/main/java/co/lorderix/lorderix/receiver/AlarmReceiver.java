/*
 * Runs a background polling chain in which each alarm broadcast scans the local database for
 * images still in progress and moves each one a step forward. Images awaiting submission are
 * uploaded; when the server returns a request id, the image is marked as being analysed. Images
 * being analysed have their questions requested. When questions arrive, they are stored with their
 * answer choices, the image is marked as awaiting its questionnaire, and a notification is shown.
 * A pass that finds work reschedules itself with a growing delay, taken from a fixed table indexed
 * by a counter in shared preferences; a pass with no work, or an exhausted table, stores -1 to
 * stop the chain.
 */
package co.lorderix.lorderix.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import co.lorderix.lorderix.activity.SplashScreenActivity;
import co.lorderix.lorderix.api.ImageProcessingAPI;
import co.lorderix.lorderix.api.ImageProcessingCallback;
import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.database.model.ImageData;
import co.lorderix.lorderix.database.model.QuestionChoiceData;
import co.lorderix.lorderix.database.model.QuestionsData;
import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.Constant;
import co.lorderix.lorderix.utility.LanguageHelper;
import co.lorderix.lorderix.utility.PrefManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorderix.lorderix.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver implements ImageProcessingCallback.uploadImageDataCallbacks, ImageProcessingCallback.downloadQuestionsCallbacks {
    /**
     * Set on every onReceive; the callbacks and helpers below use it, so none of them can run
     * before a broadcast has been received.
     */
    public Context context;
    public AlarmManager alarmManager;
    public PendingIntent pendingIntent;
    public ArrayList<Integer> timerIntervals;
    /**
     * Created in processPendingImages and reused by downloadQuestionsCallbacksSuccess, which does
     * not create its own; only the upload callback guards against it being null.
     */
    public DatabaseHelper databaseHelper;

    // delays in milliseconds between successive background checks
    private void initTimerIntervals() {
        // Thirteen entries indexed by the stored counter: five at 30 s, two at 60 s, one at 90 s,
        // two at 5 min, then 15 min, 30 min and 1 h, which adds up to 7,260,000 ms, about 121
        // minutes, for a chain started at index 0.
        timerIntervals.add(30000);
        timerIntervals.add(30000);
        timerIntervals.add(30000);
        timerIntervals.add(30000);
        timerIntervals.add(30000);
        timerIntervals.add(60000);
        timerIntervals.add(60000);
        timerIntervals.add(90000);
        timerIntervals.add(300000);
        timerIntervals.add(300000);
        timerIntervals.add(900000);
        timerIntervals.add(1800000);
        timerIntervals.add(3600000);
    }

    /**
     * Handles only the two in-progress statuses; rows in any other status neither start work nor
     * keep the chain alive.
     */
    private void processPendingImages() {
        databaseHelper = new DatabaseHelper(context);
        List<ImageData> pendingImageDataList = databaseHelper.getPendingImageData();
        boolean startTimer = false;
        if (!pendingImageDataList.isEmpty()) {
            for (int j = 0; j < pendingImageDataList.size(); j++) {
                if (pendingImageDataList.size() > 0) {
                    ImageData imageData = pendingImageDataList.get(j);
                    if (imageData.getStatus().equals(Constant.PENDING_SUBMISSION)) {
                        startTimer = true;
                        uploadPendingImage(imageData);
                    } else if (imageData.getStatus().equals(Constant.ANYLIZING)) {
                        startTimer = true;
                        fetchQuestions(imageData);
                    }
                }
            }
        }
        // startTimer is true if at least one image was dispatched, whether or not its upload or
        // request succeeds, so an offline device still keeps polling until the table runs out.
        if (startTimer) { //if there is still pending process lets continue with background job.
            startAlarmManager();
        } else {
            resetTimerCount();
        }
    }

    private void sendUpdateListBroadcast() {
        // The custom action "updateList" is sent after each database change so that any registered
        // listener can reload the image list.
        Intent intent = new Intent("updateList");
        context.sendBroadcast(intent);
    }

    private void resetTimerCount() {
        // -1 is the sentinel that startAlarmManager treats as no active chain.
        new PrefManager(context, Constant.myprefes).put("background_timer_count", -1);
    }

    @Override
    public void downloadQuestionsCallbacksError(String error) {
        Log.i("Error", error);
    }

    @Override
    public void downloadQuestionsCallbacksSuccess(String response, String requestId) {
        Log.i("Success", response);
        try {
            JSONObject mainObj = new JSONObject(response);
            if (mainObj.has("questions")) {
                JSONArray questions = mainObj.getJSONArray("questions");
                ImageData imageData = databaseHelper.getDataByRequestId(requestId);
                imageData.setrequestId(requestId);
                imageData.setId(imageData.getId());
                // The status is written before the questions are inserted, so if parsing fails
                // partway the image is already marked as awaiting its questionnaire, with only
                // some of its questions stored.
                imageData.setStatus(Constant.PENDING_QUESTIONNAIRE);

                databaseHelper.updateImageData(imageData);

                for (int i = 0; i < questions.length(); i++) {
                    JSONObject questionObj = questions.getJSONObject(i);
                    QuestionsData questionsData = new QuestionsData();
                    questionsData.setQuestionID(questionObj.getString("qid"));
                    questionsData.setQuestion(questionObj.getString("question"));
                    questionsData.setType(questionObj.getString("type"));
                    questionsData.setrequestId(requestId);
                    databaseHelper.insertQuestion(questionsData);
                    JSONArray jsonArray = questionObj.getJSONArray("values");
                    JSONObject jsonObject = questionObj.getJSONObject("nextQuestions");
                    // Each answer value becomes one choice row pointing to its follow-up question.
                    // A "*" key in nextQuestions sends every value to the same question: with
                    // {"*":"q2"} and values ["yes","no"], both choices go to q2. Otherwise the
                    // value is looked up by name: {"yes":"q3","no":"q4"} gives yes→q3 and no→q4.
                    // If neither key exists, the inner getString throws, and the outer catch
                    // abandons the remaining questions.
                    for (int s = 0; s < jsonArray.length(); s++) {
                        QuestionChoiceData questionChoiceData = new QuestionChoiceData();
                        String value = jsonArray.getString(s);
                        try {
                            questionChoiceData.setNextQuestion(jsonObject.getString("*"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            questionChoiceData.setNextQuestion(jsonObject.getString(value));
                        }
                        questionChoiceData.setQuestionId(questionsData.getQuestionID());
                        questionChoiceData.setRequestId(requestId);
                        questionChoiceData.setValue(value);
                        databaseHelper.insertQuestionValues(questionChoiceData);
                    }
                }
                // Builds a Resources object for the language chosen in the app, so that the
                // notification text follows that language rather than the device locale.
                Configuration configuration = context.getResources().getConfiguration();
                configuration.locale = new Locale(LanguageHelper.getLanguage(context));
                DisplayMetrics dm = new DisplayMetrics();
                Resources resources = new Resources(context.getAssets(), dm, configuration);
                showFinishedNotification(resources.getString(R.string.finished_processing), requestId);
                sendUpdateListBroadcast();
                // Carries the request id so that a receiver of "firebaseNotificationBroadcast" can
                // tell which image finished.
                Intent intent = new Intent("firebaseNotificationBroadcast");
                intent.putExtra("requestId", requestId);
                context.sendBroadcast(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getNotificatioIcon() {
        // Devices up to Android 7.0 (API 24) get a different small-icon drawable from newer ones.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            return R.drawable.heart_shape_outline1;
        } else {
            return R.drawable.ic_notification_icon;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each alarm creates a fresh receiver instance, so the interval table is rebuilt on every
        // broadcast before any scheduling happens.
        this.context = context;
        timerIntervals = new ArrayList<>();
        initTimerIntervals();
        String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
        Log.i("Time", time);
        processPendingImages();
    }

    public void startAlarmManager() {
        PrefManager prefs = new PrefManager(context, Constant.myprefes);
        // An alarm is scheduled only when the stored count is between 0 and 12. For example, a
        // count of 5 schedules an alarm 60,000 ms from now and stores 6. A count of 13, or the
        // default -1, falls through to the reset and ends the chain.
        int timerCount = prefs.getInt("background_timer_count", -1);
        if (timerCount < timerIntervals.size() && timerCount != -1) {
            int timerValue = timerIntervals.get(timerCount);
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            Calendar calendar = Calendar.getInstance();
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The fixed request code 0 combined with FLAG_CANCEL_CURRENT replaces any earlier
            // pending alarm of this receiver, so only one follow-up alarm exists at a time.
            pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android 6.0 the alarm may fire during Doze. From 4.4, plain set became
                // inexact, which is why setExact is used there. Older versions deliver set
                // exactly.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + timerValue, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + timerValue, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + timerValue, pendingIntent);
            }
            timerCount++;
            prefs.put("background_timer_count", timerCount);
        } else {
            resetTimerCount();
        }
    }

    @Override
    public void uploadImageDataCallbacksError(String error) {
        Log.i("Error", error);
    }

    @Override
    public void uploadImageDataCallbacksSuccess(String response, long dbId) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String requestId = jsonObject.getString("requestId");
            String serverDate = jsonObject.getString("timestamp");
            jsonObject.getString("status");
            if (databaseHelper == null) {
                databaseHelper = new DatabaseHelper(context);
            }
            ImageData imageData = new ImageData();
            imageData.setId((int) dbId);
            imageData.setrequestId(requestId);
            imageData.setServerDate(serverDate);
            imageData.setStatus(Constant.ANYLIZING);

            databaseHelper.updateImageData(imageData);
            sendUpdateListBroadcast();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //requests the questions for an image that is being analysed
    private void fetchQuestions(ImageData imageData) {
        // The stored server date is sent along with the request id; the response arrives in
        // downloadQuestionsCallbacksSuccess or downloadQuestionsCallbacksError.
        ImageProcessingAPI.getQuestionsListApi(imageData.getrequestId(), imageData.getServerDate(), this, context);
    }

    //uploads an image that is still pending submission
    private void uploadPendingImage(ImageData imageData) {
        try {
            // With no connection, the row keeps its pending status and is retried on the next
            // pass.
            if (CommonFunction.IsInternet(context)) {
                Log.i("ImageData.id", imageData.getId() + "\t" + imageData.getStatus() + "\t" + imageData.getCreatedDate());
                long dbId = imageData.getId();
                String filePath = imageData.getFinalimage();
                if (filePath != null) {
                    try {
                        File f = new File(filePath);
                        Log.i("FilePath", f.getAbsolutePath());

                        int age = Integer.parseInt(CommonFunction.getAgeGroup(context));
                        String gender = CommonFunction.getGender(context);
                        String country = CommonFunction.getCountryName(context);
                        String ethnicity = CommonFunction.getSkinColor(context);

                        JSONObject demography = new JSONObject();
                        demography.put("age", age);
                        demography.put("gender", gender);
                        demography.put("country", country);
                        demography.put("ethnicity", ethnicity);

                        // Concatenating with an empty string turns a null token into the text
                        // "null" rather than passing null.
                        String token = "" + FirebaseInstanceId.getInstance().getToken();

                        // The local row id goes with the upload so that
                        // uploadImageDataCallbacksSuccess can update the matching row.
                        ImageProcessingAPI.uploadImageAPI(dbId, demography.toString(), token, f, this, context);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    //show push notification finished processing
    private void showFinishedNotification(String message, String requestId) {
        String type = LanguageHelper.getLanguage(context);
        String localTitle = message;

        // For the zh-rTW language setting, a fixed literal replaces the localized message as the
        // title.
        if (type.equals("zh-rTW")) {
            localTitle = "完成處理";
        }

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ImageData imageData = databaseHelper.getDataByRequestId(requestId);
        String NOTIFICATION_CHANNEL_ID = "fcm_default_channel";
        String fileAbsolutePath;
        File sd = Environment.getExternalStorageDirectory();
        File externalFile = new File(imageData.getFirstImage());
        fileAbsolutePath = externalFile.getAbsolutePath();
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        Bitmap b = BitmapFactory.decodeFile(fileAbsolutePath, bmOptions);
        // The first stored image is scaled to 500×500 pixels to fit the custom notification
        // layout.
        Bitmap bitmap = Bitmap.createScaledBitmap(b, 500, 500, true);

        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("jump", 1);
        intent.putExtra("requestId", requestId);

        // The image's row id serves as the request code and, below, as the notification id, so
        // each image has its own tap intent, and a repeat notification for the same image replaces
        // the earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, imageData.getId(),
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.custome_push);
        expandedView.setImageViewBitmap(R.id.image, bitmap);
        expandedView.setTextViewText(androidx.media.R.id.text, localTitle);
        // Up to Android 5.0 the custom layout text is drawn in black; on later versions it is
        // white.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            expandedView.setTextColor(androidx.media.R.id.text, context.getResources().getColor(R.color.black));
            expandedView.setTextColor(androidx.media.R.id.title, context.getResources().getColor(R.color.black));
        } else {
            expandedView.setTextColor(androidx.media.R.id.text, context.getResources().getColor(R.color.white));
            expandedView.setTextColor(androidx.media.R.id.title, context.getResources().getColor(R.color.white));
        }
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContent(expandedView)
                .setAutoCancel(true)
                .setSound(uri)
                .setColor(ContextCompat.getColor(context, R.color.dark_color))
                .setSmallIcon(getNotificatioIcon(), 1)
                .setContentIntent(contentIntent);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel that already exists with the same id leaves it unchanged, so this
            // is safe to repeat on every notification.
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(imageData.getId(), notificationBuilder.build());
    }
}
