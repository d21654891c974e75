/*
 * Receives Firebase Cloud Messaging traffic for image-analysis requests and moves stored images
 * through upload, question download and a completion notification. Handling an intent first
 * advances pending database rows: PENDING_SUBMISSION rows are uploaded and ANYLIZING rows have
 * their questions requested. The API then answers through this class's callback methods, which
 * update row status and broadcast updateList. Notification messages are also rebroadcast as
 * firebaseNotificationBroadcast.
 */
package co.lorderix.lorderix.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.CursorIndexOutOfBoundsException;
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

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorderix.lorderix.R;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both API callback interfaces so it can pass itself as the success and error receiver
 * for uploads and question downloads.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService  implements ImageProcessingCallback.uploadImageDataCallbacks, ImageProcessingCallback.downloadQuestionsCallbacks {

    public static final String TAG = "MyFirebaseMsgService";

    /**
     * Created lazily in handleIntent and in the upload callback. downloadQuestionsCallbacksSuccess
     * uses it directly, so it expects handleIntent to have created it first.
     */
    public DatabaseHelper databaseHelper;

    @Override
    public void handleIntent(Intent intent) {
        try {
            super.handleIntent(intent);
        }
        catch (NumberFormatException e){
            e.printStackTrace();
        }


        try {

            if(databaseHelper==null){
                databaseHelper=new DatabaseHelper(this);
            }
            // Runs before the intent's extras are read, so pending uploads and question fetches
            // start even when the intent carries no requestId.
            processPendingImageData();
            String requestId = intent.getStringExtra("requestId");
            String status = intent.getStringExtra("status");
            // Only on API 24 and up: builds a Resources object whose locale is the language from
            // LanguageHelper, so finished_processing resolves in the app's chosen language. Below
            // API 24, this method shows no notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Context context = this;
                Configuration conf = getResources().getConfiguration();
                conf.locale = new Locale(LanguageHelper.getLanguage(context));
                DisplayMetrics metrics = new DisplayMetrics();
                Resources resources = new Resources(getAssets(), metrics, conf);
                String title = resources.getString(R.string.finished_processing);
                showFinishedNotification(title, requestId);
            }
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        } catch (IllegalStateException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            handleDataMessage();
        }

        if (remoteMessage.getNotification() != null) {
            try {
                Map<String, String> data = remoteMessage.getData();
                JSONObject json=new JSONObject(data);
                String requestId = json.getString("requestId");
                String status = json.getString("status");

                // Below API 26 the notification is posted here with the message body as its text.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    showFinishedNotification(remoteMessage.getNotification().getBody(), requestId);
                }
                // The body is concatenated with an empty string so the extra is always a String.
                Intent intent = new Intent("firebaseNotificationBroadcast");
                intent.putExtra("notificationData", "" + remoteMessage.getNotification().getBody());
                intent.putExtra("status", status);
                intent.putExtra("requestId", requestId);
                this.getApplicationContext().sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void handleDataMessage() {
    }

    /**
     * Looks up the row by requestId, decodes its first image and scales it to 500x500 for the
     * custom layout, then posts a notification that opens SplashScreenActivity with jump=1 and the
     * requestId. The row id is used as both the PendingIntent request code and the notification
     * id, so each request gets its own intent, and posting again for the same request replaces its
     * earlier notification.
     */
    private void showFinishedNotification(String message,String requestId) {


        try {
            String title=message;
            Context context = this;
            String lang = LanguageHelper.getLanguage(context);

            // For the zh-rTW language setting, the passed title is replaced by a fixed Chinese
            // string.
            if(lang.equals("zh-rTW")){
                title="完成處理";
            }

            DatabaseHelper databaseHelper=new DatabaseHelper(getApplicationContext());

            ImageData allData = databaseHelper.getDataByRequestId(requestId);

            File sd = Environment.getExternalStorageDirectory();
            File imageFile = new File(allData.getFirstImage());
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();


            Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);
            int imageWidth = 500;
            int imageHeight = 500;
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(imageBitmap, imageWidth, imageHeight, true);

            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("jump", 1);
            intent.putExtra("requestId", requestId);
            // FLAG_ONE_SHOT lets the intent fire once, and FLAG_IMMUTABLE keeps its extras from
            // being altered.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, allData.getId() /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder notificationBuilder;

            RemoteViews customNotificationLayoutView = new RemoteViews(getPackageName(), R.layout.custome_push);
            customNotificationLayoutView.setImageViewBitmap(R.id.image, scaledBitmap);

            customNotificationLayoutView.setTextViewText(androidx.media.R.id.text, title);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                customNotificationLayoutView.setTextColor(androidx.media.R.id.text, getResources().getColor(R.color.black));
                customNotificationLayoutView.setTextColor(androidx.media.R.id.title, getResources().getColor(R.color.black));
            } else {
                customNotificationLayoutView.setTextColor(androidx.media.R.id.text, getResources().getColor(R.color.white));
                customNotificationLayoutView.setTextColor(androidx.media.R.id.title, getResources().getColor(R.color.white));
            }
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder = new NotificationCompat.Builder(this, "fcm_default_channel")
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContent(customNotificationLayoutView)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setColor(ContextCompat.getColor(this,R.color.dark_color))
                    .setSmallIcon(getNotificatioIcon(), 1)
                    .setContentIntent(pendingIntent);


            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // From API 26 a notification needs an existing channel. Creating the same channel
            // again does not duplicate it, so this runs on every call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel channel = new NotificationChannel("fcm_default_channel",
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(allData.getId(), notificationBuilder.build());
        }
        catch (CursorIndexOutOfBoundsException e){
            e.printStackTrace();
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the outline drawable through API 24 and the dedicated notification icon on later
     * versions; it is used as the small icon at level 1.
     */
    public int getNotificatioIcon() {
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.N) {
            return R.drawable.heart_shape_outline1;
        }else{
            return R.drawable.ic_notification_icon;
        }
    }

    private void logTaskDone() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Sends updateList with no extras after the API callbacks have touched the database.
     */
    private void broadcastUpdateList(){
        Intent intent = new Intent("updateList");
        sendBroadcast(intent);
    }
    @Override
    public void uploadImageDataCallbacksError(String error) {
        Log.i("Error",error);
    }

    /**
     * Handles a successful upload, whose response JSON must contain requestId, timestamp and
     * status. The row with the passed id gets the request id, the timestamp as serverDate, and
     * status ANYLIZING, so the next processPendingImageData fetches its questions instead of
     * uploading again.
     */
    @Override
    public void uploadImageDataCallbacksSuccess(String data,long id) {
        JSONObject result= null;
        try {
            result = new JSONObject(data);
            String requestId=result.getString("requestId");
            String timestamp=result.getString("timestamp");
            String status=result.getString("status");
            if(databaseHelper==null){
                databaseHelper=new DatabaseHelper(this);
            }
            ImageData imageData=new ImageData();
            imageData.setId((int)id);
            imageData.setrequestId(requestId);
            imageData.setServerDate(timestamp);
            imageData.setStatus(Constant.ANYLIZING);
            databaseHelper.updateImageData(imageData);
            broadcastUpdateList();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void downloadQuestionsCallbacksError(String error) {
        Log.i("Error",error);
    }

    @Override
    public void downloadQuestionsCallbacksSuccess(String data,String requestID) {
        Log.i("Success",data);
        JSONObject res = null;
        try {

            res = new JSONObject(data);
            JSONArray quesArray = res.getJSONArray("questions");
            ImageData allData = databaseHelper.getDataByRequestId(requestID);
            if(!allData.getStatus().equals(Constant.PENDING_QUESTIONNAIRE)) {
                allData.setrequestId(requestID);
                allData.setId(allData.getId());
                allData.setStatus(Constant.PENDING_QUESTIONNAIRE);
                databaseHelper.updateImageData(allData);
                for (int i = 0; i < quesArray.length(); i++) {
                    JSONObject ques = quesArray.getJSONObject(i);

                    QuestionsData questionsData = new QuestionsData();
                    questionsData.setQuestionID(ques.getString("qid"));
                    questionsData.setQuestion(ques.getString("question"));
                    questionsData.setType(ques.getString("type"));
                    questionsData.setrequestId(requestID);

                    databaseHelper.insertQuestion(questionsData);
                    JSONArray values = ques.getJSONArray("values");
                    JSONObject json=ques.getJSONObject("nextQuestions");

                    for (int j = 0; j < values.length(); j++) {
                        QuestionChoiceData questionChoiceData = new QuestionChoiceData();
                        String value = values.getString(j);
                        // A '*' entry applies to every value, and the per-value key is used only
                        // when '*' is absent. Example: values [yes,no] with {yes:q2,no:q3} give
                        // yes→q2 and no→q3, while {'*':q5} gives q5 to both. If neither key
                        // exists, the inner getString throws and the outer catch ends the
                        // remaining questions.
                        try {
                            questionChoiceData.setNextQuestion(json.getString("*"));
                        }
                        catch (JSONException e1){
                            e1.printStackTrace();
                            questionChoiceData.setNextQuestion(json.getString(value));
                        }

                        questionChoiceData.setQuestionId(questionsData.getQuestionID());
                        questionChoiceData.setRequestId(requestID);
                        questionChoiceData.setValue(value);
                        databaseHelper.insertQuestionValues(questionChoiceData);
                    }
                }
            }
            broadcastUpdateList();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads rows from getPendingImageData and dispatches by status: PENDING_SUBMISSION rows are
     * uploaded, ANYLIZING rows have their questions requested, and rows with any other status are
     * skipped.
     */
    private void processPendingImageData() {

        List<ImageData> allData = databaseHelper.getPendingImageData();
        if(allData.isEmpty()){
            return;
        }

        for(int i=0;i<allData.size();i++){
            if (allData.size() > 0) {

                ImageData imageData = allData.get(i);
                if(imageData.getStatus().equals(Constant.PENDING_SUBMISSION)) {
                    uploadImageData(imageData);
                }
                else if(imageData.getStatus().equals(Constant.ANYLIZING)){
                    fetchQuestions(imageData);
                }
            }
        }

    }

    private void fetchQuestions(ImageData imageData) {
        // Sends the request id together with the server date saved from the upload response; this
        // service receives both callbacks.
        ImageProcessingAPI.getQuestionsListApi(imageData.getrequestId(),imageData.getServerDate(),MyFirebaseMessagingService.this,MyFirebaseMessagingService.this);
    }

    /**
     * Uploads the final image with a JSON profile (age group, gender, country, skin colour sent as
     * ethnicity) plus the FCM token. A row without a final image path is skipped and stays
     * pending.
     */
    private void uploadImageData(ImageData imageData) {
        Log.i("ImageData.id",imageData.getId()+"\t"+imageData.getStatus()+"\t"+imageData.getCreatedDate());

        // Passed along with the upload; uploadImageDataCallbacksSuccess treats its id argument as
        // this row id.
        long databaseId=imageData.getId();
        String imagePath=imageData.getFinalimage();
        if(imagePath!=null){
            try {
                File file=new File(imagePath);
                Log.i("FilePath",file.getAbsolutePath());
                int age= Integer.parseInt(CommonFunction.getAgeGroup(this));
                String gender=CommonFunction.getGender(this);
                String country=CommonFunction.getCountryName(this);
                String skinColor=CommonFunction.getSkinColor(this);
                JSONObject userData= new JSONObject();
                userData.put("age",age);
                userData.put("gender",gender);
                userData.put("country",country);
                userData.put("ethnicity",skinColor);
                String token = ""+FirebaseInstanceId.getInstance().getToken();
                Log.i("FCM TOKEN",""+token);
                ImageProcessingAPI.uploadImageAPI(databaseId,userData.toString(),token,file,MyFirebaseMessagingService.this,MyFirebaseMessagingService.this);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
