/*
 * Lets the user edit their saved age, gender, country and ethnicity, along with the tips
 * preference and app language. onCreate inflates the layout, then initViews binds the views and
 * fills them from values stored through CommonFunction and LanguageHelper, and finally
 * setupClickListeners wires the handlers. Country and ethnicity come back from picker screens
 * through onActivityResult under request codes 1 and 2, while the gender choice lives in the
 * gender field and is flipped by the two images. The update button validates the input, stores
 * every value, opens LeftMenuActivity and finishes this screen. Language changes go either to
 * LanguageChangeActivity or through the popup, which saves a code and restarts the process through
 * relaunch.
 */
package co.lorderix.lorderix.activity.biodata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import co.lorderix.lorderix.activity.BaseActivity;
import co.lorderix.lorderix.activity.LeftMenuActivity;
import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.LanguageHelper;

import com.lorderix.lorderix.R;

import unnamed.TipsCheckChangeListener;

public class UpdateBiodataActivity extends BaseActivity {
    public ImageView femaleImage, maleImage;
    public EditText ageInput;
    public TextView countryText, ethnicityText, maleText, femaleText, almostThereText, messageText;
    public Button nextButton;
    // 1 = male selected, 0 = female selected
    public int gender = 0;
    public RelativeLayout tipsSettingLayout;
    public LinearLayout languageLayout;
    public CheckBox tipsCheckBox;
    public TextView dontShowAgainText, languageText;

    /**
     * Forwards to the private startLanguageChange so the language row and label listeners share
     * one entry point.
     */
    public static void openLanguageScreen(UpdateBiodataActivity activity) {
        activity.startLanguageChange();
    }

