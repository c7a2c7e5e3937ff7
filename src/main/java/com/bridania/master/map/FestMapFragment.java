/*
 * Shows a festival map whose pins are split across two cluster managers, and lets the user save
 * and remove pins of their own. Once the map is ready, one Rx chain loads the map, its pin
 * categories and its saved pins off the main thread. It then adds every pin to the clusters on the
 * main thread and fetches friend pins. Back on the main thread, it shows those friends, turns on
 * the options menu and selects a requested pin if one was passed in. The chain's subscription is
 * held in a disposable set that is created with the view and disposed in onDestroy.
 */
package com.bridania.master.map;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.filter.MapFiltersFragment;
import com.bridania.master.map.models.Pin;
import com.bridania.master.model.SavedPin;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.LocationShareManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * Fragment to display a festival map
 */
public class FestMapFragment extends BaseFestMapFragment {

    private static final String TAG = FestMapFragment.class.getSimpleName();

    /**
     * Stores the arguments under MapActivity's key constants; a pin id of MapActivity.NO_ID means
     * no pin is to be opened once loading ends.
     */
    public static FestMapFragment newInstance(long mapId, String pinType, long pinId) {
        FestMapFragment festMapFragment = new FestMapFragment();

        Bundle args = new Bundle();
        args.putLong(MapActivity.MAP_ID, mapId);
        args.putString(MapActivity.PIN_TYPE, pinType);
        args.putLong(MapActivity.PIN_ID, pinId);

        festMapFragment.setArguments(args);

        return festMapFragment;
    }

