/*
 * Full-screen camera screen built on the otaliastudios CameraView. onCreate lays out the views,
 * wires the capture, flash and back buttons through onClick, and may show a tutorial video dialog.
 * The camera is started, stopped and destroyed in onResume, onPause and onDestroy, and it is also
 * started after a permission result in which every grant succeeded. sendImageToPreview takes
 * captured image bytes, stores them in ResultHolder and opens ZoomCropImageActivity. The flash
 * state lives in the static FLASH_ON, which every instance in the process shares.
 */
package co.lorderix.lorderix.activity.imagecapture;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import co.lorderix.lorderix.activity.BaseActivity;
import co.lorderix.lorderix.activity.imageDraw.ResultHolder;
import co.lorderix.lorderix.activity.imageEnlarge.ZoomCropImageActivity;
import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.Constant;
import co.lorderix.lorderix.utility.LanguageHelper;
import co.lorderix.lorderix.utility.SubtitleView;

import com.lorderix.lorderix.R;
import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Flash;

import unnamed.CameraEventListener;
import unnamed.VideoPreparedListener;

/**
 * The activity is its own click listener, and onClick dispatches by view id to the three buttons
 * registered in initViews.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = "CameraActivity";
    /**
     * capturePhoto and toggleCamera both read this guard and return at once while it is true, so a
     * repeat tap during a capture does nothing.
     */
    public boolean mCapturingPicture;
    public boolean mCapturingVideo;
    public CameraView cameraView;
    public Typeface lightTypeface, boldTypeface;
    /**
     * Raw resource for the tutorial narration, picked from the app language in showTipsDialog; a
     * language without a case keeps the step1_en default.
     */
    public int tutorialRawRes = R.raw.step1_en;
    /**
     * Being static, the value outlives this activity and is shared by every instance in the
     * process. It starts true, so the first flash tap in a fresh process sets Flash.OFF and shows
     * the off icon.
     */
    public static boolean FLASH_ON = true;
    public ImageView flashButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set before setContentView, so it covers every view in the layout.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_camera1);
        CommonFunction.setStatusBar(this);
        // initViews must run first because showTipsDialog reads lightTypeface, which initViews
        // assigns.
        initViews();
        showTipsDialog();
    }

    private void initViews() {
        lightTypeface = Constant.set_font_light(this);
        boldTypeface = Constant.set_font_bold(this);
        CameraLogger.setLogLevel(CameraLogger.LEVEL_VERBOSE);
        cameraView = findViewById(R.id.camera);
        // Camera callbacks go to CameraEventListener, which is built with a reference to this
        // activity; verbose library logging is switched on just before.
        cameraView.addCameraListener(new CameraEventListener(this));
        findViewById(R.id.imgCapture).setOnClickListener(this);
        flashButton = findViewById(R.id.imgFlash);
        flashButton.setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
    }


    private void showTipsDialog() {
        // The whole dialog is built only while the stored show-tips flag is set. Ticking the
        // checkbox and then tapping to dismiss clears that flag, so later visits skip this block.
        if(CommonFunction.getShowTipsFlag(this))
        {
            final AlertDialog.Builder dialog;

            // The translucent full-screen theme, together with the transparent window background
            // set below, lets the tutorial sit over the camera preview.
            dialog = new AlertDialog.Builder(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            View dialogView = getLayoutInflater().inflate(R.layout.show_gif, null);
            final TextView dismissTextview = dialogView.findViewById(R.id.tvTapAnywhere1);
            final TextView tvDontShowAgain = dialogView.findViewById(R.id.tvDontShowAgain1);
            final LinearLayout settingLayout = dialogView.findViewById(R.id.llSetting1);
            final RelativeLayout mainLayout = dialogView.findViewById(R.id.rlRoot);
            final VideoView videoView = dialogView.findViewById(R.id.video_view);
            SubtitleView subtitleView = dialogView.findViewById(R.id.subs_box);
            subtitleView.setTypeface(lightTypeface);
            dismissTextview.setTypeface(lightTypeface);
            tvDontShowAgain.setTypeface(lightTypeface);

            final Uri videopath = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.step1_vid);
            videoView.setVideoURI(videopath);

            // Maps the app language code to a narration resource. For example, "zh-rTW" picks
            // step1_zht, while plain "zh" picks step1_zhs. Any unlisted code falls to default and
            // leaves tutorialRawRes unchanged.
            switch (LanguageHelper.getLanguage(CameraActivity.this))
            {

                case "en":
                    tutorialRawRes = R.raw.step1_en;
                    break;
                case "zh-rTW":
                    tutorialRawRes = R.raw.step1_zht;
                    break;

                case "zh":
                    tutorialRawRes = R.raw.step1_zhs;
                    break;

                case "es":
                    tutorialRawRes = R.raw.step1_es;
                    break;
                case "vi":
                    tutorialRawRes = R.raw.step1_vi;
                    break;
                case "id":
                    tutorialRawRes = R.raw.step1_id;
                    break;
                case "fr":
                    tutorialRawRes = R.raw.step1_fr;
                    break;
                case "ja":
                    tutorialRawRes = R.raw.step1_ja;
                    break;
                case "pt":
                    tutorialRawRes = R.raw.step1_pt;
                    break;
                case "hi":
                    tutorialRawRes = R.raw.step1_hi;
                    break;
                case "bn":
                    tutorialRawRes = R.raw.step1_bn;
                    break;
                default:
                    break;
            }
            final CheckBox chkDialogsetting = dialogView.findViewById(R.id.chkDialogSetting1);
            // The "don't show again" row is made visible only once the tutorial has been seen to
            // the end once; otherwise it keeps the visibility set in the layout.
            if(CommonFunction.getTipsSeenCompleteOnce(this)){
                settingLayout.setVisibility(View.VISIBLE);
            }
            // A tap anywhere on the row flips the checkbox, so the whole row acts as its toggle.
            settingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(chkDialogsetting.isChecked()){
                        chkDialogsetting.setChecked(false);
                    }else{
                        chkDialogsetting.setChecked(true);
                    }

                }
            });

            dialog.setView(dialogView);
            final Dialog d = dialog.create();
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawableResource(R.color.transparent);
            // The back key can cancel the dialog. That path skips the root-view click handler
            // below, so a ticked checkbox is not saved.
            d.setCancelable(true);
            d.show();
            // Playback starts right after the dialog is shown, and the prepared listener receives
            // both the video view and the subtitle view.
            videoView.start();
            videoView.setOnPreparedListener(new VideoPreparedListener(CameraActivity.this,videoView,subtitleView));
            // Handles a tap on the dialog's root view. The isShowing check ignores taps after
            // dismissal, and the flag is cleared only if the box is ticked at that moment.
            dialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(d.isShowing()){
                        if(chkDialogsetting.isChecked()){
                            CommonFunction.setShowTipsFlag(CameraActivity.this, false);
                        }
                        d.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is started on each resume and stopped on each pause, so it runs only while
        // the activity is in front; destroy is called once, at teardown.
        cameraView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraView.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }

    private void capturePhoto() {

        Log.i(TAG, "CapturePhoto");
        // This early return keeps a second tap from calling capturePicture again while
        // mCapturingPicture is true.
        if (mCapturingPicture) {
            return;
        }
        showMessage("", false);
        cameraView.capturePicture();
    }


    private void showMessage(final String message, boolean important) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Start the camera only once every requested permission is granted
        boolean valid = true;
        // With an empty grantResults array the loop never runs, so valid stays true and the camera
        // is started if it is not already running.
        for (int grantResult : grantResults) {
            valid = valid && grantResult == PackageManager.PERMISSION_GRANTED;
        }
        if (valid && !cameraView.isStarted()) {
            cameraView.start();
        }
    }

    /**
     * Static entry that takes a CameraActivity and captured image bytes, and forwards them to that
     * instance's openImagePreview.
     */
    public static void sendImageToPreview(CameraActivity activity, byte[] capturedImage) {
        activity.openImagePreview(capturedImage);
    }

    private void openImagePreview(byte[] capturedImage){
        Log.i(TAG,"Before Image Set");
        // The image reaches ZoomCropImageActivity through the static ResultHolder rather than the
        // Intent, which carries no extras; dispose is called before the new bytes are stored.
        ResultHolder.dispose();
        ResultHolder.setFirstimage(capturedImage);
        Log.i(TAG,"Before Activity Start");
        startActivity(new Intent(CameraActivity.this, ZoomCropImageActivity.class));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.imgFlash:
                toggleFlash();
                break;
            case R.id.imgCapture:
                capturePhoto();
                break;
            case R.id.imgBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void toggleCamera() {
        if (mCapturingPicture) return;
        // toggleFacing returns the facing now in use, and the switch picks the message for it.
        switch (cameraView.toggleFacing()) {
            case BACK:
                showMessage("Switched to back camera!", false);
                break;

            case FRONT:
                showMessage("Switched to front camera!", false);
                break;
        }
    }

    private void toggleFlash() {
        // Flips between Flash.ON and Flash.OFF, changing the camera setting, the button icon and
        // FLASH_ON together so they stay in step.
        if(!FLASH_ON)
        {
            cameraView.setFlash(Flash.ON);
            flashButton.setImageDrawable(getDrawable(R.drawable.btn_camera_flashon));
            FLASH_ON = true;
        }
        else
        {
            cameraView.setFlash(Flash.OFF);
            flashButton.setImageDrawable(getDrawable(R.drawable.btn_camera_flashoff));
            FLASH_ON = false;
        }
    }
}
