/*
 * Lists a map's pin categories as rows with a name, an icon, an optional tint and either a
 * checkbox or a drill-down arrow. The list and the click listener are public fields set in the
 * constructor and read at bind time, so a subclass such as the friends adapter reuses them. The
 * adapter only displays state and forwards every click, together with the row's checkbox, to
 * OnClickFilterListener, which changes the checkbox and any stored state.
 */
package com.bridania.master.map.filter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class MapFiltersAdapter extends RecyclerView.Adapter<MapFiltersAdapter.MapFilterHolder> {

    /**
     * Held as passed in rather than copied, so later changes to the caller's list appear only once
     * the adapter is notified.
     */
    public List<MapPinCategoryFilter> mMapPinCategoryFilters;
    public OnClickFilterListener mOnClickFilterListener;

    public interface OnClickFilterListener {

        /**
         * Receives the filter of the tapped row and that row's checkbox, so the listener can set
         * the checked state itself.
         */
        void onClick(MapPinCategoryFilter mapPinCategoryFilter, CheckBox checkBox);
    }

    public MapFiltersAdapter(List<MapPinCategoryFilter> mapPinCategoryFilters, OnClickFilterListener onClickFilterListener) {
        mMapPinCategoryFilters = mapPinCategoryFilters;
        mOnClickFilterListener = onClickFilterListener;
    }

    @NonNull
    @Override
    public MapFilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_filter_item_layout, parent, false);
        return new MapFilterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MapFilterHolder holder, final int position) {
        final MapPinCategoryFilter mapPinCategoryFilter = mMapPinCategoryFilters.get(position);
        holder.name.setText(mapPinCategoryFilter.getName());
        ImageLoader.loadImageWithPlaceholder(holder.iconImageView.getContext(), mapPinCategoryFilter.getImageUrl(), holder.iconImageView, R.drawable.parking_full);

        // Accepts colours with or without '#'; null or empty leaves the icon untinted, also on a
        // recycled holder. A value parseColor rejects throws during bind.
        String color = mapPinCategoryFilter.getColor();
        if (color != null && !color.isEmpty()) {
            if (!color.startsWith("#")) {
                color = "#" + color;
            }

            holder.iconImageView.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.iconImageView.clearColorFilter();
        }


        // A category with more than one pin type, or of the saved-pin entity type, opens another
        // screen and so shows an arrow instead of a checkbox; only plain categories show their
        // enabled state.
        if (!mapPinCategoryFilter.hasTypes() && mapPinCategoryFilter.getEntityType() != MapPinCategoryFilter.SAVED_PIN) {
            holder.arrowImageView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(mapPinCategoryFilter.isEnabled());
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.arrowImageView.setVisibility(View.VISIBLE);
        }

        // Only the last row hides its divider; a recycled holder shows it again.
        if (position == getItemCount()-1) {
            holder.horizontalDivider.setVisibility(View.GONE);
        } else {
            holder.horizontalDivider.setVisibility(View.VISIBLE);
        }

        holder.checkBox.setOnClickListener(view -> {
            // Undoes the checkbox's own toggle, so a tap on the box and a tap on the row reach the
            // listener with the same unchanged state.
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            mOnClickFilterListener.onClick(mapPinCategoryFilter, holder.checkBox);
        });

        holder.itemView.setOnClickListener(view -> mOnClickFilterListener.onClick(mapPinCategoryFilter, holder.checkBox));

    }

    @Override
    public int getItemCount() {
        return mMapPinCategoryFilters.size();
    }

    /**
     * Looks up each child view once per inflated row; both row layouts need all five ids, because
     * binding uses these fields without null checks.
     */
    public static class MapFilterHolder extends RecyclerView.ViewHolder {
        public ImageView iconImageView;
        public TextView name;
        public CheckBox checkBox;
        public ImageView arrowImageView;
        public View horizontalDivider;

        public MapFilterHolder(View itemView) {
            super(itemView);

            iconImageView = itemView.findViewById(R.id.icon_image);
            name = itemView.findViewById(R.id.name);
            checkBox = itemView.findViewById(R.id.check_box);
            arrowImageView = itemView.findViewById(R.id.arrow);
            horizontalDivider = itemView.findViewById(R.id.horizontal_divider);
        }
    }
}
