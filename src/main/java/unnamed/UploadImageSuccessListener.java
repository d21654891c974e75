/*
 * Volley listener for the image upload that passes the raw reply string and the long id captured
 * at construction to uploadImageDataCallbacksSuccess; the raw upload reuses it through a subclass.
 */
package unnamed;

import co.lorderix.lorderix.api.ImageProcessingCallback;

import com.android.volley.Response;

public class UploadImageSuccessListener implements Response.Listener<String> {
    public ImageProcessingCallback.uploadImageDataCallbacks callbacks;
    public long id;

    public UploadImageSuccessListener(ImageProcessingCallback.uploadImageDataCallbacks callbacks, long id) {
        this.callbacks = callbacks;
        this.id = id;
    }

    @Override
    public void onResponse(String response) {
        callbacks.uploadImageDataCallbacksSuccess(response, id);
    }
}
