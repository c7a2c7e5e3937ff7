/*
 * Subclasses supply each position's texts and tick state. getView fills the closed spinner's
 * single line and getDropDownView fills each row of the open list, reusing convertView when
 * Android passes one. The listener is read when a box is clicked, so it may be set or changed
 * after the rows are built.
 */
package com.bridania.master.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bridania.master.R;

/**
 * Adapter of an action bar spinner whose drop-down rows carry a check box each: the closed
 * spinner shows getText, a row getDropDownText1 and, when not null, getDropDownText2. Ticking a
 * box tells the listener the row and its new state.
 */
public abstract class ActionBarCheckedSpinnerAdapter extends BaseAdapter {

    /**
     * Gets the row's position and the box's state after the click.
     */
    public interface OnItemCheckedListener {
        void onChecked(int position, boolean checked);
    }

    /**
     * May stay null; clicks are then ignored.
     */
    private OnItemCheckedListener onItemCheckedListener;

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        onItemCheckedListener = listener;
    }

    public abstract CharSequence getDropDownText1(int position);

    public abstract CharSequence getDropDownText2(int position);

    public abstract CharSequence getText(int position);

    /**
     * Whether the row's box shows ticked.
     */
    public abstract boolean isChecked(CheckBox checkBox, int position);

    /**
     * The closed layout's root must itself be a TextView, as the cast requires.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.action_bar_checked_spinner_item, parent, false);
        }
        ((TextView) convertView).setText(getText(position));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.action_bar_checked_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.spinner_text1)).setText(getDropDownText1(position));
        CharSequence text2 = getDropDownText2(position);
        TextView text2View = convertView.findViewById(R.id.spinner_text2);
        text2View.setText(text2);
        // Set on every bind, so a reused row does not keep an earlier row's second line or its
        // hidden state.
        text2View.setVisibility(text2 == null ? View.GONE : View.VISIBLE);

        CheckBox checkBox = convertView.findViewById(R.id.spinner_checkbox);
        // Read from isChecked on every bind, so a reused box never keeps another row's tick.
        checkBox.setChecked(isChecked(checkBox, position));
        // Replaced on each bind so it reports this row's position. CheckBox has already toggled
        // itself when onClick runs, so isChecked gives the new state.
        checkBox.setOnClickListener(view -> {
            if (onItemCheckedListener != null) {
                onItemCheckedListener.onChecked(position, ((CheckBox) view).isChecked());
            }
        });
        return convertView;
    }
}
