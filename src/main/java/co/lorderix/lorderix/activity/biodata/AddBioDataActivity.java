/*
 * Collects a user's gender, age, country and ethnicity, checks them, saves each through
 * CommonFunction and then opens the next screen. Gender comes from two image toggles tracked in
 * the gender field, and age is typed. Country and ethnicity are picked in CountrySearchActivity
 * and EthnityActivity, which return their choice to onActivityResult under request codes 1 and 2.
 * The Next button checks the fields in a fixed order. It then opens HomePoliciesActivity or
 * LeftMenuActivity, chosen by the stored language-changed flag, which LanguageChangeActivity sets
 * to "1" before reopening this screen.
 */
package co.lorderix.lorderix.activity.biodata;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import co.lorderix.lorderix.activity.BaseActivity;
import co.lorderix.lorderix.activity.LeftMenuActivity;
import co.lorderix.lorderix.activity.policy.HomePoliciesActivity;
import co.lorderix.lorderix.utility.CommonFunction;

import com.lorderix.lorderix.R;

public class AddBioDataActivity extends BaseActivity {
    public LinearLayout countryLayout, ethnicityLayout;
    public ImageView imgFemale, imgMale;
    public Button nextButton;
    public EditText ageInput;
    public TextView tvCountry, tvEthnicity, tvMale, tvFemale;
    // -1 = not selected, 0 = female, 1 = male
    public int gender = -1;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biodata);
        // Views must be bound before setListeners runs, because every listener is attached to a
        // field that bindViews sets.
        bindViews();
        setListeners();

    }

    /**
     * This function is used to bind all the views.
     */
    private void bindViews() {
        imgFemale = findViewById(R.id.imgFemale);
        imgMale = findViewById(R.id.imgMale);
        ageInput = findViewById(R.id.edtAge);
        tvCountry = findViewById(R.id.tvCountry);
        tvEthnicity = findViewById(R.id.tvEthinity);
        nextButton = findViewById(R.id.btnnext);
        tvMale = findViewById(R.id.tvMale);
        tvFemale = findViewById(R.id.tvFemale);
        countryLayout = findViewById(R.id.ll_country);
        ethnicityLayout = findViewById(R.id.ll_ethnicity);
    }

    /**
     * This function is used for llinking all fields with listener.
     */
    private void setListeners() {

        imgFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Redraws only when the choice changes from male or from no choice. A second tap
                // on female skips the redraw but still sets gender to 0.
                if (gender == 1 || gender == -1) {
                    imgMale.setImageDrawable(getDrawable(R.drawable.btn_male_unselected));
                    imgFemale.setImageDrawable(getDrawable(R.drawable.btn_female_selected));
                    tvMale.setTextColor(ContextCompat.getColor(AddBioDataActivity.this, R.color.light_color));
                    tvFemale.setTextColor(ContextCompat.getColor(AddBioDataActivity.this, R.color.dark_color));
                }
                gender = 0;
            }
        });

        imgMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Mirrors the female toggle: it redraws only when coming from female or no choice,
                // and always sets gender to 1.
                if (gender == 0 || gender == -1) {
                    imgMale.setImageDrawable(getDrawable(R.drawable.btn_male_selected));
                    imgFemale.setImageDrawable(getDrawable(R.drawable.btn_female_unselected));
                    tvMale.setTextColor(ContextCompat.getColor(AddBioDataActivity.this, R.color.dark_color));
                    tvFemale.setTextColor(ContextCompat.getColor(AddBioDataActivity.this, R.color.light_color));

                }
                gender = 1;
            }
        });

        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent countryIntent = new Intent(AddBioDataActivity.this, CountrySearchActivity.class);
                // Request code 1 tells onActivityResult to put the returned name into tvCountry.
                // The tvCountry text itself opens the same picker with the same code, so the row
                // and its label both work.
                startActivityForResult(countryIntent, 1);
            }
        });

        ethnicityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent ethnityIntent = new Intent(AddBioDataActivity.this, EthnityActivity.class);
                // Request code 2 sends the returned name to tvEthnicity. The tvEthnicity label
                // below uses the same code.
                startActivityForResult(ethnityIntent, 2);
            }
        });

        tvCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent countryIntent = new Intent(AddBioDataActivity.this, CountrySearchActivity.class);
                startActivityForResult(countryIntent, 1);
            }
        });

        tvEthnicity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent ethnityIntent = new Intent(AddBioDataActivity.this, EthnityActivity.class);
                startActivityForResult(ethnityIntent, 2);
            }
        });

        try {
            findViewById(R.id.ll_age).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Tapping anywhere on the age row focuses the age field and asks the soft
                    // keyboard to open, so the whole row works as the field's touch target.
                    ageInput.setFocusable(true);
                    ageInput.setFocusableInTouchMode(true);
                    ageInput.requestFocus();
                    final InputMethodManager imm = (InputMethodManager) getSystemService(AddBioDataActivity.this.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(ageInput, InputMethodManager.SHOW_FORCED);
                    }
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final String age = ageInput.getText().toString();
                // genderVal becomes the female string whenever gender is not 1, including -1. That
                // case is never stored, because the first check below rejects it.
                final String genderVal;
                if (gender == 1) {
                    genderVal = getResources().getString(R.string.male);
                } else {
                    genderVal = getResources().getString(R.string.female);
                }
                final String country = tvCountry.getText().toString();
                final String ethinity = tvEthnicity.getText().toString();

                // Checks run in a fixed order and stop at the first failure. A missing gender has
                // its own message, while an empty age, country or ethnicity all show one shared
                // message, and every snackbar is anchored on ageInput.
                if (gender == -1) {
                    CommonFunction.showSnackBar(ageInput, getResources().getString(R.string.PlsSelecGender), Color.RED, Color.WHITE, AddBioDataActivity.this);

                } else if (age.equals("")) {
                    CommonFunction.showSnackBar(ageInput, getResources().getString(R.string.PlsSelecAllQuestion), Color.RED, Color.WHITE, AddBioDataActivity.this);

                } else if (country.equals("")) {
                    CommonFunction.showSnackBar(ageInput, getResources().getString(R.string.PlsSelecAllQuestion), Color.RED, Color.WHITE, AddBioDataActivity.this);

                } else if (ethinity.equals("")) {
                    CommonFunction.showSnackBar(ageInput, getResources().getString(R.string.PlsSelecAllQuestion), Color.RED, Color.WHITE, AddBioDataActivity.this);

                } else {

                    try {
                        // Parsing happens only once every field is filled. Text that is not a
                        // plain int, such as " 25", "abc" or a value past Integer.MAX_VALUE,
                        // throws here and goes to the catch below.
                        final int ageInt = Integer.parseInt(age);

                        // The accepted range is 21 to 130 inclusive. For example, "20" shows the
                        // below-age dialog, "131" shows the above-age dialog, and "21" and "130"
                        // pass; a negative entry such as "-5" counts as below.
                        if (ageInt < 21) {
                            showAgeErrorsDialog(getResources().getString(R.string.ageBelowAlert),
                                    getResources().getString(R.string.acknoledge));

                        } else if (ageInt > 130) {
                            showAgeErrorsDialog(getResources().getString(R.string.ageAboveAlert),
                                    getResources().getString(R.string.let_me_change));
                        } else {
                            // The raw text is stored, not ageInt, so "025" is saved as "025" even
                            // though it was checked as 25.
                            CommonFunction.storeAgeGroup(AddBioDataActivity.this,
                                    ageInput.getText().toString());
                            CommonFunction.storeGender(AddBioDataActivity.this, genderVal);
                            CommonFunction.storeCountryName(AddBioDataActivity.this, country);
                            CommonFunction.storeSkinColor(AddBioDataActivity.this, ethinity);

                            // An empty language-changed flag means the normal first pass, which
                            // goes to HomePoliciesActivity. A non-empty flag, set by
                            // LanguageChangeActivity.relaunch, is cleared first and leads to
                            // LeftMenuActivity, so that route is taken once per language change.
                            if (CommonFunction.getLanguageChanged(AddBioDataActivity.this).equals("")) {
                                final Intent menuscreen = new Intent(AddBioDataActivity.this,
                                        HomePoliciesActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP together with finish() takes this form
                                // off the back stack, so Back on the next screen does not return
                                // here.
                                menuscreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(menuscreen);
                                finish();
                            } else {
                                CommonFunction.storeLanguageChanged(AddBioDataActivity.this, "");
                                final Intent menuscreen = new Intent(AddBioDataActivity.this, LeftMenuActivity.class);
                                menuscreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(menuscreen);
                                finish();
                            }
                        }

                    } catch (NumberFormatException exception) {
                        exception.printStackTrace();
                        // An age that cannot be parsed reuses the above-age message and button
                        // text.
                        showAgeErrorsDialog(getResources().getString(R.string.ageAboveAlert), getResources().getString(R.string.let_me_change));
                    }
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the country picker and code 2 the ethnicity picker, matching the codes used in
        // setListeners, and each reads its own extra key.
        if (requestCode == 1) {
            try {
                // A null data Intent, as when the picker is left without a choice, throws
                // NullPointerException here. The exception is caught and the shown text stays as
                // it was.
                final String countryName = data.getStringExtra("countryName");
                tvCountry.setText(countryName);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        } else if (requestCode == 2) {
            try {
                final String ethinityName = data.getStringExtra("ethnityName");
                tvEthnicity.setText(ethinityName);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows the age_alert layout in a dialog with the given message and button text. Its button
     * only dismisses the dialog, so the user stays on the form to edit the age.
     */
    public void showAgeErrorsDialog(final String message, final String okthanks) {
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        final View mView = getLayoutInflater().inflate(R.layout.age_alert, null);

        mBuilder.setView(mView);

        final TextView displayMessage = mView.findViewById(R.id.tvMessage);
        displayMessage.setText(message);

        final TextView thanks = mView.findViewById(R.id.tvOkThanks);
        thanks.setText(okthanks);

        final AlertDialog alertDialog = mBuilder.create();
        // The dialog is created before the button listener is set, because the listener needs the
        // alertDialog reference to dismiss it.
        alertDialog.show();

        mView.findViewById(R.id.tvOkThanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                alertDialog.dismiss();

            }
        });

    }
}
