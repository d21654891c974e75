/*
 * Volley error listener for sending feedback that builds display text with
 * UploadImageErrorListener.message and passes it to sendFeedBackCallbacksError.
 */
package unnamed;

import android.content.Context;

import co.lorderix.lorderix.api.ImageProcessingCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class SendFeedBackErrorListener implements Response.ErrorListener {
    public ImageProcessingCallback.sendFeedBackCallbacks callbacks;
    public Context context;

    public SendFeedBackErrorListener(ImageProcessingCallback.sendFeedBackCallbacks callbacks, Context context) {
        this.callbacks = callbacks;
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callbacks.sendFeedBackCallbacksError(UploadImageErrorListener.message(error, context));
    }
}
