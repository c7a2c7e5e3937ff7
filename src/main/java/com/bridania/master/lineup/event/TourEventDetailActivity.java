package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.TimeUtils;

/**
 * One event of a tour: title, time, stage, artist, info and its place on the user's schedule.
 */
public class TourEventDetailActivity extends ProfileActivity {

    public static final String EXTRA_EVENT_ID = "event_id";
    public static final String EXTRA_ARTIST_ID = "artist_id";
    public static final String EXTRA_START_TIME = "start_time";

    /**
     * The event as the tour schedule lists it, from startTime on. The event type filter of that
     * list does not change what one event shows, so it is not passed on.
     */
    public static Intent createEventIntent(Context context, long eventId, long startTime, long[] eventTypeFilterIds, String eventFilterType) {
        return new Intent(context, TourEventDetailActivity.class)
                .putExtra(EXTRA_EVENT_ID, eventId)
                .putExtra(EXTRA_START_TIME, startTime);
    }

    /**
     * The event with the given artist, one of its performers, as its artist.
     */
    public static Intent createEventIntent(Context context, long artistId, long eventId) {
        return new Intent(context, TourEventDetailActivity.class)
                .putExtra(EXTRA_EVENT_ID, eventId)
                .putExtra(EXTRA_ARTIST_ID, artistId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_event_detail_activity);

        Intent intent = getIntent();
        Event event;
        try {
            event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, intent.getLongExtra(EXTRA_EVENT_ID, -1));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        String artistName = null;
        try {
            artistName = ((Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST,
                    intent.getLongExtra(EXTRA_ARTIST_ID, event.getArtistId()))).getName();
        } catch (Exception e) {
            // an event without an artist
        }
        long start = intent.getLongExtra(EXTRA_START_TIME, event.getStart());

        ((TextView) findViewById(R.id.tour_event_detail_title)).setText(event.getTitle());
        ((TextView) findViewById(R.id.tour_event_detail_time)).setText(
                TimeUtils.formatEventTime(start, start + event.getEnd() - event.getStart()));
        ((TextView) findViewById(R.id.tour_event_detail_stage)).setText(
                ModelQueries.getStageNameById(DatabaseFactory.getAppDatabase(), event.getStageId()));
        ((TextView) findViewById(R.id.tour_event_detail_artist)).setText(artistName);
        ((TextView) findViewById(R.id.tour_event_detail_info)).setText(event.getShowInfo());
        CheckBox schedule = findViewById(R.id.tour_event_detail_schedule);
        ScheduledEvent scheduled = new ScheduledEvent(event.getId());
        schedule.setChecked(scheduled.isScheduled());
        schedule.setOnClickListener(view -> scheduled.toggleScheduledEvent());
    }
}
