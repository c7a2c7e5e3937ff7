package com.bridania.master.map;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.bridania.master.map.models.Pin;
import com.bridania.master.map.search.MapSearchAdapter;
import com.bridania.master.map.search.MapSearchFragment;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.clustering.Cluster;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the Google map screens (festival and parking maps). It reads the map and the deep-linked
 * pin from the arguments (MapActivity's keys), shares the activity's MapViewModel with the filter
 * screens, and draws the view model's pins through two cluster managers: one for pins that may be
 * grouped, and one whose pins are always drawn one by one. Pins the view model adds or removes
 * later go on or come off the map. A tapped pin is selected: the camera centres on it and it is
 * drawn with its selected icon, its name shown. A result picked in the map search is selected the
 * same way.
 */
public class BaseFestMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Posted on EventBus when a pin is selected on the map, and when the selection is cleared.
     */
    public static class SelectedPin {
        private final boolean selected;

        public SelectedPin(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    /** The deep-linked pin's type ("POI", "STAGE", "SAVED_PIN", "PARKING") and id, if any. */
    protected String mPinType;
    protected long mPinId;

    private Map mMap;
    private MapViewModel mMapViewModel;
    private GoogleMap mGoogleMap;
    private FestClusterManager mClusterManager;
    private FestClusterManager mGroupingClusterManager;
    private Marker mSelectedMarker;
    private final CompositeDisposable mPinDisposables = new CompositeDisposable();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        mPinType = args.getString(MapActivity.PIN_TYPE);
        // NO_ID when the screen was opened without a deep-linked pin.
        mPinId = args.getLong(MapActivity.PIN_ID, MapActivity.NO_ID);
        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);
        try {
            // On failure the error is printed and mMap stays null.
            mMap = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, args.getLong(MapActivity.MAP_ID, MapActivity.NO_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so search selections posted while the screen is stopped
        // are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, the reverse of onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Opens the map search over the screen, on the pins now on the map.
     */
    protected void openSearch() {
        // The search gets its own copy of the pins. It is added over the content and put on the
        // back stack, so Back closes it.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MapSearchFragment.newInstance(mMap.getId(), new ArrayList<>(mMapViewModel.getPinsOnMap())), MapSearchFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    /**
     * A result tapped in the map search: the search closes and the result's pin is selected (its
     * marker key is "0_" for a POI, "1_" for a stage and "2_" for a saved pin, then the id).
     */
    @Subscribe
    public void onMapEntitySelected(MapSearchAdapter.MapEntitySelected event) {
        // Pops the transaction openSearch pushed, closing the search before the pin is selected.
        getActivity().getSupportFragmentManager().popBackStack();
        String type = event.searchResultItem.getType();
        // Any type other than POI or STAGE is treated as a saved pin. For example, stage 12 looks
        // up "1_12", and the pin is shown at zoom 16.
        String prefix = "POI".equals(type) ? "0_" : "STAGE".equals(type) ? "1_" : "2_";
        // A key missing from the marker map gives null, and handleMarkerClick then does nothing.
        handleMarkerClick(mMapViewModel.getMarkerMap().get(prefix + event.searchResultItem.getEntityId()), 16);
    }

    protected Map getMap() {
        return mMap;
    }

    protected MapViewModel getMapViewModel() {
        return mMapViewModel;
    }

    /**
     * Centres the camera on the map's bounds at its initial zoom and lays the map's tiles over it.
     * The view model is emptied first: it belongs to the activity, and a multi-level map shows one
     * map after another in it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Emptied before anything is drawn, so pins from a map shown earlier in this activity
        // never reach this one.
        mMapViewModel.resetData();
        LatLngBounds bounds = LatLngBounds.builder()
                .include(new LatLng(mMap.getSWLat(), mMap.getSWLon()))
                .include(new LatLng(mMap.getNELat(), mMap.getNELon()))
                .build();
        // The camera is centred on the bounds at the map's own zoom level; it is not fitted to the
        // bounds.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), mMap.getInitialZoom()));
        // Tiles are added only when the map has an asset URL and the fragment still has a context.
        if (mMap.getAssetUrl() != null && !mMap.getAssetUrl().isEmpty() && getContext() != null) {
            googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(
                    new FestTileProvider(getContext(), mMap, PreferencesFactory.getActiveAppPreferences().getAppId())));
        }
        // A tap on the map away from any marker clears the selection.
        googleMap.setOnMapClickListener(latLng -> clearSelection());
    }

    /**
     * Builds the two cluster managers, drawing pins with the icons of bitmapMap (keyed as
     * Pin.getMapPinCategoryId()), and from now on follows the pins the view model adds and
     * removes. Groups are drawn from the map's minimum group size; a tapped group opens up in
     * place.
     */
    @SuppressWarnings("unchecked")
    protected void initializeClusters(HashMap<Long, Bitmap> bitmapMap) {
        mGroupingClusterManager = new FestClusterManager(getContext(), mGoogleMap);
        FestClusterRenderer groupingRenderer = new FestClusterRenderer(getContext(), mGoogleMap, mGroupingClusterManager, bitmapMap);
        // A minimum of 0 or less keeps the renderer's default group size.
        if (mMap.getMinGroupSize() > 0) {
            groupingRenderer.setMinClusterSize(mMap.getMinGroupSize());
        }
        mGroupingClusterManager.setRenderer(groupingRenderer);
        // The tapped group is told not to render, and reclustering then draws its pins one by one.
        // Returning true consumes the tap.
        mGroupingClusterManager.setOnClusterClickListener(cluster -> {
            groupingRenderer.setClusterToNotRender((Cluster<Pin>) cluster);
            mGroupingClusterManager.cluster();
            return true;
        });

        mClusterManager = new FestClusterManager(getContext(), mGoogleMap);
        FestClusterRenderer renderer = new FestClusterRenderer(getContext(), mGoogleMap, mClusterManager, bitmapMap);
        // Pins that may not be grouped are never drawn as a group.
        renderer.setMinClusterSize(Integer.MAX_VALUE);
        mClusterManager.setRenderer(renderer);

        for (FestClusterManager manager : new FestClusterManager[] {mGroupingClusterManager, mClusterManager}) {
            manager.setOnClusterItemClickListener(item -> {
                // A tapped single pin is selected at the current zoom, so the camera only pans.
                handleMarkerClick((Pin) item, mGoogleMap.getCameraPosition().zoom);
                return true;
            });
        }
        // GoogleMap takes a single idle listener, so both managers are fed from here and recluster
        // at the new zoom.
        mGoogleMap.setOnCameraIdleListener(() -> {
            mGroupingClusterManager.onCameraIdle();
            mClusterManager.onCameraIdle();
        });
        // A tap on the selected marker is consumed and does nothing. Otherwise the grouping
        // manager is asked first, then the other, and the first that owns the marker handles it.
        mGoogleMap.setOnMarkerClickListener(marker -> marker.equals(mSelectedMarker)
                || mGroupingClusterManager.onMarkerClick(marker) || mClusterManager.onMarkerClick(marker));

        // Cleared first, so a second call leaves no older subscription feeding the previous
        // managers.
        mPinDisposables.clear();
        // A single pin is reclustered at once. The list subjects below recluster once, after the
        // whole list.
        mPinDisposables.add(mMapViewModel.getAddPinSubject().subscribe(pin -> {
            addPin(pin);
            recluster();
        }));
        mPinDisposables.add(mMapViewModel.getDeletePinSubject().subscribe(pin -> {
            removePin(pin);
            recluster();
        }));
        mPinDisposables.add(mMapViewModel.getAddPinListSubject().subscribe(pins -> {
            for (Pin pin : pins) {
                addPin(pin);
            }
            recluster();
        }));
        mPinDisposables.add(mMapViewModel.getDeletePinListSubject().subscribe(pins -> {
            for (Pin pin : pins) {
                removePin(pin);
            }
            recluster();
        }));
    }

    protected FestClusterManager getClusterManager() {
        return mClusterManager;
    }

    protected FestClusterManager getGroupingClusterManager() {
        return mGroupingClusterManager;
    }

    /**
     * Selects the pin: the camera centres on it at the zoom given, and it is drawn on top with its
     * selected icon and its name. A null pin (a deep link to a pin the map lacks) selects nothing.
     */
    protected void handleMarkerClick(Pin pin, float zoom) {
        if (pin == null) {
            return;
        }
        clearSelection();
        // The selected pin is a separate marker drawn over its cluster item. Its icon comes from
        // the selected-icon map, keyed by the pin's category id.
        mSelectedMarker = mGoogleMap.addMarker(new MarkerOptions()
                .position(pin.getPosition())
                .title(pin.getName())
                .snippet(pin.getDescription())
                .icon(BitmapDescriptorFactory.fromBitmap(mMapViewModel.getSelectedPinIconMap().get(pin.getMapPinCategoryId()))));
        // The pin rides on the marker as its tag.
        mSelectedMarker.setTag(pin);
        mSelectedMarker.showInfoWindow();
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pin.getPosition(), zoom));
        // Posted after the marker and camera are set, so listeners see the selection already made.
        EventBus.getDefault().post(new SelectedPin(true));
    }

    protected void clearSelection() {
        // Only an actual selection is cleared and posted, so repeated taps on the empty map post
        // nothing extra.
        if (mSelectedMarker != null) {
            mSelectedMarker.remove();
            mSelectedMarker = null;
            EventBus.getDefault().post(new SelectedPin(false));
        }
    }

    private FestClusterManager managerOf(Pin pin) {
        // A pin's canGroup must stay the same between add and remove, or the removal goes to the
        // manager that does not hold it.
        return pin.canGroup() ? mGroupingClusterManager : mClusterManager;
    }

    /** The lists from the view model may hold null for a pin it does not know. */
    @SuppressWarnings("unchecked")
    private void addPin(Pin pin) {
        if (pin != null) {
            managerOf(pin).addItem(pin);
        }
    }

    @SuppressWarnings("unchecked")
    private void removePin(Pin pin) {
        if (pin != null) {
            managerOf(pin).removeItem(pin);
        }
    }

    private void recluster() {
        // Both managers recluster, since a change may touch either set.
        mGroupingClusterManager.cluster();
        mClusterManager.cluster();
    }

    @Override
    public void onDestroyView() {
        // The view model outlives this screen; its pins no longer go to this map.
        mPinDisposables.clear();
        super.onDestroyView();
    }
}
