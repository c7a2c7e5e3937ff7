package com.bridania.master.lineup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.model.Categories;

import java.util.List;

/**
 * The rows of the filter dialog: one category name each, the selected one in the festival's
 * colour. A tap hands the row's category id and name to the listener.
 */
public class PoiFilterAdapter extends RecyclerView.Adapter<PoiFilterAdapter.FilterHolder> {

    public interface OnFilterSelectedListener {
        void onFilterSelected(long id, String name);
    }

    private final List<Categories> categoryFilters;
    private final long selectedCategoryId;
    private final OnFilterSelectedListener listener;

    public PoiFilterAdapter(List<Categories> categoryFilters, long selectedCategoryId, OnFilterSelectedListener listener) {
        this.categoryFilters = categoryFilters;
        this.selectedCategoryId = selectedCategoryId;
        this.listener = listener;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        Categories category = categoryFilters.get(position);
        holder.name.setText(category.getCategoryName());
        holder.name.setTextColor(ContextCompat.getColor(holder.name.getContext(),
                category.getId() == selectedCategoryId ? R.color.main_fest_color : R.color.black));
        holder.itemView.setOnClickListener(view -> listener.onFilterSelected(category.getId(), category.getCategoryName()));
    }

    @Override
    public int getItemCount() {
        return categoryFilters == null ? 0 : categoryFilters.size();
    }

    static final class FilterHolder extends RecyclerView.ViewHolder {
        final TextView name;

        FilterHolder(View view) {
            super(view);
            name = view.findViewById(R.id.filter_list_item_name);
        }
    }
}
