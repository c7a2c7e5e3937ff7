/*
 * Backs a day spinner with a fixed list of ScheduleDay. The closed view and the drop-down view
 * share dayView, each using the platform's own spinner layout. The selected position is kept here,
 * apart from the spinner's own state, and changes only through setSelectedPosition.
 */
package com.bridania.master.lineup.whenwhere;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.model.ScheduleDay;

import java.util.List;

/**
 * The schedule days, by title, for a day spinner (rows take the spinner's theme); keeps which day
 * is selected (the first at start).
 */
public class DaysAdapter extends BaseAdapter {

    private final List<ScheduleDay> days;
    private int selectedPosition;

    public DaysAdapter(List<ScheduleDay> days) {
        this.days = days;
    }

    public ScheduleDay getSelectedDay() {
        // selectedPosition starts at 0, so this throws on an empty day list.
        return days.get(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * @return whether the selection changed
     */
    public boolean setSelectedPosition(int position) {
        // The position is stored without a range check. Setting 2 when 2 is already selected
        // returns false; setting 3 then returns true.
        boolean changed = position != selectedPosition;
        selectedPosition = position;
        return changed;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public ScheduleDay getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return dayView(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return dayView(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View dayView(int layout, int position, View convertView, ViewGroup parent) {
        // A recycled view is only given new text; both layouts used here have a TextView as their
        // root.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        view.setText(getItem(position).getTitle());
        return view;
    }
}
