/*
 * Volley error listener for the questions download that turns the failure into display text with
 * UploadImageErrorListener.message and passes it to downloadQuestionsCallbacksError.
 */
package unnamed;

import android.content.Context;

import co.lorderix.lorderix.api.ImageProcessingCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class DownloadQuestionsErrorListener implements Response.ErrorListener {
    public ImageProcessingCallback.downloadQuestionsCallbacks callbacks;
    public Context context;

    /**
     * The context is needed only for the generic error string, used when the error carries neither
     * a body nor a message.
     */
    public DownloadQuestionsErrorListener(ImageProcessingCallback.downloadQuestionsCallbacks callbacks, Context context) {
        this.callbacks = callbacks;
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callbacks.downloadQuestionsCallbacksError(UploadImageErrorListener.message(error, context));
    }
}
