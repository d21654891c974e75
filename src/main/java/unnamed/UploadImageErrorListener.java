/*
 * Volley error listener for the image upload that reports failures through
 * uploadImageDataCallbacksError. Its static message method builds the error text that the other
 * error listeners here also use.
 */
package unnamed;

import android.content.Context;

import co.lorderix.lorderix.api.ImageProcessingCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorderix.lorderix.R;

public class UploadImageErrorListener implements Response.ErrorListener {
    public ImageProcessingCallback.uploadImageDataCallbacks callbacks;
    public Context context;

    public UploadImageErrorListener(ImageProcessingCallback.uploadImageDataCallbacks callbacks, Context context) {
        this.callbacks = callbacks;
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callbacks.uploadImageDataCallbacksError(message(error, context));
    }

    // The text shown for a failed request: the server's body, else the error's message, else a generic one.
    public static String message(VolleyError error, Context context) {
        if (error != null && error.networkResponse != null && error.networkResponse.data != null
                && error.networkResponse.data.length > 0) {
            // The body is decoded with the platform default charset, UTF-8 on Android; an empty
            // body falls through to the message check below.
            return new String(error.networkResponse.data);
        }
        if (error != null && error.getMessage() != null) {
            return error.getMessage();
        }
        // Reached when the error is null or has neither a body nor a message; the context must not
        // be null in that case.
        return context.getString(R.string.something_wrong);
    }
}
