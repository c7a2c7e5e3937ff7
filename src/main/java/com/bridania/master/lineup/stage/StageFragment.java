/*
 * Builds the stage screen once, in onCreateView, from the arguments newInstance stores: the stage
 * id and the event-type filter ids and type. The stage is read through ModelCore. Every event is
 * then read in start order and a row is added for each one on this stage whose type the filter
 * lets through. onAttach takes the Callback from the host activity, and the row and ticket click
 * handlers call it when tapped.
 */
package com.bridania.master.lineup.stage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.TimeUtils;

/**
 * A stage's profile: image, name, description and its events by start time, only those whose type
 * the event-type filter lets through. The host is told of a tap on an event or on its tickets.
 */
public class StageFragment extends BaseFragment {

    public interface Callback {
        void onClickTickets(String url);

        void displayArtistDetails(long artistId, long eventId);
    }

    private static final String ARG_STAGE_ID = "stage_id";

    private Callback mCallback;

    /**
     * Only the stage's id is stored, not the Stage itself; onCreateView reads the stage again by
     * that id.
     */
    public static StageFragment newInstance(Stage stage, long[] eventTypeFilterIds, String eventFilterType) {
        Bundle args = new Bundle();
        args.putLong(ARG_STAGE_ID, stage.getId());
        args.putLongArray(EventTypeFilteringManager.EVENT_TYPE_FILTER_IDS, eventTypeFilterIds);
        args.putString(EventTypeFilteringManager.EVENT_FILTER_TYPE, eventFilterType);
        StageFragment fragment = new StageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The click handlers read mCallback only when tapped, so it must be set by then.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stage_fragment, container, false);
        Bundle args = getArguments();
        long stageId = args.getLong(ARG_STAGE_ID);
        // The filter is rebuilt from the same two argument keys that newInstance wrote.
        EventTypeFilteringManager filter = new EventTypeFilteringManager(
                args.getLongArray(EventTypeFilteringManager.EVENT_TYPE_FILTER_IDS),
                args.getString(EventTypeFilteringManager.EVENT_FILTER_TYPE));
        Stage stage;
        try {
            stage = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, stageId);
        } catch (Exception e) {
            e.printStackTrace();
            return view;
        }

        ImageLoader.loadImageWithPlaceholder(getContext(), stage.getBigImageUrl(), view.findViewById(R.id.stage_image), R.drawable.detail_image_placeholder);
        ((TextView) view.findViewById(R.id.stage_name)).setText(stage.getName());
        ((TextView) view.findViewById(R.id.stage_description)).setText(stage.getDescription());

        LinearLayout events = view.findViewById(R.id.stage_events);
        // Events come back for every stage, ordered by StartTime then EventTitle. Stage and type
        // are filtered here, in the loop.
        for (EventCellData event : ModelQueries.getAllEventData(DatabaseFactory.getAppDatabase())) {
            // A row is added only when both tests pass: the event is on this stage and its type is
            // included.
            if (event.getStageId() != stageId || !filter.isEventTypeIncluded(event.getEventTypeId())) {
                continue;
            }
            View row = inflater.inflate(R.layout.stage_event_item, events, false);
            ((TextView) row.findViewById(R.id.stage_event_title)).setText(event.getEventTitle());
            ((TextView) row.findViewById(R.id.stage_event_time)).setText(TimeUtils.formatEventTime(event.getStartTime(), event.getEndTime()));
            // Each handler holds its own row's event, so a tap reports that row's artist id and
            // event id.
            row.setOnClickListener(v -> mCallback.displayArtistDetails(event.getArtistId(), event.getEventId()));
            View tickets = row.findViewById(R.id.stage_event_tickets);
            // The tickets view is hidden when the URL is null or empty, and tappable otherwise.
            if (TextUtils.isEmpty(event.getTicketingUrl())) {
                tickets.setVisibility(View.GONE);
            } else {
                tickets.setOnClickListener(v -> mCallback.onClickTickets(event.getTicketingUrl()));
            }
            // Rows are inflated without attaching and then appended, so they keep the start-time
            // order of the loop.
            events.addView(row);
        }
        return view;
    }
}
