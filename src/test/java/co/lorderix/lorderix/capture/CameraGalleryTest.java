package co.lorderix.lorderix.capture;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.VideoView;

import co.lorderix.lorderix.activity.LeftMenuActivity;
import co.lorderix.lorderix.activity.imageDraw.ResultHolder;
import co.lorderix.lorderix.activity.imageEnlarge.ZoomCropImageActivity;
import co.lorderix.lorderix.activity.imagecapture.CameraActivity;
import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.LanguageHelper;
import co.lorderix.lorderix.utility.SubtitleView;

import com.lorderix.lorderix.R;
import com.otaliastudios.cameraview.Flash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Take a photo with the camera, or pick one from the gallery; both open the crop screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraGalleryTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ResultHolder.dispose();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraTipsFlashAndCapture() throws Exception {
        LanguageHelper.storeSelectedLanguage(app, "es");
        CommonFunction.setTipsSeenCompleteOnce(app, true);
        CameraActivity.FLASH_ON = true;   // as in a fresh process
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();

        // tips dialog: the player's position picks the Spanish subtitle
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        VideoView video = tips.findViewById(R.id.video_view);
        SubtitleView subtitles = tips.findViewById(R.id.subs_box);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("tips"), new ShadowMediaPlayer.MediaInfo(8000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("tips");
        player.prepare();
        player.seekTo(1000);
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(subtitles.getText().toString().contains("10 cm de la piel"));
        player.seekTo(4000);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(subtitles.getText().toString().contains("buena luz"));

        // "don't show again", then tap anywhere
        tips.findViewById(R.id.llSetting1).performClick();
        tips.findViewById(R.id.rlRoot).performClick();
        idle();
        assertFalse(tips.isShowing());
        assertFalse(CommonFunction.getShowTipsFlag(app));

        camera.findViewById(R.id.imgFlash).performClick();
        assertEquals(Flash.OFF, camera.cameraView.flash);
        camera.findViewById(R.id.imgFlash).performClick();
        assertEquals(Flash.ON, camera.cameraView.flash);

        camera.findViewById(R.id.imgCapture).performClick();
        idle();
        Intent crop = shadowOf(app).getNextStartedActivity();
        assertEquals(ZoomCropImageActivity.class.getName(), crop.getComponent().getClassName());
        ZoomCropImageActivity cropScreen = Robolectric.buildActivity(ZoomCropImageActivity.class, crop).setup().get();
        assertEquals(camera.cameraView.getWidth(), cropScreen.bitmap.getWidth());
        assertEquals(camera.cameraView.getHeight(), cropScreen.bitmap.getHeight());

        // with the setting off, the camera opens without tips
        Robolectric.buildActivity(CameraActivity.class).setup();
        assertEquals(tips, ShadowDialog.getLatestDialog());
    }

    @Test
    public void galleryPickOpensCropScreen() throws Exception {
        CommonFunction.setLoginStatus(app);
        CommonFunction.storeAgeGroup(app, "35");
        CommonFunction.storeGender(app, "Female");
        CommonFunction.storeCountryName(app, "Spain");
        LeftMenuActivity home = Robolectric.buildActivity(LeftMenuActivity.class).setup().get();
        home.findViewById(R.id.imgUpload).performClick();
        co.lorderix.lorderix.TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        Intent crop = shadowOf(app).getNextStartedActivity();
        assertEquals(picked, crop.getParcelableExtra("INTENT_EXTRA_URI"));
        ZoomCropImageActivity cropScreen = Robolectric.buildActivity(ZoomCropImageActivity.class, crop).setup().get();
        assertEquals(600, cropScreen.bitmap.getWidth());
        assertNotNull(ResultHolder.getFirstimage());

        // an unreadable pick: a message and back
        Intent unreadable = new Intent(app, ZoomCropImageActivity.class)
                .putExtra("INTENT_EXTRA_URI", Uri.parse("content://media/external/images/media/8"));
        ResultHolder.dispose();
        assertTrue(Robolectric.buildActivity(ZoomCropImageActivity.class, unreadable).setup().get().isFinishing());
        assertEquals(app.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
    }
}
