package unnamed;

import android.app.Activity;
import android.content.Intent;

import co.lorderix.lorderix.activity.HomeFragment;

import com.lorderix.lorderix.R;

// Home "upload" button: shows the pressed look briefly, then opens the gallery picker.
public class UploadImageTask extends Thread {
    public HomeFragment fragment;

    public UploadImageTask(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment.getActivity() != null) {
                    open();
                }
            }
        });
    }

    // Runs on the UI thread once the pressed look has been shown.
    public void open() {
        fragment.uploadImageView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.btn_main_cat));
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(R.string.select_picture)), HomeFragment.PICK_IMAGE);
    }
}
