/*
 * Binds search results for the map screen and turns a row tap into an event on the default
 * EventBus instead of handling the tap inside the adapter.
 */
package com.bridania.master.map.search;

import android.view.View;

import androidx.annotation.NonNull;

import com.bridania.master.R;
import com.bridania.master.search.SearchAdapter;
import com.bridania.master.search.SearchResultItem;
import com.bridania.master.util.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MapSearchAdapter extends SearchAdapter {

    public MapSearchAdapter(List<SearchResultItem> results) {
        super(results);
    }

    @Override
    public void onBindViewHolder(@NonNull final SearchResultHolder holder, int position) {
        final SearchResultItem result = mSearchResults.get(position);
        // mSearchResults is held by SearchAdapter; each row shows the result's key and its rounded
        // image, with the default list icon as placeholder while loading.
        holder.result.setText(result.getKey());
        ImageLoader.loadRoundedFitImageWithPlaceholder(holder.image.getContext(), result.getImage(), holder.image, R.drawable.list_view_default_ic, 8);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any subscriber registered on the default bus receives the tapped result; the
                // adapter holds no reference to a listener.
                EventBus.getDefault().post(new MapEntitySelected(result));
            }
        });
    }

    public static class MapEntitySelected {
        public SearchResultItem searchResultItem;

        /**
         * Package-private, so only code in this package creates these events.
         */
        MapEntitySelected(SearchResultItem searchResultItem) {
            this.searchResultItem = searchResultItem;
        }
    }
}
