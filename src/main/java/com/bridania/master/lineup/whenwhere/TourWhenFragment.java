/*
 * Shows tour events as a searchable list, optionally limited to one schedule day picked from a
 * toolbar spinner and to event types included or excluded by id. onViewCreated builds the type
 * filter from the arguments and the day list. onResume and a day change request the data set from
 * ModelCore; load queries the databases, and onReady lists the events, scrolls to today and
 * subscribes the search box. Each debounced query runs LoadDataTask, which filters by title and
 * hands the result back to showEvents, while filterEvents adds or removes the rotating sponsor
 * header. The sponsor timer is started only while the fragment is user-visible.
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.event.TourEventsAdapter;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TourWhenFragment extends BaseWhenWhereFragment {

    private static final String fragmentTag = "TourWhenFragment";

    /**
     * Read once from preferences when the fragment is constructed; when true, load limits events
     * to a single day and the menu shows the day spinner.
     */
    protected boolean onlyShowSelectedDayEvents = PreferencesFactory.getActiveAppPreferences().getShowSelectedDayEvents();
    protected EventTypeFilteringManager mEventTypeFilterManager;
    /**
     * Days with events that match the type filter; filled in onViewCreated and needed by load and
     * by the menu whenever one day is shown.
     */
    protected List<ScheduleDay> mDays;
    /**
     * Created lazily with the first menu and kept across menu rebuilds, so the chosen day survives
     * and load can read the selection from it.
     */
    protected DaysAdapter mDaysAdapter;
    private RotatingSponsorView sponsorView;
    private View sponsorBannerView;
    /**
     * Last value given to setUserVisibleHint; onReady and filterEvents start the sponsor timer
     * only while it is true.
     */
    private boolean userVisible = false;

    private CompositeDisposable disposables;

    /**
     * Empty arguments are still set, since onViewCreated reads from them without a null check.
     */
    public static TourWhenFragment newInstance() {
        TourWhenFragment fragment = new TourWhenFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Stores a one-element id array under the key onViewCreated reads; event_filter_type is left
     * unset, so that lookup gives null.
     */
    public static TourWhenFragment newInstance(long eventTypeFilter) {
        TourWhenFragment fragment = new TourWhenFragment();
        Bundle args = new Bundle();
        args.putLongArray("event_type_filter_ids", new long[] {eventTypeFilter});
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tour_schedule_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        long[] eventTypeFilterIds = args.getLongArray("event_type_filter_ids");
        String eventFilterType = args.getString("event_filter_type");

        // A view made again (back stack, pager) ends the searches bound to the old one.
        if (disposables != null) {
            disposables.dispose();
        }
        disposables = new CompositeDisposable();

        // Must exist before getScheduleDaysList, which queries it, and before it is handed to the
        // base class ahead of the base onViewCreated.
        mEventTypeFilterManager = new EventTypeFilteringManager(eventTypeFilterIds, eventFilterType);

        mDays = getScheduleDaysList();

        setEventTypeFilterManager(mEventTypeFilterManager);

        super.onViewCreated(view, savedInstanceState);

        // A view rebuilt after data was already shown skips the progress spinner.
        if (!mHasShownProgressSpinner) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // The banner is only inflated here; filterEvents attaches it as a list header when the
        // search query is empty.
        if (SponsorsCache.hasSponsors()) {
            sponsorBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.rotating_sponsor_banner, null);
            sponsorView = sponsorBannerView.findViewById(R.id.sponsor_view);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         return super.onOptionsItemSelected(item);
    }

    /**
     * Three cases: no filter gives every day with events, an including filter gives days with
     * events of the listed types, and an excluding filter gives days with events of none of them.
     */
    protected List<ScheduleDay> getScheduleDaysList() {
        if (!mEventTypeFilterManager.isFiltering()) {
            return ScheduleDay.getDaysWithEvents();
        } else if (mEventTypeFilterManager.isIncluding()) {
            return ScheduleDay.getDaysWithEventsWithEventTypes(mEventTypeFilterManager.getIdListString());
        } else {
            return ScheduleDay.getDaysWithEventsNotWithEventTypes(mEventTypeFilterManager.getIdListString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requested on every resume, so returning to the fragment lists fresh data through load
        // and onReady.
        ModelCore.getCore().requestDataSet(fragmentTag, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sponsorView != null && SponsorsCache.hasSponsors()) {
            sponsorView.stopTimer();
        }
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        // With one day shown at a time, a day spinner picks it; a new day starts a new list.
        if (onlyShowSelectedDayEvents && mDays != null && mDays.size() > 0) {
            inflater.inflate(R.menu.spinner_menu, menu);
            Spinner spinner = (Spinner) menu.findItem(R.id.menu_spinner).getActionView();
            if (mDaysAdapter == null) {
                mDaysAdapter = new DaysAdapter(mDays);
            }
            spinner.setAdapter(mDaysAdapter);
            spinner.setSelection(mDaysAdapter.getSelectedPosition());
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only when setSelectedPosition reports a change is the adapter cleared, so
                    // onReady, finding no adapter, rebuilds the list for the new day.
                    if (mDaysAdapter.setSelectedPosition(position)) {
                        setListAdapter(null);
                        ModelCore.getCore().requestDataSet(fragmentTag, TourWhenFragment.this);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    @Override
    public void onDestroyOptionsMenu(){
        super.onDestroyOptionsMenu();
    }

    @Override
    public String getDataSetName() {
        // The name carries the filter id list, so filtered and unfiltered sets, and sets for
        // different id lists, are named apart.
        if (mEventTypeFilterManager.isFiltering()) {
            return "TourWhen_" + mEventTypeFilterManager.getIdListString();
        } else {
            return "TourWhen";
        }
    }

    @Override
    public DataSet load() {
        Database appDatabase = DatabaseFactory.getAppDatabase();
        List<EventCellData> array;
        List<ScheduleDay> days = new ArrayList<>();

        // At most one day is added: the spinner's choice, or the first day before the spinner
        // exists. With the setting off, days stays empty and events of all times are fetched.
        boolean isFilteringOnLoad = onlyShowSelectedDayEvents;

        if (isFilteringOnLoad) {
            if (mDaysAdapter != null) {
                days.add(mDaysAdapter.getSelectedDay());
            } else if (mDays.size() > 0) {
                days.add(mDays.get(0));
            }
        }

        if (mEventTypeFilterManager.isFiltering()) {
            // With one day in the list, first start and last end are that day's own bounds, so the
            // query covers just that day.
            if (days.size() > 0) {
                if (mEventTypeFilterManager.isIncluding()) {
                    array = ModelQueries.getEventsByTimeWithEventFilterIds(appDatabase,
                            days.get(0).getStart(), days.get(days.size() - 1).getEnd(), mEventTypeFilterManager.getIdListString());
                } else {
                    array = ModelQueries.getEventsByTimeNotWithEventFilterIds(appDatabase,
                            days.get(0).getStart(), days.get(days.size() - 1).getEnd(), mEventTypeFilterManager.getIdListString());
                }
            } else {
                if (mEventTypeFilterManager.isIncluding()) {
                    array = ModelQueries.getAllEventsWithEventTypes(appDatabase,
                            mEventTypeFilterManager.getIdListString());
                } else {
                    array = ModelQueries.getAllEventsNotWithEventTypes(appDatabase,
                            mEventTypeFilterManager.getIdListString());
                }
            }
        } else {
            if (days.size() > 0) {
                array = ModelQueries.getEventDataByTime(appDatabase, days.get(0).getStart(), days.get(days.size() - 1).getEnd());
            } else {
                array = ModelQueries.getAllEventData(appDatabase);
            }
        }

        // A copy, so removals below leave the list being looped over untouched.
        List<EventCellData> displayArray = new ArrayList<>(array);

        // With schedule tracking on, only events in one of the user's selected categories are
        // kept; e.g. ids 1, 2, 3 with categorized ids 2 and 3 leave 2 and 3.
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            Database userDatabase = DatabaseFactory.getUserDatabase();
            List<Long> categories = ModelQueries.getSelectedCategories(userDatabase);
            String categoryArrayString = Utils.convertLongArrayListToString(categories);
            List<Long> categorizedEvents = ModelQueries.getAllCategorizedEvents(appDatabase, categoryArrayString);

            for (int n=0; n<array.size(); n++) {
                if (!categorizedEvents.contains(array.get(n).getEventId())) {
                    displayArray.remove(array.get(n));
                }
            }
        }

        EventsDataSet dataSet = new EventsDataSet();
        dataSet.eventCellData = displayArray;
        return dataSet;
    }

    @Override
    public void onReady(DataSet dataSet) {
        try {
            // A detached fragment has no views to update.
            if (getActivity() == null) {
                return;
            }

            mProgressBar.setVisibility(View.GONE);
            mHasShownProgressSpinner = true;

            // An existing adapter means the list is already shown, possibly as search results, so
            // only a cleared adapter, as after a day change, is rebuilt; the menu is then rebuilt
            // so the day spinner can appear.
            if (getListAdapter() == null) {
                showEvents(dataSet);
                getActivity().supportInvalidateOptionsMenu();
            }

            final List<EventCellData> events = ((EventsDataSet) dataSet).eventCellData;
            final SearchView searchView = getSearchView();

            if (events.size() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                searchView.setVisibility(View.VISIBLE);

                // queryTextChanges emits the current text on subscribe, so the first pass runs
                // filterEvents with the empty query, which also attaches the sponsor header. A
                // change within 300 ms of the previous one restarts the wait, so only the last
                // text is filtered.
                Disposable disposable = RxSearchView.queryTextChanges(searchView)
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .map(sequence -> sequence.toString())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(queryText -> {
                            filterEvents(events, queryText);
                        });

                // Held in the composite so that a new view or onDestroy can end every search
                // subscription made by repeated onReady calls.
                disposables.add(disposable);

                if (userVisible) {
                    startSponsorTimer();
                }
            }

        } catch (IllegalStateException e) {
            // An IllegalStateException anywhere above is logged rather than crashing, and the rest
            // of the update is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Returns the index of the first event whose day of year is today's or later, reading event
     * days in the America/Chicago zone. E.g. today on day 120 with events on days 118, 119, 121
     * gives 2; if every event is earlier, or the list is empty, it gives 0.
     */
    public int getPositionOnCurrentDate(List<EventCellData> events) {
        Calendar currentCalendar = TimeUtils.getCurrentCalendar();
        int currentDate = currentCalendar.get(Calendar.DAY_OF_YEAR);

        int position = 0;
        for (int i = 0; i < events.size(); i++) {
            EventCellData eventCellData = events.get(i);

            TimeZone tz = TimeZone.getTimeZone("America/Chicago");
            Calendar eventCalendar = Calendar.getInstance(tz);
            // Start times are in seconds; multiplying by 1000L gives milliseconds in long
            // arithmetic.
            long eventTime = eventCellData.getStartTime() * 1000L;
            eventCalendar.setTimeInMillis(eventTime);
            int eventDate = eventCalendar.get(Calendar.DAY_OF_YEAR);

            if (currentDate <= eventDate) {
                position = i;
                break;
            }
        }
        return position;
    }

    private void showEvents(DataSet dataSet) {
        if (dataSet == null) {
            return;
        }

        EventsDataSet eventDataSet = (EventsDataSet) dataSet;

        // Participants are looked up once per event and keyed by event id for the adapter.
        if (PreferencesFactory.getActiveAppPreferences().getShowAssociatedPerformers()) {
            HashMap<Long, List<Artist>> map = new HashMap<>();
            for (EventCellData eventCellData : eventDataSet.eventCellData) {
                List<Artist> artists = Event.LOADER.getParticipants(DatabaseFactory.getAppDatabase(), eventCellData.getEventId());
                map.put(eventCellData.getEventId(), artists);
            }
            eventDataSet.participantsMap = map;
        }

        // A click opens the detail screen with the event's id and start time plus the current type
        // filter ids and filter type.
        setListAdapter(new TourEventsAdapter(eventDataSet, (startTime, eventId) -> {
            Intent intent = TourEventDetailActivity.createEventIntent(getActivity(), eventId, startTime, mEventTypeFilterManager.getEventTypeIds(), mEventTypeFilterManager.getEventFilterType());
            startActivity(intent);
        }));

        // Every rebuild, search results included, scrolls to the first event of today or later.
        int position = getPositionOnCurrentDate(eventDataSet.eventCellData);
        getListView().setSelection(position);
    }

    private void startSponsorTimer() {
        if (sponsorView != null && sponsorBannerView != null) {
            sponsorView.startTimer();
        }
    }

    /**
     * Records visibility for later onReady and filterEvents calls and starts or stops the banner
     * rotation at once.
     */
    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        super.setUserVisibleHint(isUserVisible);
        userVisible = isUserVisible;
        if (isUserVisible && sponsorBannerView != null) {
            startSponsorTimer();
        } else if (!isUserVisible && sponsorView != null) {
            sponsorView.stopTimer();
        }
    }

    private void filterEvents(List<EventCellData> events, String query) {
        // A non-empty query removes the sponsor header if one is attached.
        if (sponsorBannerView != null && getListView().getHeaderViewsCount() > 0 && !query.isEmpty()) {
            getListView().removeHeaderView(sponsorBannerView);
        }

        // An empty query re-attaches the banner, but only if no header is attached, a view exists,
        // and sponsors are present and enabled in preferences.
        if (sponsorBannerView != null && getListView().getHeaderViewsCount() == 0 && query.isEmpty() && getView() != null && getListView().getHeaderViewsCount() <= 0
                && SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {

            //Store the current list adapter
            ListAdapter existingAdapter = null;
            if (getListAdapter() != null) {
                existingAdapter = getListAdapter();
                setListAdapter(null);
            }

            getListView().addHeaderView(sponsorBannerView, null, false);
            if (userVisible) {
                startSponsorTimer();
            }

            //Re-set list adapter
            if (existingAdapter != null) {
                setListAdapter(existingAdapter);
            }
        }

        // Each query filters the events captured in onReady; the result replaces the adapter and
        // hides the empty layout, even when no title matches.
        LoadDataTask task = new LoadDataTask(filteredData -> {
            showEvents(filteredData);
            mEmptyLayout.setVisibility(View.GONE);
        }, query, events);

        task.execute();
    }

    /**
     * Filters a fixed event list by title in AsyncTask's background thread and passes the result
     * to the callback on the main thread. Being static it holds no implicit fragment reference,
     * though the callback lambda does.
     */
    static final class LoadDataTask extends AsyncTask<Void, Void, EventsDataSet> {

        private Callback callback;
        private String query;
        private List<EventCellData> events;

        public interface Callback {
            void onComplete(EventsDataSet result);
        }

        public LoadDataTask(Callback callback, String query, List<EventCellData> events) {
            this.callback = callback;
            this.query = query;
            this.events = events;
        }

        @Override
        protected EventsDataSet doInBackground(Void... voids) {
            List<EventCellData> filteredEvents = new ArrayList<>();
            for (EventCellData event : events) {
                // Case-insensitive substring match; e.g. "rock" matches "Rock Night", and an empty
                // query matches every title.
                if (event.getEventTitle().toLowerCase().contains(query.toLowerCase())) {
                    filteredEvents.add(event);
                }
            }

            EventsDataSet dataSet = new EventsDataSet();
            dataSet.eventCellData = filteredEvents;
            return dataSet;
        }

        @Override
        protected void onPostExecute(EventsDataSet result) {
            if (callback != null) {
                callback.onComplete(result);
            }
        }
    }

}
