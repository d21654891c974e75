/*
 * Lists country names and filters them with a case-insensitive substring match. filteredList, the
 * one shown, starts as the same list as originalList. CountryFilter always searches originalList,
 * builds a new list of matches and publishes it as filteredList, while an empty query publishes
 * originalList again. Rows reuse recycled views but look up their text view on every bind.
 */
package co.lorderix.lorderix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lorderix.lorderix.R;

import java.util.ArrayList;
import java.util.List;

public class CountryListAdapter extends BaseAdapter implements Filterable {
    public ArrayList<String> filteredList;
    public ArrayList<String> originalList;

    public Context context;
    public CountryFilter mFilter = new CountryFilter();

    public CountryListAdapter(Context context, ArrayList<String> myCountryList) {
        this.context = context;
        this.originalList = myCountryList;
        // Both fields refer to the caller's list until the first filter result replaces
        // filteredList.
        this.filteredList = myCountryList;
    }

    @Override
    public int getCount() {
        return this.filteredList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.filteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.layout_recycler_apdter, null);
        }

        // A new holder is built on every call instead of being kept in the view's tag, so
        // findViewById runs for each row bound.
        CountryListAdapter.CountryItemViewHolder holder = new CountryListAdapter.CountryItemViewHolder(convertView);
        holder.nameView.setText(filteredList.get(position));

        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new CountryFilter();
        }
        return mFilter;
    }

    class CountryItemViewHolder {
        public View itemView;
        public TextView nameView;

        public CountryItemViewHolder(View view) {
            nameView = view.findViewById(R.id.tv_name);
        }

    }

    private class CountryFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();

            // A null or empty query restores the full list.
            if (constraint == null || constraint.length() == 0) {
                oReturn.values = originalList;
                oReturn.count = originalList.size();

            } else {
                final List<String> list = new ArrayList<String>();
                for (final String name : originalList) {
                    // Both sides are upper-cased; for example, the query "ger" matches "Germany"
                    // and also "Algeria", since "ALGERIA" contains "GER".
                    if (name.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        list.add(name);
                    }
                }
                oReturn.values = list;
                oReturn.count = list.size();
            }
            return oReturn;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            filteredList = (ArrayList<String>) results.values;
            // With no matches the list is invalidated; otherwise observers are told the data
            // changed.
            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }
    }

}
