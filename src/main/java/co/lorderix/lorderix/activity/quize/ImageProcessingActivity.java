/*
 * Saves the captured images held in ResultHolder, uploads them, and schedules a follow-up alarm
 * while uploads remain open. Unless the "jump" extra equals 1, SaveImagesTask writes the held
 * bytes to files named by a fresh database row id. It then calls uploadFinalImage, which sends the
 * final image with the user's age, gender, country and ethnicity. A successful upload records the
 * server's request id and date, renames the cropped file to the request id and uploads it in a
 * second step. Both outcomes of the first upload go through handlePendingUploads, which arms or
 * resets the background alarm.
 */
package co.lorderix.lorderix.activity.quize;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.lorderix.lorderix.activity.BaseActivity;
import co.lorderix.lorderix.activity.imageDraw.BitmapUtils;
import co.lorderix.lorderix.activity.imageDraw.ResultHolder;
import co.lorderix.lorderix.activity.imageEnlarge.ZoomCropImageActivity;
import co.lorderix.lorderix.activity.result.ResultTabActivity;
import co.lorderix.lorderix.api.ImageProcessingAPI;
import co.lorderix.lorderix.api.ImageProcessingCallback;
import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.database.model.ImageData;
import co.lorderix.lorderix.receiver.AlarmReceiver;
import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.Constant;
import co.lorderix.lorderix.utility.PrefManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorderix.lorderix.R;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FirebaseNotificationReceiver;

