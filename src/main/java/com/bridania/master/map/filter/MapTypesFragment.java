/*
 * Shows the pin types of one map pin category as a list of toggles for one map, and writes each
 * toggle back through the activity-scoped MapViewModel. The map and category IDs travel in the
 * fragment arguments set by newInstance, so they survive the fragment being recreated. On view
 * creation it installs the toolbar as the activity's action bar, labels the screen with the
 * category name, and loads the types from the app database. It then hands them to
 * MapFiltersAdapter, whose click callback flips the checkbox, persists the new state and records
 * an analytics event.
 */
package com.bridania.master.map.filter;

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
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.model.Map;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.List;

public class MapTypesFragment extends Fragment {

    /**
     * Argument keys shared by newInstance and onViewCreated; a key mismatch would make getLong
     * quietly return 0.
     */
    public static final String MAP_ID = "map_id";
    public static final String CATEGORY_ID = "category_id";

    private MapViewModel mMapViewModel;

    public static MapTypesFragment newInstance(long mapID, long categoryID) {
        MapTypesFragment fragment = new MapTypesFragment();

        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapID);
        args.putLong(CATEGORY_ID, categoryID);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_types_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so this fragment shares one MapViewModel instance with any other
        // fragment of the same activity that requests it.
        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);

        // Expects the arguments set by newInstance; without them getArguments() returns null and
        // this line throws.
        long mapID = getArguments().getLong(MAP_ID);
        long categoryID = getArguments().getLong(CATEGORY_ID);

        TextView typeNameLabel = view.findViewById(R.id.type_name_label);
        RecyclerView typesRecyclerView = view.findViewById(R.id.types_recyclerview);
        typesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The toolbar has to be set as the support action bar first, or getSupportActionBar would
        // not return it.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Up navigation pops this fragment off the back stack instead of finishing the activity.
        toolbar.setNavigationOnClickListener(v -> getFragmentManager().popBackStack());
        toolbar.setTitle(Utils.formatTitleText(getContext(), getString(R.string.map_filters)));

        // Any exception from the lookup or the cast is only logged, leaving the label with its
        // layout text; the list below still loads.
        try {
            MapPinCategories mapPinCategory = (MapPinCategories) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_CATEGORY, categoryID);
            typeNameLabel.setText(mapPinCategory.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Captured as final so the click callback below reuses the same database.
        final Database database = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        List<MapPinCategoryFilter> mapPinTypes = mMapViewModel.getMapPinTypes(database, mapID, categoryID);
        // The checkbox is flipped first, so isChecked() afterwards is the new state: an unchecked
        // box becomes checked, updateType gets true and the analytics value is 1.
        MapFiltersAdapter adapter = new MapFiltersAdapter(mapPinTypes, (filter, checkBox) -> {
            checkBox.setChecked(!checkBox.isChecked());
            mMapViewModel.updateType(database, filter.getId(), mapID, checkBox.isChecked());
            long enabledValue = checkBox.isChecked() ? 1 : 0;
            // If the map lookup fails the analytics event is skipped and only logged, but the
            // database update above has already happened.
            try {
                Map map = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapID);
                AnalyticsManagerVersion4.trackEvent(getContext(),
                        getString(R.string.analytics_category_map) + " " + map.getDisplayName(),
                        getString(R.string.analytics_action_filter),
                        filter.getName(),
                        enabledValue);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        typesRecyclerView.setAdapter(adapter);
    }
}
