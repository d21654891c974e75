package unnamed;

import android.content.Context;

import co.lorderix.lorderix.api.ImageProcessingCallback;

// A failed raw (CDN) upload is reported as a failed biodata upload is.
public class UploadImageRawErrorListener extends UploadImageErrorListener {

    public UploadImageRawErrorListener(ImageProcessingCallback.uploadImageDataCallbacks callbacks, Context context) {
        super(callbacks, context);
    }
}
