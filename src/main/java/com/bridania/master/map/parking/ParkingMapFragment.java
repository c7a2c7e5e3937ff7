/*
 * Shows a parking map. Once the map is ready, it fetches the current parking status, stores it
 * through the shared view model, builds the parking and saved pins, and adds them to two cluster
 * managers. A failed status fetch shows a dialog, but the map still loads from the data already
 * stored. The pending load is held in a CompositeDisposable that is replaced whenever the view is
 * built again and disposed on destroy. The filters menu item, shown only when the map enables
 * filters, opens the parking filters page over the activity.
 */
package com.bridania.master.map.parking;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.BaseFestMapFragment;
import com.bridania.master.map.MapActivity;
import com.bridania.master.map.filter.MapFiltersFragment;
import com.bridania.master.map.models.Pin;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ParkingMapFragment extends BaseFestMapFragment {

    private static final String TAG = "ParkingMapFragment";
    private CompositeDisposable mCompositeDisposable;

    public static ParkingMapFragment newInstance(long mapId, String pinType, long pinId) {
        ParkingMapFragment parkingMapFragment = new ParkingMapFragment();

        Bundle args = new Bundle();
        args.putLong("map_id", mapId);
        args.putString("pin_type", pinType);
        args.putLong("pin_id", pinId);

        parkingMapFragment.setArguments(args);

        return parkingMapFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A view made again (back stack) ends a load still bound to the old one.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
        mCompositeDisposable = new CompositeDisposable();

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The readiness callback goes to this fragment's onMapReady, where the parking load
        // starts.
        mapFragment.getMapAsync(this);
    }

    /**
     * The dialog is not cancelable, so it closes only through the OK button.
     */
    private void showUpdateFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.parking_update_error_title)
                .setMessage(R.string.parking_update_error_message)
                .setCancelable(false)
                .setPositiveButton(R.string.livechat_okay, null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // The map can become ready after the fragment has detached, and nothing below can run
        // without a context.
        if (getContext() == null) {
            return;
        }

        int appId = PreferencesFactory.getActiveAppPreferences().getAppId();
        Database database = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        // The status request and the saving run on a computation thread. An unsuccessful HTTP
        // response is turned into an error, just like a network failure.
        Disposable disposable = FestApiClient.getInstance().getService().getParkingStatus(appId)
                .subscribeOn(Schedulers.computation())

                .flatMapCompletable(response -> {
                    if (response.isSuccessful()) {
                        return getMapViewModel().saveParkingData(response.body());
                    } else {
                        // Either kind of error moves to the main thread to show the dialog and is
                        // then swallowed, so the chain goes on to build the map from stored data.
                        return Completable.error(new Throwable("Failed to update Parking data."));
                    }
                })

                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> showUpdateFailedDialog())
                .onErrorResumeNext(throwable -> Completable.complete())

                .observeOn(Schedulers.computation())
                .andThen(getMapViewModel().initializeParkingMap(getContext(), database, getMap().getId()))
                .andThen(getMapViewModel().initializeSavedPins(getContext(), database, getMap().getId()))

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {

                    // The cluster managers are set up with the pin icon map first, because the add
                    // calls below use them.
                    initializeClusters(getMapViewModel().getPinIconMap());

                    for (Pin pin : getMapViewModel().getMarkerMap().values()) {
                        // Pins that can group go to the grouping manager and the rest go to the
                        // plain one, so each pin lands in exactly one.
                        if (pin.canGroup()) {
                            getGroupingClusterManager().addItem(pin);
                        } else {
                            getClusterManager().addItem(pin);
                        }
                    }

                    // Each manager is clustered after all pins are added, which renders the new
                    // items.
                    getGroupingClusterManager().cluster();
                    getClusterManager().cluster();

                    if (getMap().isFiltersEnabled()) {
                        // The filter action appears only for maps with filters enabled, and its
                        // menu comes from map_menu in onCreateOptionsMenu.
                        setHasOptionsMenu(true);
                    }

                    if (mPinType != null && mPinId != MapActivity.NO_ID && mPinType.equals("PARKING")) {

                        // The marker key is "4_" followed by the pin id, so id 12 looks up "4_12".
                        // The pin is then shown at zoom 16.
                        Pin pin = getMapViewModel().getMarkerMap().get("4_" + mPinId);
                        handleMarkerClick(pin, 16f);

                    }

                }, Throwable::printStackTrace);

        // The chain is held here so onDestroy, or a rebuilt view, can dispose it before its
        // callbacks touch views that are gone.
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filters) {

            FragmentManager fm = getActivity().getSupportFragmentManager();
            ParkingFiltersFragment fragment = ParkingFiltersFragment.newInstance(getMap().getId());
            // The result goes to the parent fragment with the map filters request code, not to
            // this fragment.
            fragment.setTargetFragment(getParentFragment(), MapFiltersFragment.MAP_FILTERS_RESULT);
            FragmentTransaction transaction = fm.beginTransaction();

            transaction.setCustomAnimations(R.anim.filter_in_right, R.anim.filter_out_right, R.anim.filter_in_right, R.anim.filter_out_right);
            transaction.add(android.R.id.content, fragment);
            transaction.addToBackStack(null);
            transaction.commit();

        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Stops any running load so its callbacks no longer run after the fragment is gone.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }
}
