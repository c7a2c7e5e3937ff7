package com.bridania.master.search;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.map.MapActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ImageLoader;

import java.util.List;

/**
 * Search result rows (name and image). A tapped row opens what it names: an artist its profile,
 * an event its detail as the app mode picks, a place its pin on its map. Map search binds the
 * same rows its own way.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchResultHolder> {

    protected List<SearchResultItem> mSearchResults;

    public SearchAdapter(List<SearchResultItem> results) {
        mSearchResults = results;
    }

    @NonNull
    @Override
    public SearchResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final SearchResultHolder holder, int position) {
        final SearchResultItem result = mSearchResults.get(position);
        holder.result.setText(result.getKey());
        ImageLoader.loadRoundedFitImageWithPlaceholder(holder.image.getContext(), result.getImage(), holder.image, R.drawable.list_view_default_ic, 8);
        holder.itemLayout.setOnClickListener(view -> {
            Intent intent = createResultIntent(view.getContext(), result);
            if (intent != null) {
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSearchResults.size();
    }

    /**
     * The screen of a result, or null when its model is gone.
     */
    private static Intent createResultIntent(Context context, SearchResultItem result) {
        long id = result.getEntityId();
        switch (result.getType()) {
            case "ARTIST":
                return ArtistDetailActivity.createArtistIntent(context, id);
            case "EVENT":
                long artistId;
                try {
                    artistId = ((Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, id)).getArtistId();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                // Tour mode opens the tour event detail; every other mode opens the artist detail
                // for that event.
                if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                    return TourEventDetailActivity.createEventIntent(context, artistId, id);
                }
                return ArtistDetailActivity.createEventIntent(context, artistId, id);
            case "POI":
                // The first map the place is on (MapIds is a JSON array).
                long mapId = -1;
                try (Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(
                        "SELECT json_extract(MapIds, '$[0]') FROM POI WHERE MapPinId = ?", new String[] {String.valueOf(id)})) {
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        mapId = cursor.getLong(0);
                    }
                }
                return new Intent(context, MapActivity.class)
                        .putExtra(MapActivity.MAP_ID, mapId)
                        .putExtra(MapActivity.PIN_TYPE, "POI")
                        .putExtra(MapActivity.PIN_ID, id);
            default:
                return null;
        }
    }

    /**
     * One result row: its name, its image and the whole row (tapped).
     */
    public static class SearchResultHolder extends RecyclerView.ViewHolder {
        public final TextView result;
        public final ImageView image;
        public final View itemLayout;

        public SearchResultHolder(View itemView) {
            super(itemView);
            itemLayout = itemView;
            result = itemView.findViewById(R.id.search_result_text);
            image = itemView.findViewById(R.id.search_result_image);
        }
    }
}
