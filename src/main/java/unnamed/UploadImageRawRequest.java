package unnamed;

import android.content.Context;

import co.lorderix.lorderix.api.ImageProcessingAPI;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

// Posts the image file's raw bytes, with the request id and token as headers.
public class UploadImageRawRequest extends Request<String> {
    public final Response.Listener<String> listener;
    public String requestId;
    public String token;
    public Context context;
    public long imageId;
    public File file;

    public UploadImageRawRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                                 String requestId, String token, Context context, long imageId, File file) {
        super(method, url, errorListener);
        this.listener = listener;
        this.requestId = requestId;
        this.token = token;
        this.context = context;
        this.imageId = imageId;
        this.file = file;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("requestId", requestId);
        headers.put("token", token);
        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return ImageProcessingAPI.fileToBytes(file);
    }

    @Override
    public String getBodyContentType() {
        return "image/jpeg";
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