    /**
     * Must run after initViews, because every listener dereferences the bound view fields and a
     * null field would throw here.
     */
    private void setupClickListeners() {
        this.femaleImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The images and labels are only redrawn when the selection actually moves from
                // male to female, but gender is reset to 0 on every tap.
                if (UpdateBiodataActivity.this.gender == 1) {
                    UpdateBiodataActivity.this.maleImage.setImageDrawable(UpdateBiodataActivity.this.getDrawable(R.drawable.btn_male_unselected));
                    UpdateBiodataActivity.this.femaleImage.setImageDrawable(UpdateBiodataActivity.this.getDrawable(R.drawable.btn_female_selected));
                    UpdateBiodataActivity.this.maleText.setTextColor(ContextCompat.getColor(UpdateBiodataActivity.this, R.color.light_color));
                    UpdateBiodataActivity.this.femaleText.setTextColor(ContextCompat.getColor(UpdateBiodataActivity.this, R.color.dark_color));
                }

                UpdateBiodataActivity.this.gender = 0;
            }
        });
        this.maleImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This mirrors the female handler: visuals change only when switching from female,
                // and gender always ends as 1.
                if (UpdateBiodataActivity.this.gender == 0) {
                    UpdateBiodataActivity.this.maleImage.setImageDrawable(UpdateBiodataActivity.this.getDrawable(R.drawable.btn_male_selected));
                    UpdateBiodataActivity.this.femaleImage.setImageDrawable(UpdateBiodataActivity.this.getDrawable(R.drawable.btn_female_unselected));
                    UpdateBiodataActivity.this.maleText.setTextColor(ContextCompat.getColor(UpdateBiodataActivity.this, R.color.dark_color));
                    UpdateBiodataActivity.this.femaleText.setTextColor(ContextCompat.getColor(UpdateBiodataActivity.this, R.color.light_color));
                }

                UpdateBiodataActivity.this.gender = 1;
            }
        });
        // The country row and the country text both open the same picker under request code 1,
        // which onActivityResult uses to route the result into countryText.
        this.findViewById(R.id.ll_country).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(UpdateBiodataActivity.this, CountrySearchActivity.class);
                UpdateBiodataActivity.this.startActivityForResult(i, 1);
            }
        });
        // The ethnicity row and label both use request code 2, whose result onActivityResult
        // writes into ethnicityText.
        this.findViewById(R.id.ll_ethnicity).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(UpdateBiodataActivity.this, EthnityActivity.class);
                UpdateBiodataActivity.this.startActivityForResult(i, 2);
            }
        });
        this.findViewById(R.id.tvCountry).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(UpdateBiodataActivity.this, CountrySearchActivity.class);
                UpdateBiodataActivity.this.startActivityForResult(i, 1);
            }
        });
        this.findViewById(R.id.tvEthinity).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(UpdateBiodataActivity.this, EthnityActivity.class);
                UpdateBiodataActivity.this.startActivityForResult(i, 2);
            }
        });
        // Tapping anywhere on the age row makes the field focusable, focuses it and forces the
        // soft keyboard open. The keyboard call is skipped if the input method service is
        // unavailable.
        this.findViewById(R.id.ll_age).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UpdateBiodataActivity.this.ageInput.setFocusable(true);
                UpdateBiodataActivity.this.ageInput.setFocusableInTouchMode(true);
                UpdateBiodataActivity.this.ageInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) UpdateBiodataActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(UpdateBiodataActivity.this.ageInput, InputMethodManager.SHOW_FORCED);
                }

            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String age = UpdateBiodataActivity.this.ageInput.getText().toString();
                // This local gender shadows the field and holds the localized male or female
                // string, which is the value passed to storeGender and later compared against
                // R.string.male in initViews.
                String gender = UpdateBiodataActivity.this.gender == 1 ? UpdateBiodataActivity.this.getResources().getString(R.string.male) : UpdateBiodataActivity.this.getResources().getString(R.string.female);
                String country = UpdateBiodataActivity.this.countryText.getText().toString();
                String ethinity = UpdateBiodataActivity.this.ethnicityText.getText().toString();
                // Checks run in the order age, country, ethnicity, and the first empty one stops
                // the flow. All three show the same red snackbar anchored to the age field, so the
                // message does not say which answer is missing.
                if (age.equals("")) {
                    CommonFunction.showSnackBar(UpdateBiodataActivity.this.ageInput, UpdateBiodataActivity.this.getResources().getString(R.string.PlsSelecAllQuestion), Color.RED, Color.WHITE, UpdateBiodataActivity.this);
                } else if (country.equals("")) {
                    CommonFunction.showSnackBar(UpdateBiodataActivity.this.ageInput, UpdateBiodataActivity.this.getResources().getString(R.string.PlsSelecAllQuestion), Color.RED, Color.WHITE, UpdateBiodataActivity.this);
                } else if (ethinity.equals("")) {
                    CommonFunction.showSnackBar(UpdateBiodataActivity.this.ageInput, UpdateBiodataActivity.this.getResources().getString(R.string.PlsSelecAllQuestion), Color.RED, Color.WHITE, UpdateBiodataActivity.this);
                } else {
                    int ageInt;
                    // Text that is not a number, or a number too large for an int such as
                    // 99999999999, throws NumberFormatException. That case gets the same
                    // above-range dialog and change-it button as an age over 130.
                    try {
                        ageInt = Integer.parseInt(age);
                    } catch (NumberFormatException e) {
                        UpdateBiodataActivity.this.showAgeErrorsDialog(UpdateBiodataActivity.this.getResources().getString(R.string.ageAboveAlert), UpdateBiodataActivity.this.getResources().getString(R.string.let_me_change));
                        return;
                    }

                    // Accepted ages are 21 through 130 inclusive. For example, 20 gives the
                    // below-age alert with an acknowledge button, 131 gives the above-age alert,
                    // and 21 or 130 pass.
                    if (ageInt < 21) {
                        UpdateBiodataActivity.this.showAgeErrorsDialog(UpdateBiodataActivity.this.getResources().getString(R.string.ageBelowAlert), UpdateBiodataActivity.this.getResources().getString(R.string.acknoledge));
                    } else if (ageInt > 130) {
                        UpdateBiodataActivity.this.showAgeErrorsDialog(UpdateBiodataActivity.this.getResources().getString(R.string.ageAboveAlert), UpdateBiodataActivity.this.getResources().getString(R.string.let_me_change));
                    } else {
                        // The raw field text is stored rather than ageInt, so an entry like 021
                        // passes validation as 21 but is saved as 021.
                        CommonFunction.storeAgeGroup(UpdateBiodataActivity.this, UpdateBiodataActivity.this.ageInput.getText().toString());
                        CommonFunction.storeGender(UpdateBiodataActivity.this, gender);
                        CommonFunction.storeCountryName(UpdateBiodataActivity.this, country);
                        CommonFunction.storeSkinColor(UpdateBiodataActivity.this, ethinity);
                        // Persists the checkbox state as the show-tips flag, which initViews reads
                        // back on the next visit.
                        if (UpdateBiodataActivity.this.tipsCheckBox.isChecked()) {
                            CommonFunction.setShowTipsFlag(UpdateBiodataActivity.this, true);
                        } else {
                            CommonFunction.setShowTipsFlag(UpdateBiodataActivity.this, false);
                        }

                        // With CLEAR_TOP, if LeftMenuActivity is already in the back stack, the
                        // activities above it are removed. This screen is then finished so back
                        // navigation does not return to it.
                        Intent i = new Intent(UpdateBiodataActivity.this, LeftMenuActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        UpdateBiodataActivity.this.startActivity(i);
                        UpdateBiodataActivity.this.finish();
                    }
                }
            }
        });
        // Tapping the row toggles the checkbox. Because setChecked only fires the change listener
        // when the state changes, each tap also reaches the TipsCheckChangeListener registered
        // below.
        this.tipsSettingLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (UpdateBiodataActivity.this.tipsCheckBox.isChecked()) {
                    UpdateBiodataActivity.this.tipsCheckBox.setChecked(false);
                } else {
                    UpdateBiodataActivity.this.tipsCheckBox.setChecked(true);
                }

            }
        });
        this.tipsCheckBox.setOnCheckedChangeListener(new TipsCheckChangeListener(this));
        this.languageLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UpdateBiodataActivity.openLanguageScreen(UpdateBiodataActivity.this);
            }
        });
        this.languageText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UpdateBiodataActivity.openLanguageScreen(UpdateBiodataActivity.this);
            }
        });
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the activity_biodata
     * layout being inflated.
     */
    private void initViews() {
        this.femaleImage = this.findViewById(R.id.imgFemale);
        this.maleImage = this.findViewById(R.id.imgMale);
        this.ageInput = this.findViewById(R.id.edtAge);
        this.countryText = this.findViewById(R.id.tvCountry);
        this.ethnicityText = this.findViewById(R.id.tvEthinity);
        this.nextButton = this.findViewById(R.id.btnnext);
        this.maleText = this.findViewById(R.id.tvMale);
        this.femaleText = this.findViewById(R.id.tvFemale);
        this.almostThereText = this.findViewById(R.id.tvAlmostThere);
        this.messageText = this.findViewById(R.id.txt_message);
        // The tips row and the language row are made visible explicitly, so whatever visibility
        // the layout declares for them is overridden on this screen.
        this.tipsSettingLayout = this.findViewById(R.id.rlCheckTipsSetting);
        this.tipsSettingLayout.setVisibility(View.VISIBLE);
        this.languageLayout = this.findViewById(R.id.llSelectLanguage);
        this.languageText = this.findViewById(R.id.tvLanguage);
        this.languageLayout.setVisibility(View.VISIBLE);
        this.dontShowAgainText = this.findViewById(R.id.tvDontShowAgain);
        this.tipsCheckBox = this.findViewById(R.id.chkDialogSetting);
        // Pre-checks the box from the stored show-tips flag, so an untouched box saves the same
        // value back on update.
        if (CommonFunction.getShowTipsFlag(this)) {
            this.tipsCheckBox.setChecked(true);
        } else {
            this.tipsCheckBox.setChecked(false);
        }

        // Replaces the layout's heading, message and button texts with the update-profile strings.
        this.almostThereText.setText(this.getResources().getString(R.string.update_profile));
        this.messageText.setText(this.getResources().getString(R.string.update_profile_message));
        this.nextButton.setText(this.getResources().getString(R.string.update));
        String ageGroup = CommonFunction.getAgeGroup(this);
        String gender = CommonFunction.getGender(this);
        String country = CommonFunction.getCountryName(this);
        String skinColor = CommonFunction.getSkinColor(this);
        this.ageInput.setText(ageGroup);
        this.countryText.setText(country);
        this.ethnicityText.setText(skinColor);
        // The stored gender is compared with the male string of the current locale. Any other
        // value, including an empty one, selects female and sets gender to 0.
        if (gender.equals(this.getResources().getString(R.string.male))) {
            this.maleImage.setImageDrawable(this.getDrawable(R.drawable.btn_male_selected));
            this.femaleImage.setImageDrawable(this.getDrawable(R.drawable.btn_female_unselected));
            this.maleText.setTextColor(ContextCompat.getColor(this, R.color.dark_color));
            this.femaleText.setTextColor(ContextCompat.getColor(this, R.color.light_color));
            this.gender = 1;
        } else {
            this.maleImage.setImageDrawable(this.getDrawable(R.drawable.btn_male_unselected));
            this.femaleImage.setImageDrawable(this.getDrawable(R.drawable.btn_female_selected));
            this.maleText.setTextColor(ContextCompat.getColor(this, R.color.light_color));
            this.femaleText.setTextColor(ContextCompat.getColor(this, R.color.dark_color));
            this.gender = 0;
        }

        String selectedLanguage = LanguageHelper.getLanguage(this);

        // Maps the stored language code to its display name. A code with no case here leaves
        // languageText with whatever text the layout gave it.
        switch (selectedLanguage) {
            case "en":
                this.languageText.setText(this.getString(R.string.en));
                break;
            case "zh-rTW":
                this.languageText.setText(this.getString(R.string.zht));
                break;
            case "zh":
                this.languageText.setText(this.getString(R.string.zhs));
                break;
            case "es":
                this.languageText.setText(this.getString(R.string.es));
                break;
            case "vi":
                this.languageText.setText(this.getString(R.string.vi));
                break;
            case "fr":
                this.languageText.setText(this.getString(R.string.fr));
                break;
            case "id":
                this.languageText.setText(this.getString(R.string.id));
                break;
            case "ja":
                this.languageText.setText(this.getString(R.string.ja));
                break;
            case "pt":
                this.languageText.setText(this.getString(R.string.pt));
                break;
            case "hi":
                this.languageText.setText(this.getString(R.string.hi));
                break;
            case "bn":
                this.languageText.setText(this.getString(R.string.bn));
                break;
        }
    }

    /**
     * Opens the language screen as a normal activity without finishing this one, so returning
     * leaves this screen as it was.
     */
    private void startLanguageChange() {
        Intent i = new Intent(this, LanguageChangeActivity.class);
        this.startActivity(i);
    }

    /**
     * Builds a dialog with five language choices. Each one saves its code through LanguageHelper
     * and then calls relaunch, which ends the process, so the dialog is never dismissed
     * explicitly.
     */
    public void changeLanguagePopup() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = this.getLayoutInflater().inflate(R.layout.change_language_popup, null);
        mBuilder.setView(mView);
        TextView english = mView.findViewById(R.id.tvEnglish);
        TextView simplifiedChinese = mView.findViewById(R.id.tvSimplifiedChinese);
        TextView traditionalChinese = mView.findViewById(R.id.tvTraditionalChinese);
        TextView vietnamese = mView.findViewById(R.id.tvVietnamese);
        TextView spanish = mView.findViewById(R.id.tvSpanish);
        AlertDialog dialog = mBuilder.create();
        dialog.show();
        english.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The codes saved here match the case labels in initViews, so after the restart
                // the language label shows the chosen name.
                LanguageHelper.setLanguage(UpdateBiodataActivity.this, "en");
                UpdateBiodataActivity.this.relaunch(UpdateBiodataActivity.this);
            }
        });
        simplifiedChinese.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LanguageHelper.setLanguage(UpdateBiodataActivity.this, "zh");
                UpdateBiodataActivity.this.relaunch(UpdateBiodataActivity.this);
            }
        });
        traditionalChinese.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LanguageHelper.setLanguage(UpdateBiodataActivity.this, "zh-rTW");
                UpdateBiodataActivity.this.relaunch(UpdateBiodataActivity.this);
            }
        });
        vietnamese.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LanguageHelper.setLanguage(UpdateBiodataActivity.this, "vi");
                UpdateBiodataActivity.this.relaunch(UpdateBiodataActivity.this);
            }
        });
        spanish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LanguageHelper.setLanguage(UpdateBiodataActivity.this, "es");
                UpdateBiodataActivity.this.relaunch(UpdateBiodataActivity.this);
            }
        });
    }

    /**
     * Request code 1 fills the country text and 2 fills the ethnicity text, and any other code is
     * ignored. The extra is read whatever the resultCode is.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // When the picker returns without an intent, as when the user backs out, data is null.
            // The resulting NullPointerException is caught and logged, and the country text keeps
            // its previous value.
            try {
                String country = data.getStringExtra("countryName");
                this.countryText.setText(country);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2) {
            // Same null-intent handling as the country branch: a picker closed without an intent
            // leaves the ethnicity text unchanged.
            try {
                String ethnity = data.getStringExtra("ethnityName");
                this.ethnicityText.setText(ethnity);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Order matters here: inflate the layout, bind and prefill the views, then attach the
     * listeners that use those bound fields.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_biodata);
        this.initViews();
        this.setupClickListeners();
    }

    /**
     * Clears the whole task and starts a fresh UpdateBiodataActivity as the root of a new task,
     * then ends the process. The restarted screen therefore runs in a new process.
     */
    public void relaunch(Activity activity) {
        Intent i = new Intent(activity, UpdateBiodataActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
        // Runtime.exit does not return normally, so the process ends at this call.
        Runtime.getRuntime().exit(0);
        activity.finish();
    }

    /**
     * The message and button label are passed in, so one age_alert layout serves both the
     * below-age and above-age cases. Tapping the button only dismisses the dialog and leaves the
     * entered age in place for correction.
     */
    public void showAgeErrorsDialog(String alertMessage, String btName) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = this.getLayoutInflater().inflate(R.layout.age_alert, null);
        mBuilder.setView(mView);
        TextView ageMsg = mView.findViewById(R.id.tvMessage);
        ageMsg.setText(alertMessage);
        TextView button = mView.findViewById(R.id.tvOkThanks);
        button.setText(btName);
        // Declared final so the anonymous click listener below can capture it and dismiss this
        // dialog.
        final AlertDialog dialog = mBuilder.create();
        dialog.show();
        mView.findViewById(R.id.tvOkThanks).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
