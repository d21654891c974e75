/*
 * Volley StringRequest that uploads one file as its request body, typed image/jpeg, and sends
 * requestId and token headers; the reply string goes to the given listener.
 */
package unnamed;

import android.content.Context;

import co.lorderix.lorderix.api.ImageProcessingAPI;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

// Posts the image file's raw bytes, with the request id and token as headers.
public class UploadImageRawRequest extends StringRequest {
    public String requestId;
    public String token;
    public Context context;
    public long imageId;
    public File file;

    public UploadImageRawRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                                 String requestId, String token, Context context, long imageId, File file) {
        super(method, url, listener, errorListener);
        this.requestId = requestId;
        this.token = token;
        this.context = context;
        this.imageId = imageId;
        this.file = file;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("requestId", requestId);
        headers.put("token", token);
        return headers;
    }

    @Override
    public byte[] getBody() {
        // The file is read when Volley builds the body at send time, not at construction, so it
        // must still exist when the request goes out.
        return ImageProcessingAPI.fileToBytes(file);
    }

    @Override
    public String getBodyContentType() {
        // Overriding the content type replaces Volley's default form-encoded type, which would not
        // describe the raw image bytes.
        return "image/jpeg";
    }
}
