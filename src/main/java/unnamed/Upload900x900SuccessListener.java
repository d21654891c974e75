/*
 * Volley listener for the 900x900 upload that passes the raw reply string, with the id captured at
 * construction, to uploadImageDataCallbacks900x900Success.
 */
package unnamed;

import co.lorderix.lorderix.api.ImageProcessingCallback;

import com.android.volley.Response;

public class Upload900x900SuccessListener implements Response.Listener<String> {
    public ImageProcessingCallback.uploadImageData900x900Callbacks callbacks;
    public String id;

    public Upload900x900SuccessListener(ImageProcessingCallback.uploadImageData900x900Callbacks callbacks, String id) {
        this.callbacks = callbacks;
        this.id = id;
    }

    @Override
    public void onResponse(String response) {
        // The reply is passed on unparsed, as a plain string.
        callbacks.uploadImageDataCallbacks900x900Success(response, id);
    }
}
