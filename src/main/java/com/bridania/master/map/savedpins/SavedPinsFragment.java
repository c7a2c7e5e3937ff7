/*
 * Shows the saved map pin filters of one map as a list of toggleable rows, headed by the name of
 * one pin category. newInstance packs the map and category ids into the argument bundle, and
 * onViewCreated reads them back, sets up the toolbar, fetches the filters from the activity-scoped
 * MapViewModel and either fills the RecyclerView or shows the empty message. Each row tap flips
 * its checkbox, writes the new state through the view model and then sends an analytics event.
 */
package com.bridania.master.map.savedpins;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapViewModel;
import com.bridania.master.map.filter.MapFiltersAdapter;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.model.Map;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.List;

public class SavedPinsFragment extends Fragment {

    private static final String TAG = "SavedPinsFragment";
    public static final String CATEGORY_ID = "category_id";
    public static final String MAP_ID = "map_id";

    /**
     * Obtained from the activity in onViewCreated, so it is the same instance other fragments of
     * that activity get; the row callback keeps using it after the view is built.
     */
    private MapViewModel mMapViewModel;

    /**
     * The ids go into the argument bundle, which the framework restores when it recreates the
     * fragment; onViewCreated reads them back with the same keys.
     */
    public static SavedPinsFragment newInstance(long mapId, long categoryId) {
        SavedPinsFragment fragment = new SavedPinsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(MAP_ID, mapId);
        bundle.putLong(CATEGORY_ID, categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.saved_pins_layout, container, false);
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);
        // getLong returns 0 for a missing key, so a fragment not built through newInstance queries
        // with map id 0 and category id 0.
        long mapId = getArguments().getLong(MAP_ID);
        long categoryId = getArguments().getLong(CATEGORY_ID);
        final TextView label = root.findViewById(R.id.saved_pins_label);
        final RecyclerView recyclerView = root.findViewById(R.id.saved_pins_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        final TextView noSavedPins = root.findViewById(R.id.no_saved_pins);
        // Both views start hidden, and the size check on the filters below makes exactly one of
        // them visible.
        noSavedPins.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Up navigation pops this fragment off the back stack rather than finishing the activity.
        toolbar.setNavigationOnClickListener(view -> getFragmentManager().popBackStack());
        toolbar.setTitle(Utils.formatTitleText(getContext(), getString(R.string.map_filters)));

        // If the category lookup throws or returns something other than MapPinCategories, the
        // exception is printed and the label keeps its layout text.
        try {
            label.setText(((MapPinCategories) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_CATEGORY, categoryId)).getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Database database = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());
        List<MapPinCategoryFilter> filters = mMapViewModel.getSavedPins(database, mapId);
        if (filters.size() > 0) {
            noSavedPins.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            MapFiltersAdapter adapter = new MapFiltersAdapter(filters,
                    (mapPinCategoryFilter, checkbox) -> {
                        // The callback toggles the checkbox itself, so the state read on the next
                        // lines is the new one: a box that was unchecked is saved as enabled and
                        // reported with value 1.
                        checkbox.setChecked(!checkbox.isChecked());
                        mMapViewModel.updateSavedPins(mapPinCategoryFilter.getId(), checkbox.isChecked());
                        long enabledValue = checkbox.isChecked() ? 1 : 0;

                        // The saved pin is already updated before this lookup, so a failure here
                        // only skips the analytics event, whose category is the map category
                        // string, a space, and the map's display name.
                        try {
                            Map map = ((Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId));
                            AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_category_map) + " " + map.getDisplayName(), getString(R.string.analytics_action_filter), mapPinCategoryFilter.getName(), enabledValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
            recyclerView.setAdapter(adapter);
        } else {
            noSavedPins.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
