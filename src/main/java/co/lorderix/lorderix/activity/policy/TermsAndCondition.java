/*
 * Fragment that inflates the terms-and-conditions layout without a parent and returns it, also
 * keeping it in rootView.
 */
package co.lorderix.lorderix.activity.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorderix.lorderix.R;

public class TermsAndCondition extends Fragment {
    public View rootView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_terms_and_condition, null, false);
        return rootView;
    }
}
