package co.lorderix.lorderix.activity.imageDraw;

/**
 * Holds the JPEG images of one capture between the camera, the crop screen and the upload.
 */
public class ResultHolder {
    public static byte[] firstimage;
    public static byte[] finalimage;
    public static byte[] image;

    public static byte[] getFirstimage() {
        return firstimage;
    }

    public static void setFirstimage(byte[] firstimage) {
        ResultHolder.firstimage = firstimage;
    }

    public static byte[] getFinalimage() {
        return finalimage;
    }

    public static void setFinalimage(byte[] finalimage) {
        ResultHolder.finalimage = finalimage;
    }

    // the 900x900 crop
    public static byte[] getImage() {
        return image;
    }

    public static void setImage(byte[] image) {
        ResultHolder.image = image;
    }

    public static void dispose() {
        firstimage = null;
        finalimage = null;
        image = null;
    }
}
