/*
 * Binds friend rows for the filter screen, each with the friend's name, a rounded image with a
 * placeholder and a checkbox holding the filter's enabled state. It reuses the holder, list and
 * click listener of MapFiltersAdapter and swaps in the friend row layout.
 */
package com.bridania.master.map.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bridania.master.R;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class FriendFiltersAdapter extends MapFiltersAdapter {

    public FriendFiltersAdapter(List<MapPinCategoryFilter> mapPinCategoryFilters, OnClickFilterListener onClickFilterListener) {
        super(mapPinCategoryFilters, onClickFilterListener);
    }

    @NonNull
    @Override
    public MapFilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_filter_item_layout, parent, false);
        return new MapFilterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MapFilterHolder holder, final int position) {
        final MapPinCategoryFilter mapPinCategoryFilter = mMapPinCategoryFilters.get(position);

        holder.name.setText(mapPinCategoryFilter.getName());

        ImageLoader.loadRoundedFitImageWithPlaceholder(holder.iconImageView.getContext(),
                mapPinCategoryFilter.getImageUrl(), holder.iconImageView, R.drawable.maps_friends_placeholder, 2);

        // Friend rows never drill down, so every bind hides the arrow and shows the checkbox,
        // including on a recycled holder.
        holder.arrowImageView.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(mapPinCategoryFilter.isEnabled());

        // Only the last row hides its divider; a recycled holder shows it again.
        if (position == getItemCount() - 1) {
            holder.horizontalDivider.setVisibility(View.GONE);
        } else {
            holder.horizontalDivider.setVisibility(View.VISIBLE);
        }

        holder.checkBox.setOnClickListener(view -> {
            // The checkbox has already flipped itself on this tap; flipping it back leaves the
            // listener to decide and apply the new state, just as for a tap on the row.
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            mOnClickFilterListener.onClick(mapPinCategoryFilter, holder.checkBox);
        });

        holder.itemView.setOnClickListener(view -> mOnClickFilterListener.onClick(mapPinCategoryFilter, holder.checkBox));

    }
}
