package unnamed;

import co.lorderix.lorderix.api.ImageProcessingCallback;

// The raw (CDN) upload answers as the biodata upload does.
public class UploadImageRawSuccessListener extends UploadImageSuccessListener {

    public UploadImageRawSuccessListener(ImageProcessingCallback.uploadImageDataCallbacks callbacks, long id) {
        super(callbacks, id);
    }
}
