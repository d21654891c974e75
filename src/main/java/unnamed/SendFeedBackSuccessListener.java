/*
 * Volley listener for sending feedback that passes the JSON reply as a string, with the id
 * captured at construction, to sendFeedBackCallbacksSuccess.
 */
package unnamed;

import co.lorderix.lorderix.api.ImageProcessingCallback;

import com.android.volley.Response;

import org.json.JSONObject;

public class SendFeedBackSuccessListener implements Response.Listener<JSONObject> {
    public ImageProcessingCallback.sendFeedBackCallbacks callbacks;
    public String id;

    public SendFeedBackSuccessListener(ImageProcessingCallback.sendFeedBackCallbacks callbacks, String id) {
        this.callbacks = callbacks;
        this.id = id;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The id is the one given at construction, not a value read from the reply.
        callbacks.sendFeedBackCallbacksSuccess(response.toString(), id);
    }
}
