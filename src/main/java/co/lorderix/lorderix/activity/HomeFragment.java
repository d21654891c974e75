/*
 * Builds the home screen inside the drawer activity: three image buttons start the capture, upload
 * and result flows, a hamburger icon toggles the host drawer, and a two-step rate-us dialog may
 * open when the view is created. onCreateView runs initViews first, because setupClickListeners
 * and checkRateUsPrompt read the view fields and databaseHelper that it sets. The rate-us state
 * lives in CommonFunction storage as a don't-show flag and a remind-later timestamp. The timestamp
 * is written in the same date pattern that checkRateUsPrompt parses back. Gallery picks come back
 * through onActivityResult and are forwarded to the zoom-and-crop screen.
 */
package co.lorderix.lorderix.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import co.lorderix.lorderix.activity.imageDraw.ResultHolder;
import co.lorderix.lorderix.activity.imageEnlarge.ZoomCropImageActivity;
import co.lorderix.lorderix.activity.imagecapture.CameraActivity;
import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.LanguageHelper;

import com.lorderix.lorderix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.ResultImageTask;
import unnamed.RateUsCancelListener;
import unnamed.LovedItCancelListener;
import unnamed.UploadImageTask;

public class HomeFragment extends Fragment{
    public View rootView;
    public ImageView captureImageView,uploadImageView,resultImageView;
    public DatabaseHelper databaseHelper;
    /**
     * Request code that onActivityResult matches to recognise a returned gallery pick.
     */
    public static final int PICK_IMAGE = 125;
    public static final int REQUEST_CODE_CROP_PICTURE = 126;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the returned view becomes the fragment's root, and every
        // later findViewById in this class searches it.
        rootView = inflater.inflate(R.layout.home_layout, null, false);
        initViews();
        setupClickListeners();
        checkRateUsPrompt();
        return rootView;
    }
    /**
     * Opens the first rate-us dialog only when at least three completed images exist and no
     * don't-show value has been stored. With no remind-later time it prompts at once; otherwise it
     * waits until at least three whole days have passed since that time. A stored time that fails
     * to parse is printed and no dialog opens.
     */
    private void checkRateUsPrompt() {
        if (databaseHelper.getCompletedImageData().size()>=3
                && CommonFunction.getDontShowRateUsAgain(getActivity()).equals("")){
            String savedRemindLaterDateTime = CommonFunction.getRateUsRemindMeLaterDateandtime(getActivity());
            if (savedRemindLaterDateTime.equals("")){
                showLikedItPrompt();
            }else {
                try {
                    // The pattern and English locale must match what setRemindLateToRateUs writes,
                    // or parse throws and this branch skips the prompt.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy hh:mm aa", Locale.ENGLISH);
                    Date savedDate = sdf.parse(savedRemindLaterDateTime);
                    Calendar calendar = Calendar.getInstance();
                    Date currentDate = new Date(calendar.getTimeInMillis());

                    long diff = currentDate.getTime() - savedDate.getTime();
                    // Integer division by 86,400,000 ms truncates. A gap of 2 days 23 hours gives
                    // 2 and no prompt, while exactly 72 hours gives 3 and the prompt opens. A
                    // remind-later time in the future gives a negative value and also no prompt.
                    int dayDifference = (int) (diff/(24*3600*1000));
                    if (dayDifference>=3){
                        showLikedItPrompt();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setupClickListeners() {
        captureImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Disposes ResultHolder before the camera opens, the same step the gallery path
                // takes in onActivityResult.
                ResultHolder.dispose();
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.imgHamburgerIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires the host activity to be LeftMenuActivity; any other host makes this
                // cast throw. openDrawer toggles, so a second tap closes the drawer.
                LeftMenuActivity leftMenuActivity = (LeftMenuActivity) getActivity();
                leftMenuActivity.openDrawer();
            }
        });
        uploadImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Swaps to the pressed artwork before the task starts; initViews restores the
                // normal artwork whenever the view is recreated.
                uploadImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_main_cat_down));
                new UploadImageTask(HomeFragment.this).start();
            }
        });
        resultImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                resultImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_main_cookie_down));
                new ResultImageTask(HomeFragment.this).start();
            }
        });
    }

    /**
     * Assigns the view fields and database helper that later steps read, then picks the capture
     * button artwork for the stored language code. A code not listed here leaves whatever image
     * the layout defines.
     */
    private void initViews() {
        captureImageView = rootView.findViewById(R.id.imgCaptureImage);
        uploadImageView = rootView.findViewById(R.id.imgUpload);
        resultImageView = rootView.findViewById(R.id.imgResult);
        uploadImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_main_cat));
        resultImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_main_cookie));
        databaseHelper = new DatabaseHelper(getActivity());
        switch (LanguageHelper.getLanguage(getActivity())){
            case "en": captureImageView.setImageDrawable(getResources().getDrawable(R.drawable.mainbutton_en)); break;
            case "zh-rTW": captureImageView.setImageDrawable(getResources().getDrawable(R.drawable.mainbutton_zht)); break;
            case "zh": captureImageView.setImageDrawable(getResources().getDrawable(R.drawable.mainbutton_zhs)); break;
            case "es": captureImageView.setImageDrawable(getResources().getDrawable(R.drawable.mainbutton_es)); break;
            case "vi": captureImageView.setImageDrawable(getResources().getDrawable(R.drawable.mainbutton_vi)); break;
            case "fr": captureImageView.setImageDrawable(getResources().getDrawable(R.drawable.mainbutton_fr)); break;
            case "id": captureImageView.setImageDrawable(getResources().getDrawable(R.drawable.mainbutton_id)); break;
            case "ja": captureImageView.setImageDrawable(getResources().getDrawable(R.drawable.mainbutton_ja)); break;
            case "pt": captureImageView.setImageDrawable(getResources().getDrawable(R.drawable.mainbutton_pt)); break;
            case "bn": captureImageView.setImageDrawable(getResources().getDrawable(R.drawable.mainbutton_bn)); break;
            case "hi": captureImageView.setImageDrawable(getResources().getDrawable(R.drawable.mainbutton_hi)); break;
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Only gallery picks that returned an intent are handled; the selected URI is passed to
        // ZoomCropImageActivity under the INTENT_EXTRA_URI key.
        if (requestCode == PICK_IMAGE && imageReturnedIntent != null) {
            ResultHolder.dispose();
            Uri imgUri = imageReturnedIntent.getData();
            Intent intent = new Intent(getActivity(), ZoomCropImageActivity.class);
            intent.putExtra("INTENT_EXTRA_URI", imgUri);
            startActivity(intent);
        }
    }

    /**
     * Rate us popup
     */
    public void setRemindLateToRateUs(){
        // Stores the current time in the pattern that checkRateUsPrompt parses, so the next prompt
        // waits at least three days from this moment.
        String currentdate = CommonFunction.getDateFromMiliseconds(java.util.Calendar.getInstance().getTimeInMillis(), "dd MMMM yyyy hh:mm aa");

        CommonFunction.storeRateUsRemindMeLaterDateandtime(getActivity(),String.valueOf(currentdate));
    }

    /**
     * First dialog. Cancel stores the don't-show flag, so checkRateUsPrompt stops prompting. Loved
     * It leads on to the second dialog. A back press or an outside tap goes to
     * RateUsCancelListener with this fragment instead.
     */
    public void showLikedItPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate( R.layout.like_lorderix_alert, null);
        builder.setView(dialogView);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        TextView tvCancel = dialogView.findViewById(R.id.tvCancel);
        TextView tvLovedIt = dialogView.findViewById(R.id.tvLovedIt);

        // The dialog is shown before the listeners are attached; each listener captures this final
        // reference to dismiss it.
        final AlertDialog dialog = builder.create();
        dialog.show();
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                CommonFunction.storeDontShowRateUsAgain(getActivity());
            }
        });
        tvLovedIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showLovedItPrompt();
            }
        });
        dialog.setOnCancelListener(new RateUsCancelListener(this));

    }

    /**
     * Second dialog with three exits. Rating and No Thanks both store the don't-show flag. Remind
     * Me Later stores the current time, so the prompt returns after three days. Cancelling hands
     * over to LovedItCancelListener.
     */
    public void showLovedItPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate( R.layout.loved_lorderix_alert, null);
        builder.setView(dialogView);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        TextView tvRateLorderix = dialogView.findViewById(R.id.tvRateLorderix);
        TextView tvRemindMeLater = dialogView.findViewById(R.id.tvRemindMeLater);
        TextView tvDontshowAgain = dialogView.findViewById(R.id.tvNoThanks);

        final AlertDialog dialog = builder.create();
        dialog.show();
        tvRateLorderix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                CommonFunction.storeDontShowRateUsAgain(getActivity());
                // Tries the store app's market URI first. If no activity handles it, the catch
                // opens the same details page over the web. The flags keep the store out of this
                // task's history and open it as a separate document.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
            }
        });
        tvRemindMeLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRemindLateToRateUs();
                dialog.dismiss();
            }
        });
        tvDontshowAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonFunction.storeDontShowRateUsAgain(getActivity());
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new LovedItCancelListener(this));

    }
}