public class ImageProcessingActivity extends BaseActivity implements ImageProcessingCallback.uploadImageDataCallbacks,
        ImageProcessingCallback.uploadImageData900x900Callbacks {
    public TextView titleView, descriptionView, secondaryDescriptionView;
    public Button pendingButton;
    public ImageView messageImage;
    public File finalImageFile;
    public File croppedImageFile;
    public DatabaseHelper db;
    public ProgressDialog uploadProgressDialog;
    /**
     * Row id of the image record being processed; set when saving, and again from the latest row
     * just before upload.
     */
    public long id;
    public String requestId = null;
    public AlarmManager alarmManager;
    /**
     * Holds the most recent alarm's PendingIntent and is replaced on each startAlarmManager call.
     */
    public PendingIntent alarmIntent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_analyzed);
        initViews();
        setupButtonListener();
        try {
            // getIntExtra returns -1 when the extra is absent, so only an explicit 1 skips saving
            // and uploading. A plain launch gives -1 and runs SaveImagesTask.
            int jumpPage = getIntent().getIntExtra("jump", -1);
            if (jumpPage != 1) {
                SaveImagesTask task = new SaveImagesTask();
                task.execute("");
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    private void initViews() {
        pendingButton = findViewById(R.id.btn_pending);
        titleView = findViewById(R.id.txt_processing_img_title);
        descriptionView = findViewById(R.id.tvProcessingDescripton);
        secondaryDescriptionView = findViewById(R.id.tvProcessingDescripton1);
        messageImage = findViewById(R.id.img_messageboy);

        Typeface boldTypeface = Constant.set_font_bold(this);
        Typeface lightTypeface = Constant.set_font_light(this);

        titleView.setTypeface(boldTypeface);
        descriptionView.setTypeface(lightTypeface);
        secondaryDescriptionView.setTypeface(lightTypeface);

        // Shared by the save task and both uploads. It cannot be cancelled, so the user waits for
        // each step to finish.
        uploadProgressDialog = new ProgressDialog(ImageProcessingActivity.this);
        uploadProgressDialog.setMessage(getResources().getString(R.string.uploading_please_wait));
        uploadProgressDialog.setCancelable(false);
        uploadProgressDialog.setCanceledOnTouchOutside(false);
        CommonFunction.setTipsSeenCompleteOnce(ImageProcessingActivity.this, true);
    }

    /**
     * Stores -1 under background_timer_count when nothing is pending; startAlarmManager stores 1.
     */
    private void resetBackgroundTimer() {
        PrefManager prefManager = new PrefManager(ImageProcessingActivity.this, Constant.myprefes);
        prefManager.put("background_timer_count", -1);
    }

    /**
     * Runs on the SaveImagesTask worker thread. All three byte arrays are read; the task checks
     * only the first for null, and a null pointer from the others ends the task without an upload.
     */
    private void saveCapturedImages() {
        byte[] byteArrayFirstimage = ResultHolder.getFirstimage();
        byte[] byteArrayFinalimage = ResultHolder.getFinalimage();
        byte[] byteArrayFinalImage900x900 = ResultHolder.getImage();
        db = new DatabaseHelper(ImageProcessingActivity.this);
        // A placeholder row with status PENDING_SUBMISSION is inserted first so its id can name
        // the image files. The paths are written back to the same row afterwards.
        id = db.insertImage("", "", Constant.PENDING_SUBMISSION, "", "", "");
        Bitmap bitmapFirst = BitmapFactory.decodeByteArray(byteArrayFirstimage, 0, byteArrayFirstimage.length);
        Bitmap bitmapFinal = BitmapFactory.decodeByteArray(byteArrayFinalimage, 0, byteArrayFinalimage.length);
        Bitmap bitmapCroppedImage = BitmapFactory.decodeByteArray(byteArrayFinalImage900x900, 0, byteArrayFinalImage900x900.length);
        String firstImagePath = BitmapUtils.createFinalBitmapFile("first", bitmapFirst, id + "", ImageProcessingActivity.this);
        String finalImagePath = BitmapUtils.createFinalBitmapFile("final", bitmapFinal, id + "", ImageProcessingActivity.this);
        // The cropped image is scaled to exactly 900 by 900 pixels before writing, matching the
        // separate 900x900 upload.
        String croppedImagePath = BitmapUtils.createFinalBitmapFile("croppedImage", Bitmap.createScaledBitmap(bitmapCroppedImage, 900, 900, true), id + "", ImageProcessingActivity.this);
        ImageData data = new ImageData();
        data.setFirstImage(firstImagePath);
        data.setFinalimage(finalImagePath);
        data.setCroppedImage(croppedImagePath);
        data.setId((int) id);
        // A failed update is only logged; the files stay on disk and the row keeps the values it
        // was inserted with.
        try{
            db.updateImageData(data);
        }catch (SQLiteException ex){
            ex.printStackTrace();
        }

        // The crop working directory and the held byte arrays are cleared only after the files
        // exist; clearing them earlier would lose the images.
        File f1 = new File(ZoomCropImageActivity.getDefaultSaveDir());
        deleteRecursively(f1);
        ResultHolder.dispose();
    }

    /**
     * Uploads the most recent image row, which is taken to be the one just saved. Nothing happens
     * if that row has no final image path.
     */
    private void uploadFinalImage() {
        db = new DatabaseHelper(ImageProcessingActivity.this);
        ImageData data = db.getLastImageData();
        Log.i("ImageData.id", data.getId() + "\t" + data.getStatus() + "\t" + data.getCreatedDate());
        id = data.getId();
        String finalImagePath = data.getFinalimage();
        if (finalImagePath != null) {
            try {
                finalImageFile = new File(finalImagePath);
                int age = Integer.parseInt(CommonFunction.getAgeGroup(ImageProcessingActivity.this));
                String gender = CommonFunction.getGender(ImageProcessingActivity.this);
                String country = CommonFunction.getCountryName(ImageProcessingActivity.this);
                String ethnicity = CommonFunction.getSkinColor(ImageProcessingActivity.this);
                JSONObject jsonObjectCountry = new JSONObject();
                jsonObjectCountry.put("age", age);
                jsonObjectCountry.put("gender", gender);
                jsonObjectCountry.put("country", country);
                jsonObjectCountry.put("ethnicity", ethnicity);


                // String concatenation turns a null token into the text "null" rather than passing
                // null on.
                String FcmToken = FirebaseInstanceId.getInstance().getToken() + "";
                Log.i("FCM TOKEN", FcmToken + "");

                uploadProgressDialog.show();
                // The row id travels with the request and comes back in
                // uploadImageDataCallbacksSuccess as imageDataId.
                ImageProcessingAPI.uploadImageAPI(id, jsonObjectCountry.toString(), FcmToken + "", finalImageFile, ImageProcessingActivity.this, ImageProcessingActivity.this);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * The failure message is shown and also passed to handlePendingUploads, where a non-empty
     * message opens the result tabs. An IllegalArgumentException from dismissing the dialog is
     * logged and skips the rest.
     */
    @Override
    public void uploadImageDataCallbacksError(String message) {
        Log.i("Error", message);
        try {
            uploadProgressDialog.dismiss();
            Toast.makeText(ImageProcessingActivity.this, message, Toast.LENGTH_LONG).show();
            handlePendingUploads(message);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * handlePendingUploads gets an empty string here, so it arms or resets the alarm without
     * navigating. The response must contain requestId, timestamp and status keys. Any missing key
     * goes to the catch, which opens the result tabs instead of the second upload.
     */
    @Override
    public void uploadImageDataCallbacksSuccess(String response, long imageDataId) {
        Log.i("Success", response);
        uploadProgressDialog.dismiss();
        handlePendingUploads("");
        try {
            JSONObject jsonObject = new JSONObject(response);
            String requestId = jsonObject.getString("requestId");
            String serverDate = jsonObject.getString("timestamp");
            jsonObject.getString("status");
            // Creates the helper if it has not been created yet, since updateImageData and
            // getDataByRequestId below need it.
            if (db == null) {
                db = new DatabaseHelper(ImageProcessingActivity.this);
            }

            // Only id, request id, server date and status are set on this object before
            // updateImageData.
            ImageData data = new ImageData();
            data.setId((int) imageDataId);
            data.setrequestId(requestId);
            data.setServerDate(serverDate);
            data.setStatus(Constant.ANYLIZING);
            db.updateImageData(data);

            // The row is read back by request id to get the stored cropped image path.
            ImageData finalPathInfo = db.getDataByRequestId(requestId);


            croppedImageFile = new File(finalPathInfo.getCroppedImage());

            // The directory comes from removing "croppedImage.jpg" from the stored path, and the
            // new name is the request id. A stored path /dir/croppedImage.jpg with requestId abc
            // gives /dir/abc.jpg.
            File finalFile = new File(finalPathInfo.getCroppedImage().replace("croppedImage.jpg", ""), requestId + ".jpg");
            uploadProgressDialog.show();
            croppedImageFile.renameTo(finalFile);

            // Second upload; its callbacks only log and dismiss the dialog shown just above.
            ImageProcessingAPI.uploadCropped900x900Image(requestId, finalFile, ImageProcessingActivity.this, ImageProcessingActivity.this);


        } catch (JSONException e) {
            e.printStackTrace();
            Intent in = new Intent(ImageProcessingActivity.this, ResultTabActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(in);

        }
    }

    private void setupButtonListener() {
        // Leaves the flow by clearing the task back to the result tabs, then finishes this screen.
        pendingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(ImageProcessingActivity.this, ResultTabActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
                finish();

            }
        });
    }

    /**
     * Deletes children before their directory, because File.delete removes a directory only when
     * it is empty.
     */
    public void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);

        fileOrDirectory.delete();
    }

    /**
     * The 900x900 upload result is only logged; the ANYLIZING status set before it stays
     * unchanged.
     */
    @Override
    public void uploadImageDataCallbacks900x900Error(String message) {
        Log.i("error", message);
        uploadProgressDialog.dismiss();
    }

    @Override
    public void uploadImageDataCallbacks900x900Success(String message, String requestId) {
        try {
            Log.i("success", message);
            uploadProgressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the result tabs for any non-empty string; the value itself is not passed to the new
     * activity.
     */
    public void openResultActivity(String requestId) {
        if (!requestId.equals("")) {
            Intent intent = new Intent(this, ResultTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }

    /**
     * An alarm is needed when any stored pending row is still PENDING_SUBMISSION or ANYLIZING;
     * otherwise the timer value is reset. For example, statuses [ANYLIZING, other] arm the alarm,
     * while [other] or an empty list reset it.
     */
    private void handlePendingUploads(String requestId) {
        List<ImageData> imageDataList = db.getPendingImageData();
        boolean haveToShowAlarm = false;
        if (!imageDataList.isEmpty()) {
            for (int i = 0; i < imageDataList.size(); i++) {
                if (imageDataList.size() > 0) {
                    ImageData data = imageDataList.get(i);
                    if (data.getStatus().equals(Constant.PENDING_SUBMISSION) || data.getStatus().equals(Constant.ANYLIZING)) {
                        haveToShowAlarm = true;
                    }
                }
            }
        }
        if (haveToShowAlarm == true) {
            PrefManager prefManager = new PrefManager(ImageProcessingActivity.this, Constant.myprefes);
            prefManager.getInt("background_timer_count", -1);
            startAlarmManager();
        } else {
            resetBackgroundTimer();
        }
        // Runs after the alarm state is settled, on both paths.
        openResultActivity(requestId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onStart registers.
        unregisterReceiver(mDownloadQuestionReciever);
    }

    /**
     * Registered in onStart for the "firebaseNotificationBroadcast" action.
     */
    public BroadcastReceiver mDownloadQuestionReciever = new FirebaseNotificationReceiver(ImageProcessingActivity.this);

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("firebaseNotificationBroadcast");
        registerReceiver(mDownloadQuestionReciever, filter);
    }

    /**
     * Schedules one AlarmReceiver broadcast 30000 ms (30 s) from now with a wall-clock wakeup
     * alarm, then stores 1 under background_timer_count.
     */
    public void startAlarmManager() {
        Context context = getBaseContext();
        Intent myIntent = new Intent(context, AlarmReceiver.class);
        Calendar calendar = Calendar.getInstance();
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same
        // receiver intent, so only the latest alarm fires.
        alarmIntent = PendingIntent.getBroadcast(ImageProcessingActivity.this, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // API 23 and up use setExactAndAllowWhileIdle so the alarm can fire in Doze. API 19 to 22
        // use setExact because plain set may be deferred there. Older versions use set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 30000, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 30000, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 30000, alarmIntent);
        }
        PrefManager prefManager = new PrefManager(ImageProcessingActivity.this, Constant.myprefes);
        prefManager.put("background_timer_count", 1);
    }


    /**
     * Moves decoding and file writing off the main thread. A null result means nothing was saved,
     * which suppresses the upload.
     */
    private class SaveImagesTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... strings) {
            try {
                // Without a first image there is no capture to save, so the task returns null.
                if (ResultHolder.getFirstimage() == null) {
                    return null;
                }
                saveCapturedImages();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
                return null;
            }
            return "";
        }

        @Override
        public void onPreExecute() {
            // Shown on the main thread before the background save begins.
            uploadProgressDialog.show();
        }

        @Override
        public void onPostExecute(String s) {
            uploadProgressDialog.dismiss();
            if (s != null) {
                uploadFinalImage();
            }
        }
    }
}
