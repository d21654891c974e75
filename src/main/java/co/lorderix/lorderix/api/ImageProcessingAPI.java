/*
 * Sends the app's image-processing network calls through Volley: raw and multipart image uploads,
 * a 900x900 cropped image upload, a result query, a question download and feedback. Each method
 * takes its URL from NetUrls and attaches success and error listener objects that wrap the
 * caller's ImageProcessingCallback interface. It then sets the same retry policy and adds the
 * request to one shared queue from getRequestQueue. Calls return at once, and results arrive later
 * through the listeners. fileToBytes is a standalone helper that reads a file into memory.
 */
package co.lorderix.lorderix.api;

import android.content.Context;

import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.LanguageHelper;
import co.lorderix.lorderix.utility.MultipartRequestImage;
import co.lorderix.lorderix.utility.NetUrls;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GetResultSuccessListener;
import unnamed.GetResultErrorListener;
import unnamed.SendFeedBackSuccessListener;
import unnamed.SendFeedBackErrorListener;
import unnamed.UploadImageSuccessListener;
import unnamed.UploadImageErrorListener;
import unnamed.Upload900x900SuccessListener;
import unnamed.Upload900x900ErrorListener;
import unnamed.UploadImageRawSuccessListener;
import unnamed.UploadImageRawErrorListener;
import unnamed.UploadImageRawRequest;
import unnamed.DownloadQuestionsSuccessListener;
import unnamed.DownloadQuestionsErrorListener;

public class ImageProcessingAPI {

    // one queue, with its dispatcher threads, serves every request of the app
    private static RequestQueue appRequestQueue;

    /**
     * Created lazily on first use from the application context, so the queue does not hold on to
     * the calling activity; synchronized so two threads making the first call at once cannot
     * create two queues.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (appRequestQueue == null) {
            appRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return appRequestQueue;
    }

    public static void uploadImageRawAPI(long imageId, String requestId, String token, File file, final ImageProcessingCallback.uploadImageDataCallbacks callbacks, Context context) {
        String url = NetUrls.upload;
        // Posts to the same upload URL as uploadImageAPI, but UploadImageRawRequest receives the
        // request id, token, image id and file directly instead of form fields.
        Request request =  new UploadImageRawRequest(Request.Method.POST, url, new UploadImageRawSuccessListener(callbacks, imageId), new UploadImageRawErrorListener(callbacks, context), requestId, token, context, imageId, file);
        // Zero-millisecond initial timeout with Volley's default retry count and backoff
        // multiplier; every request in this class uses this same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(0,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = getRequestQueue(context);

        requestQueue.add(request);
    }

    public static void getResultApi(JSONObject body, String requestId, final ImageProcessingCallback.getResultCallbacks callbacks, Context context) {

        String url = NetUrls.result;
        // The caller supplies the whole JSON body; the request id goes only to the success
        // listener.
        Request request = new JsonObjectRequest(Request.Method.PUT, url, body, new GetResultSuccessListener(callbacks, requestId), new GetResultErrorListener(callbacks, context));
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = getRequestQueue(context);
        requestQueue.add(request);
    }

    public static void getQuestionsListApi(String requestId, String timestamp, final ImageProcessingCallback.downloadQuestionsCallbacks callbacks, Context context) {

        String url = NetUrls.downloadQuestions;
        JSONObject body = new JSONObject();
        // If building the body throws JSONException, no request is queued and neither callback
        // runs; only the stack trace is printed.
        try {
            body.put("requestId", requestId);
            body.put("timestamp", timestamp);

            Request request = new JsonObjectRequest(Request.Method.PUT, url, body, new DownloadQuestionsSuccessListener(callbacks, requestId), new DownloadQuestionsErrorListener(callbacks, context));
            request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            RequestQueue requestQueue = getRequestQueue(context);
            requestQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendFeedBackApi(final JSONObject jsonObject, final String requestID, final ImageProcessingCallback.sendFeedBackCallbacks callbacks, Context context) {
        String url = NetUrls.feedback;
        Request request = new JsonObjectRequest(Request.Method.PUT, url, jsonObject, new SendFeedBackSuccessListener(callbacks, requestID), new SendFeedBackErrorListener(callbacks, context));
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = getRequestQueue(context);
        requestQueue.add(request);
    }

    public static void uploadCropped900x900Image(String requestId, File userImage, final ImageProcessingCallback.uploadImageData900x900Callbacks callbacks, Context context) {
        String url = NetUrls.uploadCropped900x900ImageUrl;
        // No extra form fields are sent; the file goes in the multipart part named "image".
        HashMap<String, String> data = new HashMap<>();
        MultipartRequestImage multipartRequestImage;
        try {
            multipartRequestImage = new MultipartRequestImage(url, new Upload900x900SuccessListener(callbacks, requestId), new Upload900x900ErrorListener(callbacks, context), userImage, data, "image");
            multipartRequestImage.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = getRequestQueue(context);
            requestQueue.add(multipartRequestImage);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    public static void uploadImageAPI(long imageId, String biodata, String token, File file, final ImageProcessingCallback.uploadImageDataCallbacks callbacks, Context context) {
        String url = NetUrls.upload;

        MultipartRequestImage multipartRequestImage;
        HashMap<String, String> params = new HashMap<>();
        params.put("biodata", biodata);
        params.put("token", token);
        String language = Locale.getDefault().getLanguage();
        String version = CommonFunction.getAppVersionName(context);
        // Client string of the form Lorderix/<version name>(Android <device
        // name>;<language>;<device version>;<device bits>), built from the system default locale
        // rather than the app's language setting.
        String versionCode = "Lorderix/"+version + "(Android " + CommonFunction.getDeviceName() + ";" + language + ";" + CommonFunction.getDeviceVersion() + ";" + CommonFunction.getDeviceBits() + ")";

        params.put("client", versionCode);
        // The language field uses the app's chosen language instead, mapping "zh" to "zhs" and
        // "zh-rTW" to "zht" and passing any other code through unchanged.
        language = LanguageHelper.getLanguage(context);
        switch (language) {
            case "zh":
                language = "zhs";
                break;
            case "zh-rTW":
                language = "zht";
                break;
        }
        params.put("language",language);
        try {
            multipartRequestImage = new MultipartRequestImage(url, new UploadImageSuccessListener(callbacks, imageId), new UploadImageErrorListener(callbacks, context), file, params, "image");
            multipartRequestImage.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            RequestQueue requestQueue = getRequestQueue(context);
            requestQueue.add(multipartRequestImage);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }


    /**
     * Sizes the buffer from available() and fills it with one read. If opening the file fails, the
     * empty array is returned, and try-with-resources closes the stream once it is opened.
     */
    public static byte[] fileToBytes(File file) {
        byte[] b = new byte[0];
        try (FileInputStream fis = new FileInputStream(file)) {
            b = new byte[fis.available()];
            fis.read(b);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return b;

    }

}
