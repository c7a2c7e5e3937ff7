package com.bridania.master.lineup.artist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.TimeUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An artist's profile: image, name, like, about and the artist's events (its own and those it
 * takes part in) by start time, each with its place on the user's schedule.
 */
public class ArtistDetailActivity extends ProfileActivity {

    public static final String EXTRA_ARTIST_ID = "artist_id";
    public static final String EXTRA_EVENT_ID = "event_id";

    public static Intent createArtistIntent(Context context, long artistId) {
        return new Intent(context, ArtistDetailActivity.class).putExtra(EXTRA_ARTIST_ID, artistId);
    }

    /**
     * The profile opened from one of the artist's events, which is listed first.
     */
    public static Intent createEventIntent(Context context, long artistId, long eventId) {
        return createArtistIntent(context, artistId).putExtra(EXTRA_EVENT_ID, eventId);
    }

    /**
     * As above, listing only the events whose type the filter of the opening list lets through.
     */
    public static Intent createEventIntent(Context context, long artistId, long eventId, long[] eventTypeFilterIds, String eventFilterType) {
        return createEventIntent(context, artistId, eventId)
                .putExtra(EventTypeFilteringManager.EVENT_TYPE_FILTER_IDS, eventTypeFilterIds)
                .putExtra(EventTypeFilteringManager.EVENT_FILTER_TYPE, eventFilterType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.artist_detail_activity);

        Intent intent = getIntent();
        long eventId = intent.getLongExtra(EXTRA_EVENT_ID, -1);
        EventTypeFilteringManager filter = new EventTypeFilteringManager(
                intent.getLongArrayExtra(EventTypeFilteringManager.EVENT_TYPE_FILTER_IDS),
                intent.getStringExtra(EventTypeFilteringManager.EVENT_FILTER_TYPE));
        Database database = DatabaseFactory.getAppDatabase();
        Artist artist;
        List<Event> events = new ArrayList<>();
        try {
            artist = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, intent.getLongExtra(EXTRA_ARTIST_ID, -1));
            for (long id : ModelQueries.getArtistEvents(database, artist.getId())) {
                Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, id);
                if (filter.isEventTypeIncluded(event.getEventTypeId())) {
                    events.add(event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        ImageLoader.loadImageWithPlaceholder(this, artist.getBigImageUrl(), findViewById(R.id.artist_detail_image), R.drawable.detail_image_placeholder);
        ((TextView) findViewById(R.id.artist_detail_name)).setText(artist.getName());
        ((TextView) findViewById(R.id.artist_detail_about)).setText(artist.getAbout());
        CheckBox like = findViewById(R.id.artist_detail_like);
        like.setChecked(new ArtistLike(artist.getId()).isLiked());
        like.setOnClickListener(view -> artist.toggleLike());

        events.sort(Comparator.comparing((Event event) -> event.getId() != eventId).thenComparingLong(Event::getStart));
        LinearLayout list = findViewById(R.id.artist_detail_events);
        list.setVisibility(events.isEmpty() ? View.GONE : View.VISIBLE);
        for (Event event : events) {
            CheckBox row = (CheckBox) getLayoutInflater().inflate(R.layout.artist_detail_event_item, list, false);
            row.setText(getString(R.string.artist_detail_event, event.getTitle(),
                    TimeUtils.formatEventTime(event.getStart(), event.getEnd()),
                    ModelQueries.getStageNameById(database, event.getStageId())));
            ScheduledEvent scheduled = new ScheduledEvent(event.getId());
            row.setChecked(scheduled.isScheduled());
            row.setOnClickListener(view -> scheduled.toggleScheduledEvent());
            list.addView(row);
        }
    }
}
