/*
 * Shows a list of result entries, one row per ResultDataModel, each displaying only that entry's
 * label.
 */
package co.lorderix.lorderix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.lorderix.lorderix.database.model.ResultDataModel;

import com.lorderix.lorderix.R;

import java.util.List;

public class ResultAdapter extends BaseAdapter {

    public List<ResultDataModel> results;
    public Context context;

    public ResultAdapter(Context context, List<ResultDataModel> results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated from result_item without a parent and reused when the list passes
            // them back.
            convertView = View.inflate(context, R.layout.result_item, null);

        }
        // A fresh holder is built on every call, so the tv_name lookup runs even for recycled
        // rows; the holder is not stored in the view's tag.
        ResultViewHolder viewHolder = new ResultViewHolder(convertView);
        viewHolder.nameLabel.setText(results.get(position).getLabel());

        return convertView;
    }

    class ResultViewHolder {
        public TextView nameLabel;

        public ResultViewHolder(View view) {
            nameLabel = view.findViewById(R.id.tv_name);
        }
    }



}
