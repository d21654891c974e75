/*
 * Volley listener for the questions download that passes the JSON reply as a string, with the id
 * given at construction, to downloadQuestionsCallbacksSuccess.
 */
package unnamed;

import co.lorderix.lorderix.api.ImageProcessingCallback;

import com.android.volley.Response;

import org.json.JSONObject;

public class DownloadQuestionsSuccessListener implements Response.Listener<JSONObject> {
    public ImageProcessingCallback.downloadQuestionsCallbacks callbacks;
    public String id;

    public DownloadQuestionsSuccessListener(ImageProcessingCallback.downloadQuestionsCallbacks callbacks, String id) {
        this.callbacks = callbacks;
        this.id = id;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The id is not read from the response; it is the one captured when the listener was
        // built.
        callbacks.downloadQuestionsCallbacksSuccess(response.toString(), id);
    }
}
