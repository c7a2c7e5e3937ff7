/*
 * Binds a list of categories to rows that show each category's name and report a tapped row's
 * category to a listener, which the fragment uses to open its confirm dialog.
 */
package com.bridania.master.categories;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.model.Categories;

import java.util.List;

public class CategoryListRecyclerAdapter extends RecyclerView.Adapter<CategoryListRecyclerAdapter.ViewHolder> {
    /**
     * Stores the caller's list reference; item count and row contents are read from it on every
     * bind.
     */
    private List<Categories> categories;
    private CategorySelectListener listener;

    public CategoryListRecyclerAdapter(List<Categories> categories, CategorySelectListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_item, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String name = categories.get(position).getCategoryName();
        holder.title.setText(name);
        // Each bind replaces the row's click listener, so a recycled row reports the category for
        // the position it was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCategorySelected(categories.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public ViewHolder (View itemView) {
            super(itemView);

            // The name is shown in the view with id track_title inside category_list_item.
            title = itemView.findViewById(R.id.track_title);
        }
    }

    /**
     * Package-private, so only classes in this package can supply the selection callback.
     */
    interface CategorySelectListener {
        void onCategorySelected(Categories categories);
    }
}
