/*
 * Fragment that inflates the medical disclaimer layout. In bindViews it looks up the disclaimer
 * text and the agree button and sets the light app font on the text.
 */
package co.lorderix.lorderix.activity.policy;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.lorderix.lorderix.utility.Constant;

import com.lorderix.lorderix.R;

public class MedicalDisclaimer extends Fragment {
    public View rootView;
    public TextView disclaimerText;
    public Button agreeButton;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent and attachToRoot false, so the view is returned unattached
        // and no parent layout params are applied to its root.
        rootView = inflater.inflate(R.layout.fragment_medical_disclaimer, null, false);
        bindViews();

        return rootView;
    }

    private void bindViews() {
        disclaimerText = rootView.findViewById(R.id.txt_medical_disclimer_des);
        agreeButton = rootView.findViewById(R.id.btn_agree);
        Typeface lightTypeface = Constant.set_font_light(getActivity());
        Typeface boldTypeface = Constant.set_font_bold(getActivity());
        disclaimerText.setTypeface(lightTypeface);

    }
}
