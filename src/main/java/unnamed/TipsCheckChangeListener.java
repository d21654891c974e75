/*
 * Checkbox listener on the biodata update screen that writes each new checked state through
 * CommonFunction.setShowTipsFlag, so every toggle is stored immediately.
 */
package unnamed;

import android.widget.CompoundButton;

import co.lorderix.lorderix.activity.biodata.UpdateBiodataActivity;
import co.lorderix.lorderix.utility.CommonFunction;

// Saves the "show tips" setting.
public class TipsCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public UpdateBiodataActivity activity;

    public TipsCheckChangeListener(UpdateBiodataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CommonFunction.setShowTipsFlag(activity, isChecked);
    }
}
