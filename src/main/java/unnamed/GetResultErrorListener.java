/*
 * Volley error listener for the result fetch that builds display text with
 * UploadImageErrorListener.message and passes it to getResultCallbacksError.
 */
package unnamed;

import android.content.Context;

import co.lorderix.lorderix.api.ImageProcessingCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class GetResultErrorListener implements Response.ErrorListener {
    public ImageProcessingCallback.getResultCallbacks callbacks;
    public Context context;

    public GetResultErrorListener(ImageProcessingCallback.getResultCallbacks callbacks, Context context) {
        this.callbacks = callbacks;
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callbacks.getResultCallbacksError(UploadImageErrorListener.message(error, context));
    }
}
