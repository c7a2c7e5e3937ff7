/*
 * Builds the filter screen for one map: a list of pin categories and, when the map allows location
 * sharing, a sharing toggle, a Facebook login row and a list of friends. onViewCreated loads the
 * map through ModelCore and the categories through the activity-scoped MapViewModel, then wires
 * every click. A category tap either opens SavedPinsFragment or MapTypesFragment over the content
 * view or toggles the category in the database. Friend lists come from the view model's held
 * friends or from an Rx request whose subscription sits in a CompositeDisposable disposed in
 * onDestroy.
 */
package com.bridania.master.map.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.map.MapViewModel;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.map.savedpins.SavedPinsFragment;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestToggle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapFiltersFragment extends Fragment {
    private static final String TAG = "MapFiltersFragment";

    public static final String MAP_ID = "map_id";
    public static final int MAP_FILTERS_RESULT = 284;

    /**
     * Obtained from the activity, so it is shared with any other fragment of that activity that
     * asks for MapViewModel.
     */
    private MapViewModel mMapViewModel;

    /**
     * Holds the friend-loading subscription so onDestroy can cancel it.
     */
    private CompositeDisposable mCompositeDisposable;

    private FacebookFragment mFacebookFragment;

    private Map mMap;

    /**
     * Kept as a field because both displayFacebookFriends and the loadFacebookFriends callback
     * replace its adapter.
     */
    private RecyclerView mFriendsRecyclerView;

    public static MapFiltersFragment newInstance(long mapId) {
        MapFiltersFragment mapFiltersFragment = new MapFiltersFragment();
        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);
        mapFiltersFragment.setArguments(args);
        return mapFiltersFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_filters_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed for onCreateOptionsMenu below to be called, which clears the menu.
        setHasOptionsMenu(true);
        mCompositeDisposable = new CompositeDisposable();
        mFacebookFragment = FacebookFragment.getInstance(getFragmentManager());

        // ViewModelProviders.of(getActivity()) returns the instance owned by the activity, not a
        // new one per fragment.
        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);

        long mapId = getArguments().getLong(MAP_ID);
        RecyclerView mapPinCategoriesRecyclerView = view.findViewById(R.id.points_of_interest_recylerview);
        mapPinCategoriesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        LinearLayout friendsLayout = view.findViewById(R.id.friends);
        LinearLayout mapFilterFacebooksFriendsLayout = view.findViewById(R.id.friends_list);

        mFriendsRecyclerView = view.findViewById(R.id.friends_recylerview);
        RelativeLayout facebookLoginLayout = view.findViewById(R.id.facebook_login_btn);
        RelativeLayout locationShareLayout = view.findViewById(R.id.map_filter_location_share);
        FestToggle toggle = view.findViewById(R.id.map_filter_location_toggle);

        mFriendsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        toolbar.setTitle(Utils.formatTitleText(getContext(), getString(R.string.map_filters)));
        try {
            mMap = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Category filters are read from and written to the database of the currently active app.
        Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        // The friend section has three states: sharing disabled on the map hides all of it; no
        // Facebook token shows only the login row; with a token the share row shows, and the
        // friends list appears only while location is shared, filled from the friends the view
        // model already holds.
        if (mMap.isLocationSharingEnabled()) {
            friendsLayout.setVisibility(View.VISIBLE);
            locationShareLayout.setVisibility(View.VISIBLE);

            toggle.setChecked(LocationShareManager.isSharingLocation());

            if (FacebookUtil.getAccessToken() != null) {
                mapFilterFacebooksFriendsLayout.setVisibility(View.VISIBLE);
                facebookLoginLayout.setVisibility(View.GONE);

                if (LocationShareManager.isSharingLocation()) {
                    friendsLayout.setVisibility(View.VISIBLE);
                    mapFilterFacebooksFriendsLayout.setVisibility(View.VISIBLE);
                    displayFacebookFriends();
                } else {
                    friendsLayout.setVisibility(View.VISIBLE);
                    mapFilterFacebooksFriendsLayout.setVisibility(View.GONE);
                }
            } else {
                mapFilterFacebooksFriendsLayout.setVisibility(View.GONE);
                facebookLoginLayout.setVisibility(View.VISIBLE);
                locationShareLayout.setVisibility(View.GONE);
            }
        } else {
            friendsLayout.setVisibility(View.GONE);
            mapFilterFacebooksFriendsLayout.setVisibility(View.GONE);
            locationShareLayout.setVisibility(View.GONE);
        }

        // The state shown is read back from LocationShareManager after toggling, so the switch
        // always matches the manager, however toggle() and the manager's own toggle combine.
        toggle.setOnClickListener(v -> {
            toggle.toggle();
            LocationShareManager.toggleLocationSharing();

            toggle.setChecked(LocationShareManager.isSharingLocation());

            if (toggle.isChecked()) {
                AnalyticsManagerVersion4.trackEvent(getContext(),
                        getString(R.string.analytics_category_maps),
                        getString(R.string.analytics_action_share_location),
                        getString(R.string.analytics_label_on));
                // Turning sharing on fetches friends and their pins again; turning it off removes
                // friend pins from the map and hides the list.
                loadFacebookFriends();
                mapFilterFacebooksFriendsLayout.setVisibility(View.VISIBLE);

            } else {
                AnalyticsManagerVersion4.trackEvent(getContext(),
                        getString(R.string.analytics_category_maps),
                        getString(R.string.analytics_action_share_location),
                        getString(R.string.analytics_label_off));
                mMapViewModel.removeFriendsFromMap();
                mapFilterFacebooksFriendsLayout.setVisibility(View.GONE);
            }
        });

        // Only onFinished changes the screen; a cancelled or failed login leaves the login row in
        // place.
        facebookLoginLayout.setOnClickListener(v -> mFacebookFragment.loginWithCallback(new FacebookFragment.FacebookCallbackListener() {
            @Override
            public void onFinished() {
                AnalyticsManagerVersion4.trackEvent(getContext(),
                        getString(R.string.analytics_category_maps),
                        getString(R.string.analytics_action_connect_account),
                        getString(R.string.analytics_label_facebook));

                // Friends and their pins load only while the location is shared, as with the toggle.
                if (LocationShareManager.isSharingLocation()) {
                    loadFacebookFriends();
                }
                facebookLoginLayout.setVisibility(View.GONE);
                locationShareLayout.setVisibility(View.VISIBLE);
                toggle.setChecked(LocationShareManager.isSharingLocation());
            }

            @Override
            public void onCanceled() {

            }

            @Override
            public void onError() {

            }
        }));

        // Each category's pin-type count is queried once here, and hasTypes is true only above one
        // type: a category with 1 type toggles in place, while one with 3 opens MapTypesFragment.
        final List<MapPinCategoryFilter> mapPinCategoryFilters = mMapViewModel.getMapPinCategories(db, mapId);

        for (MapPinCategoryFilter mapPinCategoryFilter : mapPinCategoryFilters) {
            mapPinCategoryFilter.setHasTypes(mMapViewModel.getMapPinTypeCount(db, mapId, mapPinCategoryFilter.getId()) > 1);
        }

        MapFiltersAdapter mapFiltersAdapter = new MapFiltersAdapter(mapPinCategoryFilters, (mapPinCategoryFilter, checkBox) -> {
            // The saved-pin category is matched by id against the map, not by entity type, and is
            // checked before hasTypes, so it opens SavedPinsFragment even if it has several types.
            if (mapPinCategoryFilter.getId() == mMap.getSavedPinCategoryId()) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                SavedPinsFragment newFragment = SavedPinsFragment.newInstance(mapId, mapPinCategoryFilter.getId());

                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // Add this fragment over the content view and put the transaction on the back stack
                transaction.setCustomAnimations(R.anim.filter_in_right, R.anim.filter_out_right, R.anim.filter_in_right, R.anim.filter_out_right);
                transaction.add(android.R.id.content, newFragment);
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();
            } else if (mapPinCategoryFilter.hasTypes()) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                MapTypesFragment newFragment = MapTypesFragment.newInstance(mapId, mapPinCategoryFilter.getId());

                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // Add this fragment over the content view and put the transaction on the back stack
                transaction.setCustomAnimations(R.anim.filter_in_right, R.anim.filter_out_right, R.anim.filter_in_right, R.anim.filter_out_right);
                transaction.add(android.R.id.content, newFragment);
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();
            }
            else {
                // The adapter left the checkbox unchanged, so it is flipped here and the new value
                // is saved for this category and map.
                checkBox.setChecked(!checkBox.isChecked());
                mMapViewModel.updateCategory(db, mapPinCategoryFilter.getId(), mapId, checkBox.isChecked());
                // Analytics receives 1 when the category was turned on and 0 when it was turned
                // off.
                long value = checkBox.isChecked() ? 1 : 0;
                AnalyticsManagerVersion4.trackEvent(getContext(),
                        getString(R.string.analytics_category_map) + " " + mMap.getDisplayName(),
                        getString(R.string.analytics_action_filter),
                        mapPinCategoryFilter.getName(),
                        value);
            }
        });

        mapPinCategoriesRecyclerView.setAdapter(mapFiltersAdapter);

    }

    /**
     * Shows the friends the view model already holds without a new request; used when the screen
     * opens with a token and sharing on.
     */
    private void displayFacebookFriends() {
        List<MapPinCategoryFilter> friendsList = new ArrayList<>();

        // Copies each value of the id-keyed friends map into a plain list so it can be sorted;
        // keyAt walks the entries by position.
        for (int index = 0; index < mMapViewModel.getFriendsMap().size(); ++index) {
            long key = mMapViewModel.getFriendsMap().keyAt(index);
            MapPinCategoryFilter mapPinCategoryFilter = mMapViewModel.getFriendsMap().get(key);
            friendsList.add(mapPinCategoryFilter);
        }

        // String.compareTo is case-sensitive, so "Zoe" sorts before "adam" because upper-case
        // letters come first.
        Collections.sort(friendsList, new Comparator<MapPinCategoryFilter>() {
            @Override
            public int compare(MapPinCategoryFilter o1, MapPinCategoryFilter o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        FriendFiltersAdapter friendFiltersAdapter = new FriendFiltersAdapter(friendsList, new MapFiltersAdapter.OnClickFilterListener() {

            @Override
            public void onClick(MapPinCategoryFilter mapPinCategoryFilter, CheckBox checkBox) {
                // Flips the checkbox itself, since the adapter left it unchanged; only entries of
                // the FRIEND entity type update a pin.
                checkBox.setChecked(!checkBox.isChecked());

                if (mapPinCategoryFilter.getEntityType() == MapPinCategoryFilter.FRIEND) {
                    mMapViewModel.updateFriendPin(mapPinCategoryFilter.getId(), checkBox.isChecked());
                }
            }
        });

        mFriendsRecyclerView.setAdapter(friendFiltersAdapter);
    }

    /**
     * Requests the friend list on a computation thread and handles the result on the main thread,
     * where sorting, showing friend pins and replacing the adapter happen together; errors are
     * only printed. The two boolean arguments go to getFacebookFriends unchanged.
     */
    final void loadFacebookFriends() {
        mCompositeDisposable.add(mMapViewModel.getFacebookFriends(getContext(), true, true)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(friends -> {

                    Collections.sort(friends, new Comparator<MapPinCategoryFilter>() {
                        @Override
                        public int compare(MapPinCategoryFilter o1, MapPinCategoryFilter o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });

                    FriendFiltersAdapter friendFiltersAdapter = new FriendFiltersAdapter(friends, (mapPinCategoryFilter, checkBox) -> {
                        checkBox.setChecked(!checkBox.isChecked());

                        if (mapPinCategoryFilter.getEntityType() == MapPinCategoryFilter.FRIEND) {
                            mMapViewModel.updateFriendPin(mapPinCategoryFilter.getId(), checkBox.isChecked());
                        }
                    });

                    // Pins are shown for the whole fetched list, before the user can uncheck
                    // anyone in the new adapter.
                    mMapViewModel.showFriendPins(friends);
                    mFriendsRecyclerView.setAdapter(friendFiltersAdapter);

                }, Throwable::printStackTrace));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes items the activity or other fragments added, so this screen's toolbar
        // shows only the up button.
        menu.clear();
    }

    @Override
    public void onDestroy() {
        // Disposing cancels a friend request still in flight, so its callback cannot touch the
        // views of a destroyed fragment.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }
}