    private CompositeDisposable mCompositeDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This must exist before getMapAsync below, because its onMapReady callback adds the
        // loading subscription to it.
        mCompositeDisposable = new CompositeDisposable();

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_menu, menu);
        inflater.inflate(R.menu.map_search_menu, menu);
        // Both menus are inflated, and then each action is hidden unless the current map enables
        // it.
        menu.findItem(R.id.action_filters).setVisible(getMap().isFiltersEnabled());
        menu.findItem(R.id.action_search).setVisible(getMap().isSearchEnabled());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filters) {

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            MapFiltersFragment fragment = MapFiltersFragment.newInstance(getMap().getId());
            // The filter screen reports back to this fragment's parent under the
            // MAP_FILTERS_RESULT request code. It is added over the whole activity content and put
            // on the back stack, so pressing back removes it.
            fragment.setTargetFragment(getParentFragment(), MapFiltersFragment.MAP_FILTERS_RESULT);
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.setCustomAnimations(R.anim.filter_in_right, R.anim.filter_out_right,
                    R.anim.filter_in_right, R.anim.filter_out_right);
            transaction.add(android.R.id.content, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else if (item.getItemId() == R.id.action_search) {
            openSearch();
        }

        // Returns true for every item, including items this fragment does not handle.
        return true;
    }


    @Override
    public void onMapReady(final GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // The callback can arrive after the fragment has been detached, and without a context
        // nothing here can load.
        if (getContext() == null) {
            return;
        }

        final Database database = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());
        final FestMapFragment fragment = this;
        HashMap<Long, Bitmap> bitmapMap = getMapViewModel().getPinIconMap();
        // The clusters are set up with the category icons before the chain below adds any pins to
        // them.
        initializeClusters(bitmapMap);
        // A long press saves a pin there, on a map with a saved-pin category; a tap on the info
        // window of a selected saved pin offers to remove it.
        if (getMap().getSavedPinCategoryId() != 0) {
            googleMap.setOnMapLongClickListener(latLng -> saveNewPin(database, latLng));
        }
        googleMap.setOnInfoWindowClickListener(marker -> {
            // The marker's tag holds the Pin it was made for, and only saved pins can be removed
            // through the info window.
            Pin pin = (Pin) marker.getTag();
            if (pin.getType() == Pin.SAVED_PIN) {
                removeSavedPin(database, pin);
            }
        });
        // The three loads run in order on a new thread. observeOn then moves loadInitialPins to
        // the main thread, since it touches the cluster managers, and moves the friend lookup to
        // the computation pool.
        Disposable disposable = getMapViewModel().initializeMap(getContext(), database, getMap().getId())
                //initialize map pin categories
                .andThen(getMapViewModel().initializeMapPinCategories(database, getMap().getId()))
                //initialize saved pins
                .andThen(getMapViewModel().initializeSavedPins(database, getMap().getId(), getMap().getSavedPinCategoryId()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                //add the pins to the cluster managers
                .andThen(loadInitialPins())
                .observeOn(Schedulers.computation())
                //get facebook friends
                .andThen(getMapViewModel().getFacebookFriends(getContext(), LocationShareManager.isSharingLocation(), getMap().isLocationSharingEnabled()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(friendPins -> {
                    if (fragment.getActivity() == null) {
                        return;
                    }
                    // Friend pins are shown only while this device is sharing its location.
                    if (LocationShareManager.isSharingLocation()) {
                        fragment.getMapViewModel().showFriendPins(friendPins);
                    }

                    if (fragment.getMap().isFiltersEnabled() || fragment.getMap().isSearchEnabled()) {
                        // The options menu is turned on only after loading, and only if at least
                        // one of its actions would be visible.
                        fragment.setHasOptionsMenu(true);
                    }

                    if (fragment.mPinType != null && fragment.mPinId != MapActivity.NO_ID) {
                        // The Handler is created on the main thread, where the result is observed,
                        // so the selection runs there 500 ms later.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Pin pin;
                                // Marker keys are a type prefix followed by the entity id: POI
                                // uses "0_", STAGE uses "1_" and SAVED_PIN uses "2_". A POI with
                                // id 42 is therefore looked up as "0_42" and selected at zoom 16,
                                // and any other type selects nothing.
                                if (fragment.mPinType.equals("POI")) {
                                    pin = fragment.getMapViewModel().getMarkerMap().get("0_" + fragment.mPinId);
                                    fragment.handleMarkerClick(pin, 16);
                                } else if (fragment.mPinType.equals("STAGE")) {
                                    pin = fragment.getMapViewModel().getMarkerMap().get("1_" + fragment.mPinId);
                                    fragment.handleMarkerClick(pin, 16);
                                } else if (fragment.mPinType.equals("SAVED_PIN")) {
                                    pin = fragment.getMapViewModel().getMarkerMap().get("2_" + fragment.mPinId);
                                    fragment.handleMarkerClick(pin, 16);
                                }
                            }
                        }, 500);
                    }
                }, Throwable::printStackTrace);

        mCompositeDisposable.add(disposable);
    }

    /**
     * Asks for a name and saves a pin at the point, which shows on the map at once; an empty name
     * saves nothing.
     */
    private void saveNewPin(Database database, LatLng latLng) {
        EditText name = new EditText(getContext());
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.saved_pin_name)
                .setView(name)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (name.getText().length() == 0) {
                        return;
                    }
                    Pin pin;
                    // SavedPin.save goes through ModelCore.persistData, which needs a transaction.
                    database.beginTransactionImmediateMode();
                    try {
                        pin = getMapViewModel().createSavedPin(database, getMap(), name.getText().toString(), latLng.latitude, latLng.longitude);
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    // The new pin goes to the add-pin subject only after the transaction has
                    // ended, and only if createSavedPin returned without throwing.
                    getMapViewModel().getAddPinSubject().onNext(pin);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Asks whether to remove the saved pin; yes deletes it and takes it off the map.
     */
    private void removeSavedPin(Database database, Pin pin) {
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.saved_pin_remove, pin.getName()))
                .setPositiveButton(R.string.saved_pin_yes, (dialog, which) -> {
                    // Deleting needs only the id, so a new SavedPin is given just the pin's entity
                    // id.
                    SavedPin savedPin = new SavedPin();
                    savedPin.setId(pin.getEntityId());
                    savedPin.delete(database);
                    // Selection is cleared before the pin leaves the view model, because the info
                    // window that led here belongs to the selected marker.
                    clearSelection();
                    getMapViewModel().removeSavedPin(pin.getEntityId());
                })
                .setNegativeButton(R.string.saved_pin_no, null)
                .show();
    }

    private Completable loadInitialPins() {
        // fromCallable ignores the value that is returned. The Completable completes once the loop
        // and both cluster calls finish, and it errors if any of them throws.
        return Completable.fromCallable(() -> {

            for(Pin pin: getMapViewModel().getMarkerMap().values()) {
                // Pins that can group go to the grouping manager and the rest go to the plain one,
                // so the two sets are clustered separately.
                if (pin.canGroup()) {
                    getGroupingClusterManager().addItem(pin);
                } else {
                    getClusterManager().addItem(pin);
                }
            }

            // Each manager groups and draws the newly added items only when cluster is called.
            getGroupingClusterManager().cluster();
            getClusterManager().cluster();
            return Completable.complete();
        });
    }

    @Override
    public void onDestroy() {
        // Disposing ends the loading chain, so its main-thread callbacks do not run on a destroyed
        // fragment.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }
}
