/*
 * Drives the capture pipeline under Robolectric against a local RestServer. A blank 640x480 JPEG
 * is put in ResultHolder, the crop screen's button is clicked, and the ImageProcessingActivity is
 * built from the intent that click started. setUp stores biodata and starts a fresh server before
 * each test, and tearDown stops it, so each test begins with a live server unless it stops it
 * itself. The tests check the stored ImageData row and its folder under external storage, the
 * multipart upload, and the square image in cdnImages, plus the fallbacks when the server is down
 * or the row's folder can't be created. The last test reads MultipartRequestImage's body directly.
 */
package co.lorderix.lorderix.capture;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import co.lorderix.lorderix.TestSupport;
import co.lorderix.lorderix.activity.imageDraw.ResultHolder;
import co.lorderix.lorderix.activity.imageEnlarge.ZoomCropImageActivity;
import co.lorderix.lorderix.activity.quize.ImageProcessingActivity;
import co.lorderix.lorderix.activity.result.ResultTabActivity;
import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.database.model.ImageData;
import co.lorderix.lorderix.utility.Constant;
import co.lorderix.lorderix.utility.MultipartRequestImage;
import co.lorderix.lorderix.utility.PrefManager;

import com.lorderix.lorderix.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Set;

import restserver.RestServer;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Crop the capture, store it, upload it with the biodata, then send the 900x900 crop to the CDN. */
@RunWith(RobolectricTestRunner.class)
public class CropSubmitTest {
    private Application app;
    /**
     * A new server is started in each setUp, and the tests read uploads and cdnImages from it to
     * see exactly what the app sent.
     */
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.startFirebase();
        server = TestSupport.startServer();
        // Biodata is stored before any screen is built, because the upload test expects these four
        // values back in the biodata JSON, with the age parsed to the integer 35.
        TestSupport.storeBiodata(app, "35", "Female", "Spain", "White");
    }

    @After
    public void tearDown() {
        // Runs after every test, including the one that already stopped the server at its start.
        server.stop();
    }

    /** The camera's 640x480 capture through the crop screen; returns the processing screen. */
    private ImageProcessingActivity cropAndSubmit() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank bitmap is enough, since the tests check only the sizes and bytes of the files
        // derived from it, never pixel content.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The holder is static, so it is cleared first and the crop screen sees only this capture
        // and nothing left by an earlier test.
        ResultHolder.dispose();
        ResultHolder.setFirstimage(jpeg.toByteArray());
        ZoomCropImageActivity crop = Robolectric.buildActivity(ZoomCropImageActivity.class).setup().get();
        crop.findViewById(R.id.btnCrop).performClick();
        // Robolectric records the started intent instead of launching it, so the next screen is
        // built by hand from that intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageProcessingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ImageProcessingActivity.class, next).setup().get();
    }

    /**
     * Decoded only to read the pixel size of an image the server received.
     */
    private static Bitmap decode(byte[] jpeg) {
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void cropUploadAndCdn() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        // Id 0 from getLastImageData means the table starts empty, so the row read at index 0
        // below is the one this capture created.
        assertEquals(0, db.getLastImageData().getId());
        ImageProcessingActivity screen = cropAndSubmit();
        // Waiting on both conditions makes sure the CDN upload has arrived and the progress dialog
        // has closed before anything is checked.
        assertTrue(TestSupport.waitFor(() -> server.cdnImages.size() == 1 && !screen.uploadProgressDialog.isShowing()));

        ImageData row = db.getAllImageData().get(0);
        RestServer.Upload upload = server.uploads.get(0);
        assertEquals(Constant.ANYLIZING, row.getStatus());
        assertEquals(upload.requestId, row.getrequestId());
        assertFalse(row.getServerDate().isEmpty());
        File folder = new File(Environment.getExternalStorageDirectory(), ".lorderix/" + row.getId());
        // The folder is named by the row id and must hold exactly these three files, including a
        // copy named after the server's request id; croppedImage.jpg, which stays behind in the
        // failure test, must be gone here.
        assertEquals(Set.of("final.jpg", "first.jpg", upload.requestId + ".jpg"), Set.of(folder.list()));

        // The uploaded bytes are final.jpg itself, 480x480: a square as wide as the 640x480
        // capture's shorter side.
        assertArrayEquals(Files.readAllBytes(new File(folder, "final.jpg").toPath()), upload.image);
        assertEquals(480, decode(upload.image).getWidth());
        assertEquals(480, decode(upload.image).getHeight());
        JSONObject biodata = new JSONObject(upload.biodata);
        assertEquals(35, biodata.getInt("age"));
        assertEquals("Female", biodata.getString("gender"));
        assertEquals("Spain", biodata.getString("country"));
        assertEquals("White", biodata.getString("ethnicity"));
        assertNotNull(upload.token);
        assertTrue(upload.client.startsWith("Lorderix/1.0(Android "));
        // This test stores no language, and "en" is expected in the upload.
        assertEquals("en", upload.language);

        // The CDN copy is keyed by request id plus ".jpg" and is 900x900, larger than the 480x480
        // upload.
        Bitmap cdn = decode(server.cdnImages.get(upload.requestId + ".jpg"));
        assertEquals(900, cdn.getWidth());
        assertEquals(900, cdn.getHeight());

        screen.findViewById(R.id.btn_pending).performClick();
        assertEquals(ResultTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverDownKeepsPendingRowAndArmsAlarm() throws Exception {
        // With the server stopped before the crop, the upload fails and the row must stay
        // PENDING_SUBMISSION.
        server.stop();
        ImageProcessingActivity screen = cropAndSubmit();
        assertTrue(TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));

        ImageData row = new DatabaseHelper(app).getAllImageData().get(0);
        assertEquals(Constant.PENDING_SUBMISSION, row.getStatus());
        // On failure, croppedImage.jpg remains next to final.jpg and first.jpg and no request-id
        // copy exists; the folder is found from the row's first-image path.
        assertEquals(Set.of("croppedImage.jpg", "final.jpg", "first.jpg"), Set.of(new File(row.getFirstImage()).getParentFile().list()));
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertEquals(ResultTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The -1 default tells an unset counter apart from the expected count of 1.
        assertEquals(1, new PrefManager(app, Constant.myprefes).getInt("background_timer_count", -1));
        assertNotNull(shadowOf(screen.alarmManager).getNextScheduledAlarm());
    }

    @Test
    public void unwritableStorageStoresNoImagePath() throws Exception {
        // A plain file at .lorderix/1 takes the path that the first row, id 1, would use for its
        // folder, so creating that directory fails.
        File folder = new File(Environment.getExternalStorageDirectory(), ".lorderix/1");
        folder.getParentFile().mkdirs();
        folder.createNewFile();
        cropAndSubmit();
        assertTrue(TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        // The row is still written, but with an empty first-image path.
        assertEquals("", new DatabaseHelper(app).getAllImageData().get(0).getFirstImage());
    }

    @Test
    public void multipartBodyCarriesImageAndFields() throws Exception {
        File image = new File(app.getFilesDir(), "x.jpg");
        // Bytes above 0x7F are included so the ISO_8859_1 round trip below must keep every byte
        // value intact.
        Files.write(image.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        HashMap<String, String> fields = new HashMap<>();
        fields.put("biodata", "{\"age\":35}");
        fields.put("token", "tok");
        fields.put("client", "Lorderix/1.0");
        fields.put("language", "es");
        // The listeners are empty because the request is never sent; only its content type and
        // body are read.
        MultipartRequestImage request = new MultipartRequestImage(server.url("upload"), r -> { }, e -> { }, image, fields, "image");

        String contentType = request.getBodyContentType();
        assertTrue(contentType.startsWith("multipart/form-data"));
        // Keeps the text after "boundary=" up to a semicolon or the end, e.g.
        // "multipart/form-data; boundary=abc" gives "abc".
        String boundary = contentType.replaceAll(".*boundary=([^;]+).*", "$1");
        // ISO_8859_1 maps each byte to one char and back, so the binary image part survives being
        // handled as a String.
        String body = new String(request.getBody(), ISO_8859_1);
        String imagePart = part(body, boundary, "image");
        assertTrue(imagePart.contains("filename=\"x.jpg\""));
        assertArrayEquals(Files.readAllBytes(image.toPath()), content(imagePart).getBytes(ISO_8859_1));
        assertTrue(part(body, boundary, "biodata").contains("application/json"));
        // Every text field comes back unchanged, byte for byte, as its part's content.
        for (String name : fields.keySet()) {
            assertEquals(fields.get(name), content(part(body, boundary, name)));
        }
    }

    /** A part's headers and content, up to the next boundary. */
    private static String part(String body, String boundary, String name) {
        int at = body.indexOf("name=\"" + name + "\"");
        return body.substring(at, body.indexOf("\r\n--" + boundary, at));
    }

    /**
     * The headers end at the first blank line, CRLF CRLF, and the 4 skips those characters to
     * reach the content.
     */
    private static String content(String part) {
        return part.substring(part.indexOf("\r\n\r\n") + 4);
    }
}
