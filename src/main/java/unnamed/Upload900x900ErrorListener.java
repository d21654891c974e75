/*
 * Volley error listener for the 900x900 image upload that builds display text with
 * UploadImageErrorListener.message and passes it to uploadImageDataCallbacks900x900Error.
 */
package unnamed;

import android.content.Context;

import co.lorderix.lorderix.api.ImageProcessingCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class Upload900x900ErrorListener implements Response.ErrorListener {
    public ImageProcessingCallback.uploadImageData900x900Callbacks callbacks;
    public Context context;

    public Upload900x900ErrorListener(ImageProcessingCallback.uploadImageData900x900Callbacks callbacks, Context context) {
        this.callbacks = callbacks;
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callbacks.uploadImageDataCallbacks900x900Error(UploadImageErrorListener.message(error, context));
    }
}
