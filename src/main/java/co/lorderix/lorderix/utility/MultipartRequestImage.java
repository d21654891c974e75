/*
 * A Volley POST request that sends files and text fields as a multipart body and returns the
 * response as a string. The body is assembled once in the constructor into an Apache
 * MultipartEntity. getBody serialises that entity, and getBodyContentType takes the header from
 * the same entity, so the boundary matches. The response is decoded with the charset from its
 * headers and handed to the listener on delivery.
 */
package co.lorderix.lorderix.utility;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartRequestImage extends Request<String> {
    /**
     * Built once per request by the constructor; later changes to the fields do not rebuild it.
     */
    public MultipartEntity entity = new MultipartEntity();
    public final Response.Listener<String> mListener;

    public File imageFile;
    public File optionalFile;
    public final HashMap<String, String> params;
    public String fileFieldName;
    public String optionalFileFieldName;

    /**
     * The file is always added, and params must be non-null because buildEntity iterates it.
     */
    public MultipartRequestImage(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                                 File imageFile, HashMap<String, String> params, String fileFieldName) {
        super(Method.POST, url, errorListener);

        mListener = listener;
        this.imageFile = imageFile;
        this.params = params;
        this.fileFieldName = fileFieldName;
        buildEntity();
    }


    /**
     * Either file may be null and is then left out. All params are sent as plain text, with no
     * JSON special case.
     */
    public MultipartRequestImage(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                                 File imageFile, File optionalFile, HashMap<String, String> params,
                                 String fileFieldName, String optionalFileFieldName) {
        super(Method.POST, url, errorListener);

        mListener = listener;
        this.imageFile = imageFile;
        this.optionalFile = optionalFile;
        this.params = params;
        this.fileFieldName = fileFieldName;
        this.optionalFileFieldName = optionalFileFieldName;
        buildEntityWithOptionalFile();
    }

    private void buildEntity() {
        entity.addPart(fileFieldName, new FileBody(imageFile));

        for (String key : params.keySet()) {
            Log.i("key", params.get(key));
            // Only the "biodata" field is sent as application/json; every other field is plain
            // text.
            if (key.equals("biodata")) {
                entity.addPart(key, new StringBody(params.get(key), ContentType.APPLICATION_JSON));
            } else {
                entity.addPart(key, new StringBody(params.get(key), ContentType.TEXT_PLAIN));
            }
        }
        Log.i("Entity",entity.toString());
    }

    private void buildEntityWithOptionalFile() {
        if (imageFile != null) {
            entity.addPart(fileFieldName, new FileBody(imageFile));
        }
        if (optionalFile != null) {
            entity.addPart(optionalFileFieldName, new FileBody(optionalFile));
        }
        for (String key : params.keySet()) {
            entity.addPart(key, new StringBody(params.get(key), ContentType.TEXT_PLAIN));
        }

    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // Writes the multipart body, boundaries included, into the buffer. On IOException the
            // error is logged and whatever was written is still returned.
            entity.writeTo(bos);
            dos.writeBytes("Content-Type: text/plain; charset=UTF-8" + entity);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    /**
     * @return Return the content type to be used in the header of the request.
     */
    @Override
    public String getBodyContentType() {
        // The value includes the generated boundary, which must be the one used in getBody.
        Log.i("contentType", entity.getContentType().getValue());
        return entity.getContentType().getValue();
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Falls back to the platform default charset if the header names an unsupported one.
            // Cache headers are still parsed from the response.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void deliverResponse(String response) {
        mListener.onResponse(response);
    }


}
