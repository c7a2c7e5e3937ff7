/*
 * Lists the maps whose parent is the given map id, ordered by sort order, and shows one of them in
 * this fragment's map container. A header names the current map. Tapping the header opens a
 * bottom-sheet dialog listing the maps. Choosing one stores its id, updates the header, closes the
 * dialog and swaps in a child fragment picked by the map's type. The chosen id survives recreation
 * through saved state, and between onStart and onStop the fragment listens on the EventBus for pin
 * selection, which switches the header background.
 */
package com.bridania.master.map.multilevel;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.BaseFestMapFragment;
import com.bridania.master.map.FestMapFragment;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.parking.ParkingMapFragment;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestCardDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultiLevelMapFragment extends Fragment {

    public static final String MAP_ID = "map_id";
    public static final String SELECTED_MAP_ID = "selected_map_id";

    private RelativeLayout mMapSelectorLayout;
    private TextView mMapNameTv;
    /**
     * Id of the map in view. A value of 0 means no choice, and every reader here treats it as the
     * first map of the list.
     */
    private long mSelectedMapId;

    public static MultiLevelMapFragment newInstance(long mapId) {
        MultiLevelMapFragment multiLevelMapFragment = new MultiLevelMapFragment();

        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);

        multiLevelMapFragment.setArguments(args);

        return multiLevelMapFragment;
    }

    /**
     * Opens with the given child map already chosen instead of the first one.
     */
    public static MultiLevelMapFragment newInstance(long mapId, long selectedMapId) {
        MultiLevelMapFragment multiLevelMapFragment = new MultiLevelMapFragment();

        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);
        args.putLong(SELECTED_MAP_ID, selectedMapId);

        multiLevelMapFragment.setArguments(args);

        return multiLevelMapFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.multilevel_map_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        long mapId = getArguments().getLong(MAP_ID);
        // Saved state takes precedence over the arguments, so a choice made after creation is kept
        // on recreation. A missing key reads as 0.
        if (savedInstanceState != null) {
            mSelectedMapId = savedInstanceState.getLong(SELECTED_MAP_ID);
        } else {
            mSelectedMapId = getArguments().getLong(SELECTED_MAP_ID);
        }
        mMapSelectorLayout = view.findViewById(R.id.multilevel_selector);
        mMapNameTv = view.findViewById(R.id.map_name);
        // The list is loaded once and shared by the title, the dialog adapter and the first load.
        // It must hold at least one map, because index 0 is read when nothing is selected.
        List<Map> maps = getMaps(mapId);
        setMapTitle(mSelectedMapId, maps);

        final FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.multilevel_map_selector);
        // Opens the sheet fully expanded rather than at its peek height, so the whole list is
        // visible.
        dialog.setOnShowListener(dialogInterface -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        RecyclerView rv = dialog.findViewById(R.id.maps_recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        mMapSelectorLayout.setOnClickListener(v -> {

            // A fresh adapter is built on every tap so it picks up the current mSelectedMapId,
            // since an adapter keeps the id it was built with.
            MultiLevelMapAdapter adapter = new MultiLevelMapAdapter(mSelectedMapId, maps, clickedMapId -> {
                mSelectedMapId = clickedMapId;
                setMapTitle(clickedMapId, maps);
                dialog.dismiss();
                loadMap(clickedMapId);
            });
            rv.setAdapter(adapter);
            dialog.show();

            ImageView exit = dialog.findViewById(R.id.exit_btn);
            exit.setOnClickListener(exitView -> dialog.dismiss());
        });

        // Example: arguments with a selected id of 5 load map 5; with no selected id, the first
        // listed map is loaded.
        if (mSelectedMapId != 0) {
            loadMap(mSelectedMapId);
        } else {
            loadMap(maps.get(0).getId());
        }

    }

    /**
     * Replaces the map container's content, inside this fragment's child manager, with a fragment
     * chosen by the map's type: "gps", "parking" or "basic". If the model cannot be loaded, the
     * method returns before committing, so the container keeps its current content. A type outside
     * those three commits an empty transaction, which also leaves the container unchanged.
     */
    private void loadMap(long mapId) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        try {
            Map map = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId);
            String type = map.getMapType();
            switch(type) {
                case "gps":
                    FestMapFragment festMapFragment = FestMapFragment.newInstance(mapId, null, 0);
                    transaction.replace(R.id.map_container, festMapFragment);
                    break;
                case "parking":
                    ParkingMapFragment parkingMapFragment = ParkingMapFragment.newInstance(mapId, null, 0);
                    transaction.replace(R.id.map_container, parkingMapFragment);
                    break;
                case "basic":
                    BasicMapFragment basicMapFragment = BasicMapFragment.newInstance(mapId);
                    transaction.replace(R.id.map_container, basicMapFragment);
                    break;
            }
        } catch (Exception e) {
            return;
        }

        transaction.commit();

    }

    /**
     * Sets the header to the name of the map with this id. An id of 0 names the first map, and an
     * id not in the list leaves the header as it was.
     */
    private void setMapTitle(long mapId, List<Map> maps) {
        if (mapId == 0) {
            mMapNameTv.setText(maps.get(0).getDisplayName());
            return;
        }
        for (int i = 0; i < maps.size(); i++) {
            if (maps.get(i).getId() == mapId) {
                mMapNameTv.setText(maps.get(i).getDisplayName());
            }
        }
    }

    private List<Map> getMaps(long mapId) {
        List<Map> maps = new ArrayList<>();

        Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());
        // Rows come back in ascending SortOrder, which decides both the first-map fallback and the
        // order of the dialog list.
        String query = "SELECT * FROM Maps WHERE ParentMapId = " + mapId + " ORDER BY SortOrder ASC";

        Cursor cursor = db.rawQuery(query);
        try {
            // If loading a row throws, the loop stops and the maps read so far are returned. The
            // cursor is closed either way.
            while (cursor.moveToNext()) {
                Map map = (Map) Map.LOADER.loadModel(cursor);
                maps.add(map);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return maps;
    }

    /**
     * Swaps the header background between its selected and normal drawables, driven by pin
     * selection events.
     */
    private void toggleSelectorOverlay(boolean selected) {
        if (selected) {
            mMapSelectorLayout.setBackground(
                    getActivity().getResources().getDrawable(R.drawable.maps_layers_btn_s));
        } else {
            mMapSelectorLayout.setBackground(
                    getActivity().getResources().getDrawable(R.drawable.maps_layers_btn));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Written here so onViewCreated can restore the choice after recreation.
        outState.putLong(SELECTED_MAP_ID, mSelectedMapId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is limited to the started period, so pin events only reach a started
        // fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseFestMapFragment.SelectedPin pin) {
        toggleSelectorOverlay(pin.isSelected());
    }
}
