/*
 * Backs a list of answer choices for one question. Each row shows the choice text and a highlight
 * for the one selected position, and for questions of type "checkbox" a tick icon per choice.
 * Single selection lives in selectedPosition; ticks live in myChecked, which the constructor fills
 * only in checkbox mode and which setCheckedItems, toggleChecked and getCheckedItems read and
 * write. Every state change calls notifyDataSetChanged, so the list rebinds its rows through
 * getView.
 */
package co.lorderix.lorderix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.lorderix.lorderix.database.model.QuestionChoiceData;
import co.lorderix.lorderix.database.model.QuestionsData;

import com.lorderix.lorderix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionRadioButtonAdapter extends BaseAdapter {

    public Context context;
    public List<QuestionChoiceData> choices;
    /**
     * Position strings from the caller, parsed as integers only by isPositionPresent; they never
     * feed myChecked.
     */
    public ArrayList<String> selectedPositions;
    public LayoutInflater inflater;
    public int selectedPosition; // Selected Option Position
    public QuestionsData question;
    /**
     * Becomes true only when the question type equals "checkbox"; it gates the tick icon in
     * getView.
     */
    public boolean multiSelect = false;

    /**
     * Maps choice position to ticked state; it stays empty unless multiSelect, so getCheckedItems
     * then returns an empty list.
     */
    public HashMap<Integer, Boolean> myChecked = new HashMap<Integer, Boolean>();

    public String type;

    public QuestionRadioButtonAdapter(Context context, List<QuestionChoiceData> choices, int selectedAnswer, ArrayList<String> selectedPositions, QuestionsData q) {
        this.context = context;
        this.choices = choices;
        this.selectedPosition = selectedAnswer;
        this.selectedPositions = selectedPositions;
        this.inflater = LayoutInflater.from(context);
        // The question's type must be non-null, since equals is called on it.
        this.type = q.getType();
        if (type.equals("checkbox")) {
            multiSelect = true;
            for (int i = 0; i < choices.size(); i++) {
                // initialize every choice as unchecked
                myChecked.put(i, false);
            }
        }
    }


    public List<QuestionChoiceData> getCheckedItems() {
        List<QuestionChoiceData> checkedItems = new ArrayList<>();
        // Walks keys 0 to size-1, which lines up with the positions the constructor inserted.
        for (int i = 0; i < myChecked.size(); i++) {
            if (myChecked.get(i)) {
                checkedItems.add(choices.get(i));
            }
        }
        return checkedItems;
    }

    @Override
    public int getCount() {
        return choices.size();
    }

    @Override
    public Object getItem(int i) {
        return choices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ChoiceViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_radio_choice, parent, false);
            holder = new ChoiceViewHolder();
            holder.label = convertView.findViewById(R.id.tvChoice);
            holder.selector = convertView.findViewById(R.id.viewSelector);
            holder.checkIcon = convertView.findViewById(R.id.imgSelected);
            convertView.setTag(holder);
        } else {
            holder = (ChoiceViewHolder) convertView.getTag();
        }

        QuestionChoiceData choice = (QuestionChoiceData) getItem(i);
        holder.label.setText(choice.getValue());

        // Only one row is highlighted: with selectedPosition 2, row 2 gets the accent background
        // and visible selector while every other row is reset to white, which also clears colours
        // left on recycled rows; a position outside the list highlights none.
        if(selectedPosition==i){
            holder.selector.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(ContextCompat.getColor(context,R.color.colorAccent));
        }else{
            holder.selector.setVisibility(View.GONE);
            convertView.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
        }

        if (multiSelect){
        Boolean val = myChecked.get(i);
        if (val!=null) {
            if (val) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
        }
    }

    return convertView;
}

public void setSelectedOption(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
        }

public void setCheckedItems(ArrayList<String> checkedPositions) {
        // Resetting every key first means a position left out of checkedPositions ends unticked;
        // for ["0","2"] over three choices the map ends {0=true, 1=false, 2=true}.
        for (Integer key : myChecked.keySet()) myChecked.put(key, false); // unticked choices show unticked
        for (int i = 0; i < checkedPositions.size(); i++) {
        // Integer.valueOf throws NumberFormatException on a non-numeric string.
        myChecked.put(Integer.valueOf(checkedPositions.get(i)),true);
        }
        notifyDataSetChanged();
        }



    /**
     * Parses each string in selectedPositions in turn and stops at the first match; it does not
     * consult myChecked.
     */
    public boolean isPositionPresent(int i) {
        for (int j = 0; j < selectedPositions.size(); j++) {

            if (i == Integer.parseInt(selectedPositions.get(j))) {
                return true;
            }

        }
        return false;
    }

    public void toggleChecked(int i) {
        if (myChecked.get(i)) {
            myChecked.put(i, false);
        } else {
            myChecked.put(i, true);
        }
        notifyDataSetChanged();
    }



    /**
     * Kept in the row's tag so recycled rows skip the findViewById lookups.
     */
    class ChoiceViewHolder {

        public TextView label;
        public View selector;
        public ImageView checkIcon;

    }
}
