/*
 * Opens the right screen for one map. It reads the map id and an optional pin type and pin id from
 * the intent, looks the map up through ModelCore and titles the bar with the map's display name.
 * On a first creation it then picks a fragment by the map's type string, or hands a deep-link map
 * to another app and closes. Any failure during the lookup or setup is printed, and the activity
 * is left showing only its layout and toolbar.
 */
package com.bridania.master.map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.multilevel.MultiLevelMapFragment;
import com.bridania.master.map.parking.ParkingMapFragment;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.Utils;

/**
 * Activity to display a map fragment. Fragment created based on map type
 */
public class MapActivity extends BaseActivity {

    /**
     * Intent extra keys, which FestMapFragment also uses as its argument keys.
     */
    public static final String MAP_ID = "map_id";
    public static final String PIN_TYPE = "pin_type";
    public static final String PIN_ID = "pin_id";
    public static final String MAP_LEVEL = "map_level";
    /**
     * The default used when a map or pin id is missing.
     */
    public static final long NO_ID = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);

        // A missing map id falls back to NO_ID, which is still passed to the model lookup below.
        long mapId = getIntent().getLongExtra(MAP_ID, NO_ID);

        String pinType = getIntent().getStringExtra(PIN_TYPE);
        long pinId = getIntent().getLongExtra(PIN_ID, NO_ID);
        int mapLevel = getIntent().getIntExtra(MAP_LEVEL, 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        try {
            Map map = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId);

            if(map.getDisplayName() != null && !map.getDisplayName().isEmpty()) {
                setTitle(Utils.formatTitleText(this, map.getDisplayName()));
            } else {
                setTitle(Utils.formatTitleText(this, map.getDisplayName()));
            }

            // A recreated activity keeps the map screen its fragment manager brought back, with
            // that screen's state (e.g. the level chosen on a multi-level map).
            if (savedInstanceState != null) {
                return;
            }

            // Only the five type strings below open anything; any other type leaves the container
            // empty.
            switch (map.getMapType()) {
                case "gps":
                    // Only the gps and parking screens receive the requested pin; the basic and
                    // multi-level screens get just the map id.
                    openGpsMap(map.getId(), pinType, pinId);
                    break;
                case "basic":
                    openBasicMap(map.getId());
                    break;
                case "parking":
                    openParkingMap(map.getId(), pinType, pinId);
                    break;
                case "multi_level":
                    openMultiLevelMap(map.getId());
                    break;
                case "deeplink":
                    openDeepLinkMap(map.getDeepLinkUri());
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openBasicMap(long mapId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever is already in the container, so only this map screen remains
        // there.
        transaction.replace(R.id.container, BasicMapFragment.newInstance(mapId));
        transaction.commit();
    }

    private void openGpsMap(long mapId, String pinType, long pinId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, FestMapFragment.newInstance(mapId, pinType, pinId));
        transaction.commit();
    }

    private void openParkingMap(long mapId, String pinType, long pinId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, ParkingMapFragment.newInstance(mapId, pinType, pinId));
        transaction.commit();
    }

    private void openMultiLevelMap(long mapId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, MultiLevelMapFragment.newInstance(mapId));
        transaction.commit();
    }

    private void openDeepLinkMap(String deepLinkUri) {
        Uri uri = Uri.parse(deepLinkUri);

        Intent deepLinkIntent = new Intent();

        // ACTION_VIEW with the map's deep-link URI lets the system choose which app handles it.
        deepLinkIntent.setAction(Intent.ACTION_VIEW);
        deepLinkIntent.setData(uri);

        startActivity(deepLinkIntent);
        // Finishing keeps this empty map screen out of the task, so pressing back returns to
        // wherever the map was opened from.
        finish();
    }
}
