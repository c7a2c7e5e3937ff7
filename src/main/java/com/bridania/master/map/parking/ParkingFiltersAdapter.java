/*
 * Binds the filter rows of the parking map. The open, closed and full status filters get fixed
 * icons, and other categories get a remote image tinted with the category color. Categories with
 * types, and the saved-pins entry, show an arrow instead of a checkbox. Both the row and its
 * checkbox forward taps to the shared listener.
 */
package com.bridania.master.map.parking;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import androidx.annotation.NonNull;

import com.bridania.master.R;
import com.bridania.master.map.MapViewModel;
import com.bridania.master.map.filter.MapFiltersAdapter;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class ParkingFiltersAdapter extends MapFiltersAdapter {

    public ParkingFiltersAdapter(List<MapPinCategoryFilter> mapPinCategoryFilters, OnClickFilterListener clickListener) {
        super(mapPinCategoryFilters, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull MapFilterHolder holder, int position) {
        MapPinCategoryFilter category = mMapPinCategoryFilters.get(position);
        holder.name.setText(category.getName());
        if (category.getId() == MapViewModel.STATUS_OPEN) {
            holder.iconImageView.setImageResource(R.drawable.parking_open_filter);
        } else if (category.getId() == MapViewModel.STATUS_CLOSED) {
            holder.iconImageView.setImageResource(R.drawable.parking_closed_filter);
        } else if (category.getId() == MapViewModel.STATUS_FULL) {
            holder.iconImageView.setImageResource(R.drawable.parking_full_filter);
        } else {
            ImageLoader.loadImageWithPlaceholder(holder.iconImageView.getContext(), category.getImageUrl(), holder.iconImageView, R.drawable.parking_full);
            String pinColor = category.getColor();
            if (pinColor != null && !pinColor.isEmpty()) {
                // Color.parseColor needs a leading '#', so a stored value such as "FF0000" becomes
                // "#FF0000".
                if (!pinColor.startsWith("#")) {
                    pinColor = "#" + pinColor;
                }
                holder.iconImageView.setColorFilter(Color.parseColor(pinColor),
                        PorterDuff.Mode.SRC_ATOP);
            }
        }

        if (category.hasTypes() || category.getEntityType() == MapPinCategoryFilter.SAVED_PIN) {
            holder.checkBox.setVisibility(View.GONE);
            holder.arrowImageView.setVisibility(View.VISIBLE);
        } else {
            holder.arrowImageView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // The checked state is set on every bind so a recycled holder does not keep a previous
            // row's state.
            holder.checkBox.setChecked(category.isEnabled());
        }

        // Setup the horizontal divider to not show for the last item.
        if (position == (mMapPinCategoryFilters.size() - 1)) {
            holder.horizontalDivider.setVisibility(View.GONE);
        }

        holder.checkBox.setOnClickListener(v -> {
            // A CheckBox has already flipped itself when its click listener runs. Flipping it back
            // leaves the listener to apply the single change, the same as a row tap does.
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            mOnClickFilterListener.onClick(category, holder.checkBox);
        });

        holder.itemView.setOnClickListener(view -> {
            mOnClickFilterListener.onClick(category, holder.checkBox);
        });

    }

}
