/*
 * Runs the map search screen: a SearchView over a TabLayout and ViewPager with one results page
 * per pin category. onViewCreated starts MapSearchViewModel.initialize on a background thread with
 * the map id and pin list, and when that completes loads every category as a tab. An empty or
 * cleared query brings back that full set, while a submitted query asks MapSearchDatabaseHelper
 * which categories match and builds tabs only for those, each a MapSearchResultsFragment given a
 * category id and the query (null for the full set). A dark overlay covers the results while the
 * field has focus, and all Rx work is collected in one CompositeDisposable that onDestroy
 * disposes.
 */
package com.bridania.master.map.search;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MapSearchFragment extends Fragment {

    public static final String TAG = "MapSearchFragment";
    public static final String MAP_PINS = "map_pins";
    public static final String MAP_ID = "map_id";

    /**
     * Created in onViewCreated and passed to the view model's initialize as well as used by
     * search, so both work on the same search database.
     */
    private MapSearchDatabaseHelper mMapSearchDatabaseHelper;
    private SearchView mSearchView;
    private FrameLayout mDarkOverlay;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private LinearLayout mNoResultsLayout;
    private MapSearchViewModel mMapSearchViewModel;

    /**
     * Collects the initialize subscription and every category load; disposed in onDestroy.
     */
    private CompositeDisposable mCompositeDisposable;

    /**
     * mapPins travels as a string ArrayList in the arguments and is handed unchanged to the view
     * model's initialize.
     */
    public static MapSearchFragment newInstance(long mapId, ArrayList<String> mapPins) {
        MapSearchFragment fragment = new MapSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(MAP_ID, mapId);
        bundle.putStringArrayList(MAP_PINS, mapPins);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.search_activity, container, false);
        // Required in order for onCreateOptionsMenu to get called.
        setHasOptionsMenu(true);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        mSearchView = root.findViewById(R.id.search_view);
        mTabLayout = root.findViewById(R.id.tab_layout);
        mViewPager = root.findViewById(R.id.view_pager);
        mNoResultsLayout = root.findViewById(R.id.no_results);
        mDarkOverlay = root.findViewById(R.id.dark_overlay);

        mDarkOverlay.setVisibility(View.GONE);
        mNoResultsLayout.setVisibility(View.GONE);

        TextView searchText = mSearchView.findViewById(R.id.search_src_text);
        // search_src_text is the SearchView's own text field, looked up through the appcompat id
        // so its size can be set to 16sp.
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        toolbar.setTitle(Utils.formatTitleText(getContext(), getString(R.string.filter)));

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // The up arrow is replaced by a tinted close icon; mutate gives this drawable its own
            // state so the tint does not spread to other uses of the same resource.
            final Drawable upArrow = getResources().getDrawable(R.drawable.ic_close_black_36dp);
            DrawableCompat.setTint(upArrow.mutate(), getResources().getColor(R.color.nav_bar_text_color));
            toolbar.setNavigationIcon(upArrow);
        }
        toolbar.setNavigationOnClickListener(view -> getFragmentManager().popBackStack());

        setHasOptionsMenu(true);

        return root;
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        long mapId = getArguments().getLong(MAP_ID);
        final ArrayList<String> mapPins = getArguments().getStringArrayList(MAP_PINS);

        mCompositeDisposable = new CompositeDisposable();
        mMapSearchDatabaseHelper = new MapSearchDatabaseHelper(getContext());
        mMapSearchViewModel = ViewModelProviders.of(getActivity()).get(MapSearchViewModel.class);

        // Tapping the overlay drops focus, which the focus listener below turns into hiding the
        // overlay.
        mDarkOverlay.setOnClickListener(view -> mSearchView.clearFocus());

        mSearchView.setOnQueryTextFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                mDarkOverlay.setVisibility(View.VISIBLE);
            } else {
                mDarkOverlay.setVisibility(View.GONE);
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submit shows every category, the same as clearing the text.
                if (query.length() == 0) {
                    loadAllCategories();
                } else {
                    search(query);
                }
                mSearchView.clearFocus();
                // Returning false leaves the SearchView to run its default submit handling after
                // this.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing shows the overlay again even after focus was cleared; only empty text
                // reloads anything, and other text waits for a submit.
                if (mDarkOverlay.getVisibility() != View.VISIBLE) {
                    mDarkOverlay.setVisibility(View.VISIBLE);
                }
                if (newText.length() == 0) {
                    loadAllCategories();
                }
                return false;
            }
        });

        // Keeps up to four pages on each side of the current tab alive, so nearby tabs are not
        // torn down on every swipe.
        mViewPager.setOffscreenPageLimit(4);

        Database database = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        // The tables are built on a new thread and the completion callback runs on the main
        // thread, where loadAllCategories is safe to call since it touches views only in its own
        // main-thread subscriber.
        final Disposable disposable = mMapSearchViewModel.initialize(mMapSearchDatabaseHelper, database, mapId, mapPins)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> loadAllCategories());

        mCompositeDisposable.add(disposable);
    }

    private void showNoResults() {
        mViewPager.setVisibility(View.GONE);
        mTabLayout.setVisibility(View.GONE);
        mNoResultsLayout.setVisibility(View.VISIBLE);
    }

    private void hideNoResults() {
        mViewPager.setVisibility(View.VISIBLE);
        mTabLayout.setVisibility(View.VISIBLE);
        mNoResultsLayout.setVisibility(View.GONE);
    }

    /**
     * Reloads the full, unfiltered tab set, reading categories off the main thread and giving each
     * page a null query.
     */
    private void loadAllCategories() {
        Disposable disposable = Single.fromCallable(
                () -> {
                    final List<MapPinCategories> categories = mMapSearchViewModel.getAllCategories();
                    final LinkedHashMap<String, MapSearchResultsFragment> fragments = new LinkedHashMap<>();

                    for (final MapPinCategories pinCategory : categories) {
                        MapSearchResultsFragment fragment = MapSearchResultsFragment.newInstance(pinCategory.getId(), null);
                        // Tabs are keyed by category name, so two categories with the same name
                        // leave only the later one; the LinkedHashMap keeps the view model's order
                        // for the tabs.
                        fragments.put(pinCategory.getName(), fragment);
                    }

                    return fragments;
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> {
                    // An empty map means the view model returned no categories, shown with the
                    // no-results layout.
                    if (results.isEmpty()) {
                        showNoResults();
                    } else {

                        hideNoResults();

                        // The child fragment manager owns the pages, so they go with this screen.
                        final MapSearchTabAdapter adapter = new MapSearchTabAdapter(getChildFragmentManager());
                        adapter.setFragmentMap(results);
                        mViewPager.setAdapter(adapter);
                        mTabLayout.setupWithViewPager(mViewPager);
                    }
                    // Before the search tables are built there are no categories to read; the
                    // build loads them once it completes.
                }, Throwable::printStackTrace);

        mCompositeDisposable.add(disposable);
    }

    /**
     * Searches the search table to discover the relevant categories. Once those categories are acquired
     * fragments containing the search results will be created and shown in a fragment adapter. In order to create
     * the fragment, the category id and query will be passed in so that it can search the search table for the results.
     *
     * @param query The text to search for.
     */
    private void search(String query) {
        // Runs on the calling main thread, unlike loadAllCategories. The helper returns null when
        // no category matches, which falls through to showNoResults.
        final Cursor cursor = mMapSearchDatabaseHelper.getCategoriesForQuery(query);
        if (cursor != null) {
            final LinkedHashMap<String, MapSearchResultsFragment> fragments = new LinkedHashMap<>();

            try {
                // The helper has already moved to the first row, so moving there again is
                // harmless; column 0 is read as the category id and column 1 as its name.
                if (cursor.moveToFirst()) {
                    do {
                        final long categoryId = cursor.getLong(0);
                        final MapSearchResultsFragment searchResultsFragment = MapSearchResultsFragment.newInstance(categoryId, query);
                        // As in loadAllCategories, categories with equal names collapse into one
                        // tab.
                        fragments.put(cursor.getString(1), searchResultsFragment);
                    } while (cursor.moveToNext());
                }
            }
            finally {
                cursor.close();
            }

            // A fresh adapter replaces the previous tabs on each search, and setupWithViewPager
            // rebuilds the tab strip from its page titles.
            if (!fragments.isEmpty()) {
                hideNoResults();
                final MapSearchTabAdapter adapter = new MapSearchTabAdapter(getChildFragmentManager());
                adapter.setFragmentMap(fragments);
                mViewPager.setAdapter(adapter);
                mTabLayout.setupWithViewPager(mViewPager);
                return;
            }
        }
        showNoResults();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu, so this screen's toolbar shows none;
        // setHasOptionsMenu in onCreateView is what makes this callback run.
        menu.clear();
    }

    @Override
    public void onDestroy() {
        // Cancels a pending initialize or category load so its callback cannot update views after
        // the fragment is destroyed.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }
}
