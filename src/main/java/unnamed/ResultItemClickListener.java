/*
 * Item click listener for the result list that takes the tapped ResultDataModel from the
 * activity's adapter and starts ResultDetailActivity with it under the "Result" extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import co.lorderix.lorderix.activity.result.ResultDetailActivity;
import co.lorderix.lorderix.activity.result.ResultListActivity;
import co.lorderix.lorderix.database.model.ResultDataModel;

// Opens the detail of the tapped result.
public class ResultItemClickListener implements AdapterView.OnItemClickListener {
    public ResultListActivity activity;

    public ResultItemClickListener(ResultListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, ResultDetailActivity.class);
        // The detail screen must read the model back under this same "Result" key.
        intent.putExtra("Result", (ResultDataModel) activity.resultAdapter.getItem(position));
        activity.startActivity(intent);
    }
}
