/*
 * Shows the parking entries from the app database as a list sorted by name, with letter separators
 * and a live text filter. When the view is created, the fragment asks the model core for the
 * "POI2" data set and passes itself as the loader. load builds and caches the sorted list, and
 * reload hands out copies of that cache. onReady shows either the empty layout or the search view,
 * wires up the filter and passes the data to updateAdapter. updateAdapter creates the adapter on
 * its first call and only swaps its data after that. Tapping a row opens the detail screen for
 * that row's id.
 */
package com.bridania.master.parking;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Parking;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own DataSet.DataSetLoader, so the data set requested in onViewCreated is built by
 * this class's load and reload methods.
 */
public class ParkingListFragment extends BaseListFragment implements DataSet.DataSetLoader {

    @SuppressWarnings("unused")
    private static final String TAG = "ParkingListFragment";

    /**
     * Set from the host activity in onAttach, which expects the activity to implement Callback.
     */
    private Callback callback;

    /**
     * The most recent result of load, kept as a cache; reload copies from it and calls load first
     * when it is still null.
     */
    private ParkingListData dataSet;
    /**
     * The inner list adapter. It stays null until updateAdapter first runs, which is why onPause
     * and onResume check for null.
     */
    private ParkingListAdapter adapter;
    protected static String mUrl;

    private SearchView searchView;
    private LinearLayout emptyLayout;

    /**
     * Implemented by the host activity; onAttach obtains it through castActivity.
     */
    public interface Callback {
        void onClickTraffic();

        void onClickWeather();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = castActivity(Callback.class);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lineup_activity, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchView = view.findViewById(R.id.search_view);

        emptyLayout = view.findViewById(R.id.empty_layout);

