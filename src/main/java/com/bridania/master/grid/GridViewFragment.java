/*
 * Builds one day's schedule grid. The mode, day and event-type filter are read from the fragment
 * arguments at creation, and onCreateView then shows either a placeholder or calls bindGridData.
 * bindGridData picks event ids by mode and filter, may narrow them to tracked categories, turns
 * them into cell data, sorts them, and hands them to a GridAdapter that fills the stage, time and
 * grid layouts. Scroll views are paired so the stage column and the time header follow the grid.
 * Event clicks go to the host's Callback and stage clicks open StageActivity.
 */
package com.bridania.master.grid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.nowandnext.NowAndNextListAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GridViewFragment extends BaseFragment {

    private static final String TAG = "GridViewFragment";
    public static final String ARG_GRID_MODE = "grid_mode";
    public static final String ARG_DAY = "day";

    /**
     * MODE_DEFAULT is the fallback used in onCreate when no mode argument is present; bindGridData
     * treats it like MODE_WHEN_WHERE.
     */
    public static final int MODE_DEFAULT = -1;
    public static final int MODE_MY_SCHEDULE = 10;
    public static final int MODE_WHEN_WHERE = 20;
    public static final int MODE_NOW_NEXT = 30;

    protected int mMode;
    protected ScheduleDay mDay;
    protected Callback mCallback;

    protected EventTypeFilteringManager mEventTypeFilteringManager;


    public static GridViewFragment newInstance(int mode, ScheduleDay day) {
        GridViewFragment gridViewFragment = new GridViewFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_GRID_MODE, mode);
        args.putParcelable(ARG_DAY, day);
        gridViewFragment.setArguments(args);

        return gridViewFragment;
    }

    /**
     * Builds on the first overload, so getArguments() already holds a Bundle here; the two filter
     * keys are plain strings that onCreate reads back by the same names.
     */
    public static GridViewFragment newInstance(int mode, ScheduleDay day, long[] eventTypeFilterIds, String eventFilterType) {
        GridViewFragment gridViewFragment = newInstance(mode, day);
        gridViewFragment.getArguments().putLongArray("event_type_filter_ids", eventTypeFilterIds);
        gridViewFragment.getArguments().putString("event_filter_type", eventFilterType);

        return gridViewFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for onEventClick in bindGridData, which forwards event clicks through it.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MODE_DEFAULT is passed as the value to use when the arguments carry no mode.
        mMode = BundleChecker.getExtra(ARG_GRID_MODE, MODE_DEFAULT, getArguments());
        mDay = BundleChecker.getExtraOrThrow(ARG_DAY, ScheduleDay.class, getArguments());

        long[] eventTypeFilterIds = getArguments().getLongArray("event_type_filter_ids");
        String eventFilterType = getArguments().getString("event_filter_type");
        // The filter ids and type may be absent from the arguments when the short newInstance
        // overload was used; the manager is still built from whatever the arguments return.
        mEventTypeFilteringManager = new EventTypeFilteringManager(eventTypeFilterIds, eventFilterType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        Database dbApp = DatabaseFactory.getAppDatabase();
        Database dbUser = DatabaseFactory.getUserDatabase();

        List<Long> scheduledEventList = ScheduledEvent.getScheduledEventsByTimeWithEndTimes(dbUser, dbApp, mDay.getStart(), mDay.getEnd());

        // Only My Schedule mode gets the placeholder when the day has no scheduled events; other
        // modes always inflate the grid, and an empty id list there just leaves it unfilled.
        if (scheduledEventList.size() <= 0 && mMode == MODE_MY_SCHEDULE) {
            view = inflater.inflate(R.layout.lineup_nothing_here, container, false);
            // Both layouts get the day as a tag because bindGridData reads the day back from the
            // view rather than from the field.
            view.setTag(mDay);
        } else {
            view = inflater.inflate(R.layout.grid_view_activity, container, false);
            view.setTag(mDay);
            bindGridData(view);
        }

        return view;
    }

    public void bindGridData(View v) {

        Database dbApp = DatabaseFactory.getAppDatabase();
        Database dbUser = DatabaseFactory.getUserDatabase();
        // The view must carry a ScheduleDay tag as set in onCreateView; this local shadows the
        // field of the same name.
        final ScheduleDay mDay = (ScheduleDay)v.getTag();
        final long mDayStart = mDay.getStart();
        final long mDayEnd = mDay.getEnd();

        List<Long> mEventIds = new ArrayList<Long>();

        // A mode outside the four constants matches no case and leaves the id list empty, so
        // nothing is bound.
        switch(mMode)
        {
            case MODE_MY_SCHEDULE:
                mEventIds = ScheduledEvent.getScheduledEventsByTimeWithEndTimes(dbUser, dbApp, mDayStart, mDayEnd);
                break;
            case MODE_WHEN_WHERE:
            case MODE_DEFAULT:
                // Including keeps only events whose type is in the filter list, while excluding
                // keeps those whose type is not; both get the ids as one joined string.
                if (mEventTypeFilteringManager.isFiltering()) {
                    if (mEventTypeFilteringManager.isIncluding()) {
                        mEventIds = ModelQueries.getEventsByTimeWithEventFilterIdsWithEndTimes(
                                dbApp, mDayStart, mDayEnd, mEventTypeFilteringManager.getIdListString());
                    } else {
                        mEventIds = ModelQueries.getEventsByTimeNotWithEventFilterIdsWithEndTimes(
                                dbApp, mDayStart, mDayEnd, mEventTypeFilteringManager.getIdListString());
                    }
                } else {
                    mEventIds = ModelQueries.getEventsByTimeWithEndTimes(dbApp, mDayStart, mDayEnd);
                }
                break;
            case MODE_NOW_NEXT:
                NowAndNextListAdapter nowAndNextListAdapter = new NowAndNextListAdapter();
                nowAndNextListAdapter.loadOnlyEventsWithEndTimes();
                mEventIds = nowAndNextListAdapter.getEvents();
                break;
        }

		//TRACK MY SCHEDULE
		if(PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
			Database database = DatabaseFactory.getAppDatabase(); 
			Database userDatabase = DatabaseFactory.getUserDatabase();
			
			String trackCategoriesList = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(userDatabase));
			List<Long> trackedEventIds = ModelQueries.getAllCategorizedEvents(database, trackCategoriesList);
			List<Long> toRemove = new ArrayList<Long>(mEventIds);
			for(int i = 0; i < mEventIds.size(); i++) {
				if(!trackedEventIds.contains(mEventIds.get(i))) {
					toRemove.remove(mEventIds.get(i));
				}
			}
			mEventIds = toRemove;
		}
		//END TRACK MY SCHEDULE 

        List<EventCellData> mEventCellData = ModelQueries.createEventCellDataFromEventIds(dbApp, Utils.convertLongArrayListToString(mEventIds));

        // No adapter or scroll wiring happens for an empty list, so the grid layout stays as
        // inflated.
        if(mEventIds.size() > 0) {
            // My Schedule mode keeps the order returned by its query; the other modes sort by
            // stage order and then by start time.
            if (mMode == MODE_WHEN_WHERE || mMode == MODE_DEFAULT || mMode == MODE_NOW_NEXT) {
                Collections.sort(mEventCellData, new Comparator<EventCellData>() {
                    @Override
                    public int compare(EventCellData eventCellDataA, EventCellData eventCellDataB) {
                        // If either stage lookup throws, the stage comparison is skipped and the
                        // pair is ordered by start time alone. Example: both stages have order 2,
                        // so the result is 0, and starts 1000 and 900 give 100, placing B first.
                        try {
                            Stage stage1 = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, eventCellDataA.getStageId());
                            Stage stage2 = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, eventCellDataB.getStageId());
                            int result = (int) (stage1.getOrder() - stage2.getOrder());
                            if (result != 0) {
                                return result;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return (int) (eventCellDataA.getStartTime() - eventCellDataB.getStartTime());
                    }

                });
            }

            EventsDataSet eventsDataSet = new EventsDataSet();
            eventsDataSet.eventCellData = mEventCellData;
            GridAdapter gridAdapter = new GridAdapter(getActivity(), eventsDataSet, mDayStart, mDayEnd, mMode, new GridAdapter.OnItemClickListener() {

				@Override
				public void onEventClick(long eventId) {
                    // The artist id comes from the event model; if the lookup throws, the click is
                    // logged and not forwarded.
                    try {
                        Model model = ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
                        long artistId = ((Event)model).getArtistId();
                        mCallback.onClickEvent(eventId, artistId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				}

				@Override
				public void onStageClick(long stageId) {
					// The stage screen is started with the current filter ids and type under the
					// same key names used in the fragment arguments.
					Intent intent = new Intent(getActivity(), StageActivity.class);
					intent.putExtra("StageId", stageId);
					intent.putExtra("event_type_filter_ids", mEventTypeFilteringManager.getEventTypeIds());
					intent.putExtra("event_filter_type", mEventTypeFilteringManager.getEventFilterType());
					startActivity(intent);
				}
            });

            gridAdapter.onResume();

            RelativeLayout mRlStages = v.findViewById(R.id.sideLayout);
            gridAdapter.setStages(mRlStages);

            LinearLayout mLlTime = v.findViewById(R.id.linearLayout2);
            RelativeLayout mRlGrid = v.findViewById(R.id.relativeLayoutGrid);
            final RelativeLayout mRlTime = v.findViewById(R.id.relativeLayoutTime);
            gridAdapter.setEvents(mRlGrid);

            List<TextView> mTimeviews = new ArrayList<TextView>();
            // Each child of the time layout must be a RelativeLayout whose second child is a
            // TextView; any other structure throws a ClassCastException or yields null entries.
            for (int i = 0; i < mRlTime.getChildCount(); i++) {
                mTimeviews.add((TextView) ((RelativeLayout) mRlTime.getChildAt(i)).getChildAt(1));
            }

            gridAdapter.setTimes(mTimeviews);

            gridAdapter.setDividers(mRlGrid);
            final VertExtScrollView vertRightScrollView = v.findViewById(R.id.vertRightSv);
            final HorizExtScrollView horizRightScrollView = v.findViewById(R.id.horizRightSv);
            final VertExtScrollView leftScrollView = v.findViewById(R.id.leftScrollView);
            final HorizontalScrollView topScrollView = v.findViewById(R.id.topScrollView);
            ScrollViewListener scrollViewListener;

            // Right vertical and left scroll views mirror each other's position, as do the right
            // horizontal view and the top header. Mirroring does not loop, because scrollTo to the
            // position a view already has does not fire onScrollChanged again.
            scrollViewListener = new ScrollViewListener()
            {
                @Override
                public void onScrollChanged(VertExtScrollView scrollView, int x, int y, int oldX, int oldY)
                {
                    if (scrollView == vertRightScrollView) {
                        leftScrollView.scrollTo(x, y);
                    } else if (scrollView == leftScrollView) {
                        vertRightScrollView.scrollTo(x, y);
                    }
                }

                @Override
                public void onScrollChanged(HorizExtScrollView scrollView, int x, int y, int oldX, int oldY)
                {
                    if (scrollView == horizRightScrollView) {
                        topScrollView.scrollTo(x, y);
                    } else if (scrollView == topScrollView) {
                        horizRightScrollView.scrollTo(x, y);
                    }
                }
            };
            vertRightScrollView.setScrollViewListener(scrollViewListener);
            horizRightScrollView.setScrollViewListener(scrollViewListener);
            leftScrollView.setScrollViewListener(scrollViewListener);

            // The top header consumes every touch, so it moves only when it mirrors the grid's
            // horizontal scroll.
            topScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            gridAdapter.setCurrentLine(mRlGrid, mLlTime);
            gridAdapter.scrollToCurrent(horizRightScrollView);
        }
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    /**
     * The fragment receives its host activity's implementation of this through castActivity in
     * onAttach.
     */
    public interface Callback {
        void onClickEvent(long eventId, long artistId);
    }
}
