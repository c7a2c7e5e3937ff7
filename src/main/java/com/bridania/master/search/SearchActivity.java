package com.bridania.master.search;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.search.models.SearchResults;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;

/**
 * Universal search: a search box over the artists, events and places of the festival, with one
 * tab per kind. While the box is empty it shows the recent and trending searches; a submitted
 * search is kept in the history and posted to the search API.
 */
public class SearchActivity extends BaseActivity implements SearchHistoryFragment.OnSearchItemSelectedListener {

    private SearchView mSearchView;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private LinearLayout mNoResultsLayout;
    private View mHistoryFrame;
    private SearchViewModel mSearchViewModel;
    private SearchDatabaseHelper mSearchDatabaseHelper;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.search_title);
        toolbar.setNavigationOnClickListener(view -> finish());

        mSearchView = findViewById(R.id.search_view);
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.view_pager);
        mNoResultsLayout = findViewById(R.id.no_results);
        mHistoryFrame = findViewById(R.id.search_history_frame);

        LinkedHashMap<String, SearchFragment> tabs = new LinkedHashMap<>();
        tabs.put(getString(R.string.search_artists), SearchFragment.newInstance(SearchFragment.TYPE_ARTIST));
        tabs.put(getString(R.string.search_events), SearchFragment.newInstance(SearchFragment.TYPE_EVENT));
        tabs.put(getString(R.string.search_places), SearchFragment.newInstance(SearchFragment.TYPE_POI));
        SearchTabAdapter adapter = new SearchTabAdapter(getSupportFragmentManager());
        adapter.setFragmentMap(tabs);
        mViewPager.setOffscreenPageLimit(tabs.size() - 1);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);

        mSearchDatabaseHelper = new SearchDatabaseHelper(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_history_frame, new SearchHistoryFragment())
                    .commit();
        }
        showHistory();

        mSearchViewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        mSearchViewModel.initialize();
        mSearchViewModel.getUpdatedSearchResults().observe(this, this::showResults);

        // The index is rebuilt from the festival data off the main thread; a query typed
        // meanwhile runs again once it is done.
        int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        mDisposables.add(Completable.defer(() -> mSearchViewModel.updateSearchDatabase(mSearchDatabaseHelper, appId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> search(mSearchView.getQuery().toString())));

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query.trim().length() > 0) {
                    mSearchDatabaseHelper.addSearchHistory(appId, query);
                    mSearchViewModel.postSearchQuery(query);
                    SearchHistoryFragment history = (SearchHistoryFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.search_history_frame);
                    history.updateHistory();
                }
                mSearchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                search(newText);
                return false;
            }
        });
    }

    private void search(String query) {
        if (query.trim().length() == 0) {
            showHistory();
        } else {
            mSearchViewModel.beginSearch(mSearchDatabaseHelper, query);
        }
    }

    private void showResults(SearchResults results) {
        mSearchViewModel.updateArtistsFragment(results.getArtistResults());
        mSearchViewModel.updateEventsFragment(results.getEventResults());
        mSearchViewModel.updatePoisFragment(results.getPoiResults());
        // A cleared box shows the history, whatever the last results were.
        if (mSearchView.getQuery().toString().trim().length() == 0) {
            return;
        }
        boolean none = results.getArtistResults().isEmpty() && results.getEventResults().isEmpty()
                && results.getPoiResults().isEmpty();
        mHistoryFrame.setVisibility(View.GONE);
        mNoResultsLayout.setVisibility(none ? View.VISIBLE : View.GONE);
        mTabLayout.setVisibility(none ? View.GONE : View.VISIBLE);
        mViewPager.setVisibility(none ? View.GONE : View.VISIBLE);
    }

    private void showHistory() {
        mHistoryFrame.setVisibility(View.VISIBLE);
        mNoResultsLayout.setVisibility(View.GONE);
        mTabLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
    }

    /**
     * A recent or trending search picked from the history: it goes into the box and runs as if
     * submitted.
     */
    @Override
    public void onItemSelected(String searchText) {
        mSearchView.setQuery(searchText, true);
    }

    @Override
    protected void onDestroy() {
        mDisposables.dispose();
        super.onDestroy();
    }
}
