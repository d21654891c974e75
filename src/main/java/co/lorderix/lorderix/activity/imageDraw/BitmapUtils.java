package co.lorderix.lorderix.activity.imageDraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Writes the bitmap as <name>.jpg into the folder of the image id under .lorderix/ and returns its path,
     * or "" (no image, as a new row holds) when the file could not be written.
     */
    public static String createFinalBitmapFile(String name, Bitmap bitmap, String id, Context context) {
        File folder = new File(Environment.getExternalStorageDirectory() + "/.lorderix/" + id);
        folder.mkdirs();
        File file = new File(folder, name + ".jpg");
        boolean written = false;
        try (FileOutputStream out = new FileOutputStream(file)) {
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            written = false;
        }
        return written ? file.getAbsolutePath() : "";
    }
}