        // From Lollipop on, nested scrolling lets the list work with the CoordinatorLayout; older
        // versions instead give the list a bottom margin equal to the search view's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getListView().setNestedScrollingEnabled(true);
        } else {
            // Offset the list by the search view's height,
            // but we must do this *after* the layout has been measured
            searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public final void onGlobalLayout() {
                    final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                    // A height of 0 means the search view has not been measured yet, so the
                    // listener stays registered and tries again on the next layout pass.
                    if (searchView.getHeight() == 0) return;
                    viewTreeObserver.removeOnGlobalLayoutListener(this);

                    // The cast requires the list's parent to be a CoordinatorLayout; any other
                    // parent throws ClassCastException here.
                    final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
                    params.bottomMargin = searchView.getHeight();
                    getListView().setLayoutParams(params);
                }
            });
        }

        // Any adapter that survives from an earlier view is taken off here and set again below, so
        // that it is attached to the newly created list view.
        final ListAdapter existingAdapter;
        if (getListAdapter() != null) {
            existingAdapter = getListAdapter();
            setListAdapter(null);
        } else {
            existingAdapter = null;
        }

        // Re-attach any existing adapter after the layout has been set up.
        if (existingAdapter != null) {
            setListAdapter(existingAdapter);
        }

        // The loaded data reaches this fragment through onReady.
        ModelCore.getCore().requestDataSet("POI2", this);
    }

    @Override
    public void onPause() {
        // The adapter is paused before the fragment's own pause; onResume does the reverse order.
        if (adapter != null) adapter.onPause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // reload returns a fresh copy of the cached list, so the adapter gets the full list back
        // even if a filter had narrowed it.
        final ParkingListData parkingData = (ParkingListData) reload(dataSet);

        if (adapter != null) {
            adapter.onResume();
            adapter.setData(parkingData);
            adapter.notifyDataSetChanged();
        }

        if (searchView != null) {
            // Clears the filter text; passing false means onQueryTextSubmit is not triggered.
            searchView.setQuery("", false);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    /**
     * Expects onReady to have created the adapter already, since adapter is dereferenced without a
     * null check.
     */
    public void reloadList() {
        ParkingListData parkingListData = (ParkingListData) reload(dataSet);

        adapter.setData(parkingListData);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        final Intent intent = new Intent(getActivity(), ParkingDetailActivity.class);
        // The id is the row id reported by the list adapter for the tapped position.
        intent.putExtra("parking_id", id);
        startActivity(intent);
    }

    /**
     * Data fetching related data and methods.
     */

    static final class ParkingListData implements DataSet {

        public List<Parking> parkings;

        public ParkingListData() {
            this.parkings = new ArrayList<>();
        }
    }

    @Override
    public DataSet load() {
        ParkingListData parkingListData = new ParkingListData();
        Database db = DatabaseFactory.getAppDatabase();
        ModelCore modelCore = ModelCore.getCore();
        Parking parking;
        // Only the ids come from the database query; each full Parking is then resolved through
        // the model core.
        List<Long> parkingIds = ModelQueries.getAllParking(db);

        for (long parkingId : parkingIds) {
            try {
                parking = (Parking) modelCore.requestModel(Model.ModelType.PARKING, parkingId);
                parkingListData.parkings.add(parking);
            } catch (Exception e) {
                // skip parkings that cannot be loaded
            }
        }

        // sort the parkings by name
        Collections.sort(parkingListData.parkings, (first, second) -> first.getName().toLowerCase(Locale.US).compareTo(second.getName().toLowerCase(Locale.US)));

        // The list is cached only after sorting, so reload copies it already in order. Lowercasing
        // both names under Locale.US makes the order ignore case: "Zoo Lot" and "airport" compare
        // as "zoo lot" and "airport", so airport comes first, whereas a plain compareTo would put
        // 'Z' (90) before 'a' (97).
        dataSet = parkingListData;
        return parkingListData;
    }

    /**
     * Returns a new holder whose list holds the same Parking objects as the cache in a new
     * ArrayList, so callers can change the returned list without changing the cache. When nothing
     * is cached yet, load runs first.
     */
    @Override
    public DataSet reload(DataSet dataSet) {
        final ParkingListData data = new ParkingListData();

        if (this.dataSet == null) {
            load();
        }

        data.parkings.clear();
        final List<Parking> sortedParkings = this.dataSet.parkings;

        data.parkings.addAll(sortedParkings);

        return data;
    }

    @Override
    public void process(DataSet dataSet, Object holder) {

    }

    @Override
    public void onReady(final DataSet dataSet) {
        // Returns early when the fragment is no longer attached to an activity, or when there is
        // no data, because the views and resources below depend on them.
        if (null == getActivity() || null == dataSet) return;

        final ParkingListData data = (ParkingListData) dataSet;

        // An empty result shows the empty layout; otherwise the search view is shown so the list
        // can be filtered.
        if (data.parkings.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.VISIBLE);
        }

        // expand the search view when it is clicked
        searchView.setOnClickListener(view -> searchView.onActionViewExpanded());

        // Each change filters the full list captured in data, not the previous result, so deleting
        // characters widens the list again. Matching is a case-insensitive substring test: "ce"
        // keeps both "Central Lot" and "Place Garage", and an empty query keeps every entry.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                final List<Parking> filteredParkingList = new ArrayList<>();

                for (Parking parking : data.parkings) {
                    if (parking.getName().toLowerCase().contains(newText.toLowerCase())) {
                        filteredParkingList.add(parking);
                    }
                }

                final ParkingListData filteredData = new ParkingListData();
                filteredData.parkings = filteredParkingList;

                updateAdapter(filteredData);

                // Hidden on every text change, including when the filter matches nothing.
                emptyLayout.setVisibility(View.GONE);
                return false;
            }
        });

        // Shows the full unfiltered list first.
        updateAdapter(data);
    }

    /**
     * The first call builds the ParkingListAdapter, calls its onResume to start it as if resumed,
     * and wraps it in a SeparatorAdapter set as the list adapter. Later calls reuse that adapter
     * and only replace its data and refresh it.
     */
    private void updateAdapter(final ParkingListData parkingListData) {
        if (null == adapter) {
            adapter = new ParkingListAdapter(parkingListData);
            adapter.onResume();
            final List<SeparatorAdapter.SeparatorFactory<Parking>> separatorFactories = new ArrayList<>();
            // Adds a header before each new first letter of the name.
            separatorFactories.add(new ParkingSeparatorFactory(getActivity()));
            setListAdapter(new SeparatorAdapter<>(adapter, separatorFactories));
        } else {
            adapter.setData(parkingListData);
            adapter.notifyDataSetChanged();
        }
    }

}
