package unnamed;

import android.content.Intent;

import co.lorderix.lorderix.activity.HomeFragment;
import co.lorderix.lorderix.activity.result.ResultTabActivity;

import com.lorderix.lorderix.R;

// Home "results" button: shows the pressed look briefly, then opens the result tabs.
public class ResultImageTask extends UploadImageTask {

    public ResultImageTask(HomeFragment fragment) {
        super(fragment);
    }

    @Override
    public void open() {
        fragment.resultImageView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.btn_main_cookie));
        fragment.startActivity(new Intent(fragment.getActivity(), ResultTabActivity.class));
    }
}
