/*
 * Camera listener bound to one CameraActivity that hands the JPEG bytes of each taken picture,
 * with that activity, to CameraActivity.sendImageToPreview.
 */
package unnamed;

import co.lorderix.lorderix.activity.imagecapture.CameraActivity;

import com.otaliastudios.cameraview.CameraListener;

// Sends the taken picture to the preview/crop screen.
public class CameraEventListener extends CameraListener {
    public CameraActivity activity;

    public CameraEventListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] jpeg) {
        CameraActivity.sendImageToPreview(activity, jpeg);
    }
}
