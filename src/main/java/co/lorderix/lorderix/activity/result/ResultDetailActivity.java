/*
 * Shows one result's label and description, taken from the parcelable "Result" extra that the
 * launching intent must carry. onCreate inflates the layout, looks up the views, wires the back
 * link and then fills in the text. findViews must run before the other two steps, because they use
 * the views it sets.
 */
package co.lorderix.lorderix.activity.result;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import co.lorderix.lorderix.activity.BaseActivity;
import co.lorderix.lorderix.database.model.ResultDataModel;

import com.lorderix.lorderix.R;

public class ResultDetailActivity extends BaseActivity {

    public TextView labelView;
    public TextView descriptionView;
    public TextView backButton;


    private void setClickListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * A missing extra or a null description throws here. Newlines are turned into <br /> because
     * HTML parsing treats a plain newline as a space. Example: "A\nB" shows on two lines.
     */
    private void showResult() {
        ResultDataModel resultDataModel = getIntent().getParcelableExtra("Result");
        labelView.setText(resultDataModel.getLabel());
        String description = resultDataModel.getDescritpion();
        description = description.replace("\n", "<br />");


        // The fromHtml overload that takes a mode flag exists only from API 24 (N); older devices
        // use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            descriptionView.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT));
        } else {
            descriptionView.setText(Html.fromHtml(description));
        }

    }

    private void findViews() {
        labelView = findViewById(R.id.tvLabel);
        descriptionView = findViewById(R.id.tvDescription);
        backButton = findViewById(R.id.tvBack);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_detail);
        findViews();
        setClickListeners();
        showResult();
    }
}
