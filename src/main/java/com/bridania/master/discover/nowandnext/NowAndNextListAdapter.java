/*
 * Lists the events that are running now or that fall within the next window as list rows, with
 * stage, schedule count, event type colour, and ticket and registration controls. A load method
 * must run first. loadEvents queries the Events table for the window, looks up each event's artist
 * image, and fills two lists that stay index-aligned: nowPlayingEvents with row data and eventIds
 * with the matching ids. getView then reads the row data at a position and fetches the full Event
 * model for the id at the same position through ModelCore, so both sources describe the same
 * event. Tapping a row opens an event detail screen chosen by the app mode.
 */
package com.bridania.master.discover.nowandnext;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class NowAndNextListAdapter extends LifeCycleAdapter {

    /**
     * 60 * 60 = 3600, added to the current festival time to give the end of the query window.
     */
    public static final long NOW_PLAYING_INTERVAL = 60 * 60;

    /**
     * Null until a load method runs; getCount and getItem read it, so a load must come first.
     */
    private ArrayList<NowPlayingEvent> nowPlayingEvents = null;
    /**
     * Holds the same ids in the same order as nowPlayingEvents; getView indexes both lists with
     * one position.
     */
    private ArrayList<Long> eventIds = null;

    /**
     * Returns the adapter's own list rather than a copy.
     */
    public List<Long> getEvents() {
        return eventIds;
    }

    @Override
    public int getCount() {
        return nowPlayingEvents.size();
    }

    @Override
    public NowPlayingEvent getItem(int position) {
        return nowPlayingEvents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the row data and matches eventIds at the same position.
        return nowPlayingEvents.get(position).id;
    }

    @Override
    public boolean isEmpty() {
        return (getCount() == 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps whatever the previous bind set, which is why each optional widget
        // below has its visibility set on every bind.
        View v;
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            v = layoutInflater.inflate(R.layout.event_list_item, parent, false);
        } else {
            v = convertView;
        }

        final Context context = parent.getContext();

        Event event;
        try {
            // The full model supplies fields the query rows lack, such as the ticketing and
            // registration URLs, ticket status and event type.
            event = (Event) ModelCore.getCore().requestModel(
                    Model.ModelType.EVENT,
                    eventIds.get(position));
        } catch (
                Exception e) {
            e.printStackTrace();
            // If the model cannot be loaded, the view is returned without being bound for this
            // position.
            return v;
        }

        ImageView listItemImage = v.findViewById(R.id.event_list_item_image);
        TextView listItemName = v.findViewById(R.id.event_list_item_name);
        TextView featuredImage = v.findViewById(R.id.event_list_item_featured_image);
        TextView listItemStage = v.findViewById(R.id.event_list_item_stage);
        TextView listItemSchedules = v.findViewById(R.id.event_list_item_schedules);
        TextView listItemType = v.findViewById(R.id.event_list_item_type);
        View eventTypeSideColor = v.findViewById(R.id.event_type_side_color);
        TextView ticketStatus = v.findViewById(R.id.event_list_item_ticket_status);
        ViewGroup getTickets = v.findViewById(R.id.event_list_item_get_tickets);
        TextView getTicketsTxt = v.findViewById(R.id.event_list_item_get_tickets_txt);
        TextView ticketsRemaining = v.findViewById(R.id.event_list_item_tickets_remaining);
        ViewGroup getRegister = v.findViewById(R.id.event_list_item_register);
        RelativeLayout bottomButtonLayout = v.findViewById(R.id.event_list_item_common_button);
        // These are reset first, and later branches turn on only what this event needs.
        featuredImage.setVisibility(View.GONE);
        ticketStatus.setVisibility(View.GONE);
        getTickets.setVisibility(View.GONE);
        bottomButtonLayout.setVisibility(View.GONE);

        final NowPlayingEvent nowPlayingEvent = nowPlayingEvents.get(position);

        final long artistId = nowPlayingEvent.artistId;
        final long eventId = event.getId();

        // show the register button only when a registration url is set

        boolean hasCustomUrlConfigured = !TextUtils.isEmpty(event.getRegistrationUrl());
        getRegister.setVisibility(hasCustomUrlConfigured ? View.VISIBLE : View.GONE);

        if (hasCustomUrlConfigured) {
            getRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open Webview
                    Intent webViewActivity = new Intent(view.getContext().getApplicationContext(),
                            WebActivity.class);
                    // The URL is read from the event at tap time and passed under the
                    // "webview_url" extra.
                    webViewActivity.putExtra("webview_url", event.getRegistrationUrl());
                    view.getContext().startActivity(webViewActivity);
                }
            });
        }

        listItemName.setText(nowPlayingEvent.title);
        // The flag comes from the IsScheduled column and only picks the title colour.
        if (nowPlayingEvent.isScheduled) {
            listItemName.setTextColor(context.getResources().getColor(R.color.lineup_list_item_scheduled));
        } else {
            listItemName.setTextColor(context.getResources().getColor(R.color.lineup_list_item_not_scheduled));
        }

        // Shows the artist's ListViewImage, read during loading, with a default placeholder while
        // it loads.
        ImageLoader.loadImageWithPlaceholder(listItemImage.getContext(),
                nowPlayingEvent.imageUrl,
                listItemImage,
                R.drawable.list_view_default_ic);
        listItemStage.setText(ModelQueries.getStageNameById(DatabaseFactory.getAppDatabase(), nowPlayingEvent.stageId));
        // Built from the Scheduled column, e.g. 12 gives "12 Scheduled"; it is shown only when the
        // active preferences ask for schedule counts.
        listItemSchedules.setText(nowPlayingEvent.scheduleCount + " Scheduled");

        if (PreferencesFactory.getActiveAppPreferences().showScheduleCounts()) {
            listItemSchedules.setVisibility(View.VISIBLE);
        } else {
            listItemSchedules.setVisibility(View.GONE);
        }

        if (PreferencesFactory.getGlobalPreferences().isTicketsRemainingEnabled()) {
            ticketsRemaining.setVisibility(View.VISIBLE);
            // The ticket count is cast to int before the text is built, e.g. 40 gives "40 seats
            // remaining".
            ticketsRemaining.setText((int) event.getTicketsAvailable() + " seats remaining");
        } else {
            ticketsRemaining.setVisibility(View.GONE);
        }

        String colorStr = ModelQueries.getEventTypeColor(DatabaseFactory.getAppDatabase(), event.getEventTypeId());
        // The type label and side colour show only with a non-empty colour string that the active
        // preferences do not hide. Otherwise the side bar becomes INVISIBLE, so it keeps its
        // space, while the label becomes GONE.
        if (colorStr != null && !colorStr.isEmpty() && !PreferencesFactory.getActiveAppPreferences().hideEventTypeColor()) {
            listItemType.setVisibility(View.VISIBLE);
            eventTypeSideColor.setVisibility(View.VISIBLE);
            listItemType.setTextColor(Color.parseColor(colorStr));
            listItemType.setText(ModelQueries.getEventTypeName(DatabaseFactory.getAppDatabase(),
                    event.getEventTypeId()));
            // Index 0 is the start/left compound drawable. Calling mutate gives this view its own
            // drawable state so the tint does not reach other views sharing it, and the old filter
            // is cleared before the new SRC_ATOP tint is applied.
            Drawable d = listItemType.getCompoundDrawables()[0];
            d.mutate().setColorFilter(null);
            d.setColorFilter(Color.parseColor(colorStr), PorterDuff.Mode.SRC_ATOP);
            listItemType.setCompoundDrawables(d, null, null, null);
            eventTypeSideColor.setBackgroundColor(Color.parseColor(colorStr));
        } else {
            listItemType.setVisibility(View.GONE);
            eventTypeSideColor.setVisibility(View.INVISIBLE);
        }

        // The ticket button needs a ticketing URL longer than one character and the global
        // ticket-button setting. Paid events get the buy background and others the secondary one,
        // with the same icon for both.
        if (event.getTicketingUrl() != null &&
                event.getTicketingUrl().length() > 1 &&
                PreferencesFactory.getGlobalPreferences().hasLineupListTicketBtnEnabled()) {
            getTickets.setVisibility(View.VISIBLE);

            if (event.isPaidEvent()) {
                getTicketsTxt.setBackgroundResource(R.drawable.featured_buy_btn);
                getTicketsTxt.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.featured_buy_ic), null, null, null);
            } else {
                getTicketsTxt.setBackgroundResource(R.drawable.sec_btn);
                getTicketsTxt.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.featured_buy_ic), null, null, null);
            }
            // The ticketing URL is kept as the button's tag.
            getTickets.setTag(event.getTicketingUrl());
        } else {
            getTickets.setVisibility(View.GONE);
        }

        // The status text shows only when it is longer than one character.
        if (event.getTicketStatus() != null && event.getTicketStatus().length() > 1) {
            ticketStatus.setText(event.getTicketStatus());
            ticketStatus.setVisibility(View.VISIBLE);
        } else {
            ticketStatus.setVisibility(View.GONE);
        }

        // The row's tag is the event id as a Long.
        v.setTag(nowPlayingEvent.id);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // In FEST_TOUR mode the tour event detail opens; any other mode opens the artist
                // detail. Both get the artist and event ids captured at bind time.
                if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {

                    Intent intent = TourEventDetailActivity.createEventIntent(view.getContext(), artistId, eventId);
                    view.getContext().startActivity(intent);

                } else {
                    Intent intent = ArtistDetailActivity.createEventIntent(view.getContext(), artistId, eventId);
                    view.getContext().startActivity(intent);
                }

            }
        });

        return v;
    }

    public void loadAllNowAndNextEvents() {
        loadEvents();
    }

    public void loadOnlyEventsWithEndTimes() {
        loadEvents();
    }

    private void loadEvents() {
        // Fresh lists on each load, so repeated loads replace earlier results rather than adding
        // to them.
        nowPlayingEvents = new ArrayList<>();
        eventIds = new ArrayList<>();
        long lowerUnixTime = TimeUtils.getCurrentUserTimeAsFestivalTime();
        // For example, now 1000 gives a window from 1000 to 4600. A row qualifies by starting in
        // the window, ending in it, or having started by now and not yet ended.
        long upperUnixTime = lowerUnixTime + NOW_PLAYING_INTERVAL;

        Database database = DatabaseFactory.getAppDatabase();
        Cursor cursor = null;

        // With schedule tracking on, rows are limited to the selected categories; an event
        // matching several categories comes once per match and is added once.
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            Database usersDatabase = DatabaseFactory.getUserDatabase();
            ArrayList<Long> categoryIds = ModelQueries.getSelectedCategories(usersDatabase);
            String ids = Utils.convertLongArrayListToString(categoryIds);
            // The column order fixes the indices read below: 0 EventId, 1 EventTitle, 2 Scheduled,
            // 3 IsScheduled, 4 StartTime, 5 EndTime, 6 StageId, 7 ArtistId.
            cursor = database.rawQuery("SELECT EventId, EventTitle, Scheduled, IsScheduled, StartTime, EndTime, StageId, ArtistId "
                    + "FROM Events, json_each(CategoryIds) WHERE "
                    + "json_each.value IN (" + ids + ") AND ((StartTime >= " + lowerUnixTime
                    + " AND StartTime < " + upperUnixTime + ") OR (EndTime >= " + lowerUnixTime
                    + " AND EndTime < " + upperUnixTime + ") OR (EndTime >= " + lowerUnixTime
                    + " AND StartTime <= " + lowerUnixTime + ")) ORDER BY StartTime ASC, EventTitle ASC");
        } else {
            cursor = database.rawQuery("SELECT EventId, EventTitle, Scheduled, IsScheduled, StartTime, EndTime, StageId, ArtistId "
                    + "FROM Events WHERE (StartTime >= " + lowerUnixTime
                    + " AND StartTime < " + upperUnixTime + ") OR (EndTime >= " + lowerUnixTime
                    + " AND EndTime < " + upperUnixTime + ") OR (EndTime >= " + lowerUnixTime
                    + " AND StartTime <= " + lowerUnixTime + ") ORDER BY StartTime ASC, EventTitle ASC");
        }

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // One extra query per event row fetches the artist's list image by
                        // ArtistId, which is cast to int in the SQL text.
                        Cursor artistCursor = database.rawQuery("SELECT ListViewImage FROM Artists WHERE ArtistId=" + (int) cursor.getLong(7));

                        try {
                            // Rows whose artist has no Artists row are left out, and so are repeat
                            // ids produced by the category join.
                            if (artistCursor.moveToFirst() && !eventIds.contains(cursor.getLong(0))) {
                                try {
                                    nowPlayingEvents.add(new NowPlayingEvent(cursor.getLong(0),
                                            cursor.getString(1),
                                            cursor.getInt(2),
                                            cursor.getInt(3),
                                            cursor.getLong(4),
                                            cursor.getLong(5),
                                            cursor.getLong(6),
                                            cursor.getLong(7),
                                            artistCursor.getString(0)));
                                    // The id is added after the row in the same try, so a row that
                                    // fails to build adds to neither list and the two stay
                                    // aligned.
                                    eventIds.add(cursor.getLong(0));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } finally {
                            // The artist cursor is closed for every row, whether or not it was
                            // used.
                            artistCursor.close();
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                // Closing in finally releases the event cursor even if a row lookup throws.
                cursor.close();
            }
        }
    }

    /**
     * Row data for one listed event, built from one query row plus its artist image.
     */
    public class NowPlayingEvent {
        private long id;
        private String title;
        private long startTime;
        private long endTime;
        private long stageId;
        /**
         * The Scheduled column value, shown as the schedule count text.
         */
        private int scheduleCount;
        private boolean isScheduled;
        private long artistId;
        private String imageUrl;

        public NowPlayingEvent(long _id,
                               String _title,
                               int _scheduled,
                               int _isScheduled,
                               long _startTime,
                               long _endTime,
                               long _stageId,
                               long _artistId,
                               String _imageUrl) {

            // Only an IsScheduled value of exactly 1 counts as scheduled; 0 or any other value
            // gives false.
            if (_isScheduled == 1) {
                this.isScheduled = true;
            } else {
                this.isScheduled = false;
            }

            this.id = _id;
            this.title = _title;
            this.stageId = _stageId;
            this.startTime = _startTime;
            this.endTime = _endTime;
            this.scheduleCount = _scheduled;
            this.artistId = _artistId;
            this.imageUrl = _imageUrl;

        }

        @SuppressWarnings("unused")
        public long getId() {
            return id;
        }

        @SuppressWarnings("unused")
        public void setId(long id) {
            this.id = id;
        }

        public long getStartTime() {
            return this.startTime;
        }

        @SuppressWarnings("unused")
        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return this.endTime;
        }

        @SuppressWarnings("unused")
        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

    }
}
