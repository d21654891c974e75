/*
 * Volley listener for the result fetch that passes the JSON reply as a string, with the id given
 * at construction, to getResultCallbacksSuccess.
 */
package unnamed;

import co.lorderix.lorderix.api.ImageProcessingCallback;

import com.android.volley.Response;

import org.json.JSONObject;

public class GetResultSuccessListener implements Response.Listener<JSONObject> {
    public ImageProcessingCallback.getResultCallbacks callbacks;
    public String id;

    public GetResultSuccessListener(ImageProcessingCallback.getResultCallbacks callbacks, String id) {
        this.callbacks = callbacks;
        this.id = id;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The id comes from construction, not from the response.
        callbacks.getResultCallbacksSuccess(response.toString(), id);
    }
}
