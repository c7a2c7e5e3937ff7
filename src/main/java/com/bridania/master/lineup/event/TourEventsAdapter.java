/*
 * Shows each EventCellData of the shared EventsDataSet as one list row, reading the data set's
 * list and its optional participants map each time the list asks for a row. The list therefore
 * shows whatever the data set holds at that moment. Recycled rows are fully refilled and get a new
 * click listener on every bind. Row ids are event ids, not positions.
 */
package com.bridania.master.lineup.event;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.EventCellData;
import com.bridania.master.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a tour schedule: title, time, stage and, when the data set has them, the performers.
 * A tap on a row reports its event.
 */
public class TourEventsAdapter extends LifeCycleAdapter {

    public interface OnEventClickListener {
        void onEventClick(long startTime, long eventId);
    }

    private final EventsDataSet dataSet;
    private final OnEventClickListener listener;

    public TourEventsAdapter(EventsDataSet dataSet, OnEventClickListener listener) {
        this.dataSet = dataSet;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The count comes straight from dataSet.eventCellData, so that list must not be null.
        return dataSet.eventCellData.size();
    }

    @Override
    public EventCellData getItem(int position) {
        return dataSet.eventCellData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getEventId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every field below is overwritten, so no text from an
        // earlier event remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tour_event_list_item, parent, false);
        }
        EventCellData event = getItem(position);
        ((TextView) convertView.findViewById(R.id.tour_event_title)).setText(event.getEventTitle());
        ((TextView) convertView.findViewById(R.id.tour_event_time)).setText(TimeUtils.formatEventTime(event.getStartTime(), event.getEndTime()));
        ((TextView) convertView.findViewById(R.id.tour_event_stage)).setText(event.getStageName());

        // A null map, or a map with no entry for this event, both leave the name list empty.
        List<Artist> participants = dataSet.participantsMap == null ? null : dataSet.participantsMap.get(event.getEventId());
        List<String> names = new ArrayList<>();
        if (participants != null) {
            for (Artist artist : participants) {
                names.add(artist.getName());
            }
        }
        TextView performers = convertView.findViewById(R.id.tour_event_performers);
        performers.setText(TextUtils.join(", ", names));
        // An empty list joins to "" and hides the view; two artists named A and B give "A, B" and
        // a visible view.
        performers.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);

        // The listener is set again on each bind and holds this row's event, so a recycled view
        // never reports the event it showed before.
        convertView.setOnClickListener(v -> listener.onEventClick(event.getStartTime(), event.getEventId()));
        return convertView;
    }
}
