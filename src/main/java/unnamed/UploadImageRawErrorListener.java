package unnamed;

import android.content.Context;

import co.lorderix.lorderix.api.ImageProcessingCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class UploadImageRawErrorListener implements Response.ErrorListener {
    public ImageProcessingCallback.uploadImageDataCallbacks callbacks;
    public Context context;

    public UploadImageRawErrorListener(ImageProcessingCallback.uploadImageDataCallbacks callbacks, Context context) {
        this.callbacks = callbacks;
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callbacks.uploadImageDataCallbacksError(UploadImageErrorListener.message(error, context));
    }
}
