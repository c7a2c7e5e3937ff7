/*
 * Feeds a checked spinner with one row per category. Each row's check state is stored in the event
 * preferences, keyed by category id, rather than in the adapter. A check change is saved first and
 * then passed on to any listener a caller has set. The state shown for a row is read back from the
 * same preferences.
 */
package com.bridania.master.lineup;

import android.content.Context;
import android.widget.CheckBox;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarCheckedSpinnerAdapter;
import com.bridania.master.model.Categories;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.List;
import java.util.Locale;

public class CategoryFilterSpinnerAdapter extends ActionBarCheckedSpinnerAdapter {

    private final String filterLabel;
    private ActionBarCheckedSpinnerAdapter.OnItemCheckedListener itemCheckedListener;
    private final List<Categories> categories;

    public CategoryFilterSpinnerAdapter(Context context, List<Categories> categories) {
        this.categories = categories;
        this.filterLabel = context.getString(R.string.filter);

        // The saving listener is handed to the superclass here. setOnItemCheckedListener is
        // overridden below, so a caller's listener runs after this one instead of replacing it.
        super.setOnItemCheckedListener(new ActionBarCheckedSpinnerAdapter.OnItemCheckedListener() {
            @Override
            public void onChecked(int position, boolean checked) {
                Categories category = getItem(position);
                PreferencesFactory.getEventPreferences().setFilterStatus(category.getId(), checked);

                if (itemCheckedListener != null) {
                    itemCheckedListener.onChecked(position, checked);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Categories getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow the list order and not the category ids.
        return i;
    }

    @Override
    public CharSequence getDropDownText1(int i) {
        return getItem(i).getCategoryName();
    }

    @Override
    public CharSequence getDropDownText2(int i) {
        return null;
    }

    @Override
    public CharSequence getText(int i) {
        // The closed spinner shows the same filter label at every position, uppercased with the
        // device locale.
        return filterLabel.toUpperCase(Locale.getDefault());
    }

    @Override
    public boolean isChecked(CheckBox checkBox, int i) {
        Categories category = getItem(i);
        return PreferencesFactory.getEventPreferences().isFilterOn(category.getId());
    }

    @Override
    public void setOnItemCheckedListener(ActionBarCheckedSpinnerAdapter.OnItemCheckedListener listener) {
        // Kept for the wrapper set in the constructor. Passing null stops the forwarding, but the
        // check state is still saved.
        itemCheckedListener = listener;
    }
}
