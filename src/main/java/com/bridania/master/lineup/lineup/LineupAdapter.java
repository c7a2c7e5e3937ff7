/*
 * Binds a list of artists to lineup rows, showing each artist's name, an optional position number,
 * like count, image and an alert marker. Row views are recycled through a ViewHolder kept in the
 * view tag. setData swaps the backing list without creating a new adapter.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.EventAlert;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class LineupAdapter extends LifeCycleAdapter {

    private String likeLabel;
    private String likesLabel;

    /**
     * Stored as the application context, which getView uses for colors, strings and theme lookups.
     */
    private final Context context;
    private final LayoutInflater inflater;
    private List<Artist> artists;
    /**
     * False unless the three-argument constructor is used.
     */
    private boolean showNumbers;

    public LineupAdapter(Context context, List<Artist> artists) {

        this.context = context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        this.artists = artists;
    }

    public LineupAdapter(Context context, List<Artist> artists, boolean showNumbers) {

        this(context, artists);
        this.showNumbers = showNumbers;
    }

    @Override
    public int getCount() {

        // A null list is shown as empty instead of failing.
        if (artists == null) {
            return 0;
        }
        else {
            return artists.size();
        }
    }

    @Override
    public Artist getItem(int position) {

        if (artists == null) {
            return null;
        }
        else {
            return artists.get(position);
        }
    }

    @Override
    public long getItemId(int position) {

        // The row id is the artist's id, not its position.
        return artists.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // Inflation and child lookups happen only for a fresh row; recycled rows bring their
        // holder from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.lineup_list_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Artist artist = artists.get(position);
        String artistName = artist.getName();
        if (showNumbers) {
            // Numbering is one-based: position 0 shows as "1. " before the name.
            artistName = position + 1 + ". " + artistName;
        }
        holder.name.setText(artistName);

        // highlight scheduled artists
        holder.name.setTextColor(artist.isScheduled() ? ThemeManager.getScheduledTextColor(context) : context.getResources().getColor(R.color.lineup_list_item_not_scheduled));

        long likeCount = artist.getLikes();

        // Both labels are reread on every bind, so the fields always hold the current resource
        // strings.
        likeLabel = context.getString(R.string.like_label);
        likesLabel = context.getString(R.string.likes_label);
            
        // Singular only for exactly one: 1 gives "1 " plus the like label, while 0 or 2 use the
        // likes label.
        holder.likes.setText(Long.toString(likeCount) + (likeCount == 1 ? " " + likeLabel : " " + likesLabel));

        ArtistLike artistLike = new ArtistLike(artist.getId());
        holder.likes.setTextColor(artistLike.isLiked() ? context.getResources().getColor(R.color.main_fest_color) : context.getResources().getColor(R.color.lineup_list_item_not_liked));
        if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled()) {
            holder.likes.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space the likes text takes, so the row layout
            // does not shift when likes are turned off.
            holder.likes.setVisibility(View.INVISIBLE);
        }

        ImageLoader.loadImageWithPlaceholder(holder.image.getContext(), artist.getListViewImageUrl(), holder.image, R.drawable.list_view_default_ic);

        // The alert marker shows only when an EventAlert exists for this artist's id; GONE removes
        // its space otherwise.
        if((EventAlert.getEventAlertFromId(artist.getId())) != null) {
            holder.alertToggle.setVisibility(View.VISIBLE);
        } else {
            holder.alertToggle.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Only the reference is replaced; nothing here asks the list to redraw.
     */
    public void setData(List<Artist> artists) {

        this.artists = artists;
    }

    /**
     * Caches the four child views of a row so rebinding avoids repeated findViewById calls.
     */
    static final class ViewHolder {

        public ImageView image;
        public TextView name;
        public TextView likes;
        public ImageView alertToggle;

        public ViewHolder(View view) {
            this.image = view.findViewById(R.id.lineup_list_item_image);
            this.name = view.findViewById(R.id.lineup_list_item_name);
            this.likes = view.findViewById(R.id.lineup_list_item_likes);
            this.alertToggle = view.findViewById(R.id.lineup_list_item_alert_toggle);
        }
    }
}
