/*
 * Shows the parking map's filter list as a full-screen page with its own toolbar. The list is
 * built from the view model's category filters plus the map's saved-pins category when there is
 * one. Tapping the saved-pins row opens the saved pins page on top. Tapping any other row flips
 * its checkbox, passes the category's new state to the view model and records an analytics event.
 * The view model is taken from the activity, so its state is shared with other fragments of that
 * activity.
 */
package com.bridania.master.map.parking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapViewModel;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.map.savedpins.SavedPinsFragment;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.List;

public class ParkingFiltersFragment extends Fragment {

    public static final String MAP_ID = "map_id";

    private MapViewModel mMapViewModel;
    private Map mMap;

    public static ParkingFiltersFragment newInstance(long mapId) {
        ParkingFiltersFragment parkingFiltersFragment = new ParkingFiltersFragment();

        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);

        parkingFiltersFragment.setArguments(args);

        return parkingFiltersFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_filters_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Together with onCreateOptionsMenu, this keeps menu items added by others off this page's
        // toolbar.
        setHasOptionsMenu(true);

        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);
        final long map_id = getArguments().getLong(MAP_ID);
        RecyclerView festRecyclerView = view.findViewById(R.id.points_of_interest_recylerview);

        festRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        LinearLayout friendsLo = view.findViewById(R.id.friends);
        // The friends section of this layout is hidden on the parking filter page.
        friendsLo.setVisibility(View.GONE);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.setSupportActionBar(toolbar);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Up pops the back stack entry that added this page, which closes it.
        toolbar.setNavigationOnClickListener(v -> getFragmentManager().popBackStack());

        toolbar.setTitle(Utils.formatTitleText(getContext(), getString(R.string.map_filters)));

        try {
            // mMap supplies the saved-pins category id and the display name used in analytics.
            mMap = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, map_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());
        List<MapPinCategoryFilter> mapPinCategoryFilters = mMapViewModel.getMapPinCategories(getContext());
        // The saved-pins category, when the map has one, is appended last, so it appears at the
        // bottom of the list.
        MapPinCategoryFilter savedPinCategory = mMapViewModel.getSavedPinCategory(db, map_id);
        if (savedPinCategory != null) {
            mapPinCategoryFilters.add(savedPinCategory);
        }

        festRecyclerView.setAdapter(new ParkingFiltersAdapter(mapPinCategoryFilters, (category, checkbox) -> {

            // The saved-pins row is recognized by matching the map's saved-pin category id, not by
            // entity type.
            if (category.getId() == mMap.getSavedPinCategoryId()) {

                FragmentManager fm = getActivity().getSupportFragmentManager();
                SavedPinsFragment fragment = SavedPinsFragment.newInstance(map_id, category.getId());
                FragmentTransaction transaction = fm.beginTransaction();

                transaction.setCustomAnimations(R.anim.filter_in_right, R.anim.filter_out_right, R.anim.filter_in_right, R.anim.filter_out_right);
                // The page is added over the whole activity content and put on the back stack, so
                // Back returns to this filter list.
                transaction.add(android.R.id.content, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            } else {

                // This is the one toggle for both a row tap and a checkbox tap, because the
                // adapter undoes the checkbox's own flip. The view model then receives the new
                // state.
                checkbox.setChecked(!checkbox.isChecked());
                mMapViewModel.updateParkingCategory(category.getId(), checkbox.isChecked());

                //Goal is to track enabling/disabling in our analytics
                long enable;
                if (checkbox.isChecked()) {
                    enable = 1;
                } else {
                    enable = 0;
                }

                // Example: switching on a category named "Lot A" sends "Lot A" as the label with
                // value 1. The event category is the map analytics string, a space and the map's
                // display name.
                AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_category_map) + " " + mMap.getDisplayName(), getString(R.string.analytics_action_filter), category.getName(), enable);
            }

        }));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Empties the menu given to this fragment, leaving the toolbar without action items.
        menu.clear();
    }
}
