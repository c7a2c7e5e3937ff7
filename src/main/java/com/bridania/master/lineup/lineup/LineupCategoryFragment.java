/*
 * Shows a searchable, alphabetically sorted list of lineup artists limited to a set of category
 * ids, loading its data through the ModelCore data-set loader callbacks. The factory methods put
 * the category ids and a spinner flag into the arguments, and onCreate turns them into a
 * CategoryFilteringManager. onActivityCreated loads the matching categories, which then drive the
 * filter spinner menu and the per-category preference snapshot. onResume requests the data set, so
 * that load or reload runs and onReady binds the list adapter, search box and sponsor header. The
 * fields categories, mLineupAdapter and the dataLoaded, userVisible and sponsorShown flags are
 * shared across these callbacks.
 */
package com.bridania.master.lineup.lineup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarCheckedSpinnerAdapter;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.CategoryFilterSpinnerAdapter;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.artist.ArtistNameSeparatorFactory;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Categories;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;
import com.bridania.master.view.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineupCategoryFragment extends BaseListFragment implements DataSet.DataSetLoader {

    /**
     * Tag under which onResume requests the data set; subclasses can supply another one through
     * getDataTag.
     */
    private static final String dataTag = "LineupCategoryFragment";

    private CategoryFilteringManager filteringManager;
    /**
     * Stays empty unless filtering is on, so an empty list means no options-menu spinner and an
     * empty filter-settings map.
     */
    private List<Categories> categories = new ArrayList<>();
    /**
     * Per-category on/off state read from the event preferences at the start of each load.
     */
    private Map<Long, Boolean> filterSettings = new HashMap<Long, Boolean>();

    protected LineupAdapter mLineupAdapter;
    private LinearLayout emptyLayout;
    private ProgressBar progressBar;
    private SearchView searchView;

    /**
     * Kept across view recreation so the progress bar is shown again only while no data has
     * arrived.
     */
    private boolean dataLoaded = false;
    private boolean userVisible = false;
    /**
     * True once a banner has been set up for the current visible period; cleared on hide and on
     * every onReady so the banner is set up again.
     */
    private boolean sponsorShown = false;

    /**
     * Inflated once per view and kept detached until addSponsorHeader attaches it as a list
     * header.
     */
    private View sponsorBannerView;
    private ImageView sponsorBannerImage;

    protected boolean mHideFilterSpinner;
    protected static String mUrl = null;

    /**
     * Most recent data set built by load.
     */
    protected ArtistDataSet lineupCache;

    public LineupCategoryFragment () {}

    /**
     * Gives the fragment every category that has parents, with the filter spinner allowed.
     */
    public static LineupCategoryFragment newInstance(){ return newInstance(false, ModelQueries.getAllCategoriesWithParents(DatabaseFactory.getAppDatabase()).stream().mapToLong(Categories::getId).toArray()); }

    /**
     * The argument keys written here are the ones onCreate reads back.
     */
    public static LineupCategoryFragment newInstance(boolean hideFilterSpinner, final long[] categories) {
        final Bundle args = new Bundle();
        args.putBoolean("hide_filter_spinner", hideFilterSpinner);
        args.putLongArray("category_filter_ids", categories);
        LineupCategoryFragment fragment = new LineupCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The extras are read without a null check, so this fragment expects arguments.
        // newInstance() without parameters gives it every category. The "category_filter_type" key
        // is not set by either newInstance method.
        Bundle extras = getArguments();
        long [] categoryFilterIds = extras.getLongArray("category_filter_ids");
        String type = extras.getString("category_filter_type");
        filteringManager = new CategoryFilteringManager(categoryFilterIds,type);

        // Defaults to false when the key is absent, so the spinner is allowed unless the caller
        // asks otherwise.
        mHideFilterSpinner = BundleChecker.getExtra("hide_filter_spinner", false, extras);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lineup_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyLayout = view.findViewById(R.id.empty_layout);
        progressBar = view.findViewById(R.id.lineup_bar);
        searchView = view.findViewById(R.id.search_view);

        // The progress bar stays up until onReady sets dataLoaded and hides it.
        if (!dataLoaded) {
            progressBar.setVisibility(View.VISIBLE);
        }

        getListView().setNestedScrollingEnabled(true);

        // Inflated with a null parent because ListView.addHeaderView attaches it later.
        sponsorBannerView =
                LayoutInflater.from(getActivity()).inflate(R.layout.sponsor_banner, null);
        sponsorBannerImage = sponsorBannerView.findViewById(R.id.sponsor_banner);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Database appDatabase = DatabaseFactory.getAppDatabase();
        // Without filtering, categories keeps its empty list and load also returns no artists.
        if(filteringManager.isFiltering()){
            String idListString = filteringManager.getIdListString();
            categories = filteringManager.isIncluding() ?ModelQueries.getCategoriesIncluding(appDatabase, idListString) : ModelQueries.getCategoriesExcluding(appDatabase, idListString);
        }

        // Only enable the menu if we have categories.
        setHasOptionsMenu(categories.size() > 0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;

        // Any other combination clears sponsorShown, so the next visible hint with a header
        // present sets up a banner again.
        if(isVisibleToUser && !sponsorShown && sponsorBannerView != null) {
            showSponsor();
        } else {
            sponsorShown = false;
        }
    }
    private void showSponsor() {
        // Without an attached header nothing is set up and sponsorShown stays false, letting
        // onReady try again after it adds the header.
        if(SponsorsCache.hasSponsors() && getView() != null) {
            if (getListView().getHeaderViewsCount() > 0) {
                SponsorsCache.setupNextSponsor(sponsorBannerImage, getActivity());
                sponsorShown = true;
            }
        }
    }
    private void addSponsorHeader() {
        // At most one header is added, and only while the fragment has a view.
        if (getView() == null || getListView().getHeaderViewsCount() > 0) {
            return;
        }

        if(SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {
            // ListView wraps its adapter when a header exists, so the current adapter is detached
            // and set again after the header is added to be wrapped with it.
            ListAdapter adapter = null;
            if (this.getListAdapter() != null) {
                adapter = getListAdapter();
                setListAdapter(null);
            }
            getListView().addHeaderView(sponsorBannerView, null, false);
            if (adapter != null) {
                setListAdapter(adapter);
            }
        }
    }

    @Override
    public void onPause() {
        // Paired with the onResume call made when onReady creates the adapter.
        if (mLineupAdapter != null) {
            mLineupAdapter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
        super.onCreateOptionsMenu(menu, menuInflater);
        // The spinner needs loaded categories, no hide flag from the arguments and no preference
        // disabling it.
        if(categories != null && lineupHasFilters() && !mHideFilterSpinner && !PreferencesFactory.getActiveAppPreferences().isSpinnerDisabledInLineup()){
            menuInflater.inflate(R.menu.spinner_menu, menu);


            final MenuItem item = menu.findItem(R.id.menu_spinner);
            // The action view may be missing; the adapter is then not shown, but its check
            // listener is still registered.
            Spinner spinner = (Spinner) MenuItemCompat.getActionView(item);
            ViewUtils.setSpinnerColor(spinner, getResources());

            CategoryFilterSpinnerAdapter adapter = new CategoryFilterSpinnerAdapter(getActivity(), categories);
            if(spinner != null){
                spinner.setAdapter(adapter);
            }
            adapter.setOnItemCheckedListener(new ActionBarCheckedSpinnerAdapter.OnItemCheckedListener() {
                @Override
                public void onChecked(int position, boolean checked) {
                    // The reload is posted to the main looper so it runs after the check callback
                    // returns; the timestamp tag makes each request distinct from the one under
                    // getDataTag, and the search query is cleared to show the full new list.
                    Handler handler =  new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ModelCore.getCore().requestDataSet(String.valueOf(System.currentTimeMillis()), LineupCategoryFragment.this);
                            if (searchView != null) {
                                searchView.setQuery("", false);
                            }
                        }
                    });
                }
            });
        }

        // One entry per event type opens that type's lineup.
        final Database database = DatabaseFactory.getAppDatabase();
        for (long typeId : ModelQueries.getAllEventTypes(database)) {
            menu.add(ModelQueries.getEventTypeName(database, typeId))
                    .setIntent(new Intent(getActivity(), LineupActivity.class).putExtra("default_extra", String.valueOf(typeId)));
        }
    }

    protected String getDataTag() {
        return dataTag;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; reload decides whether a fresh load is needed.
        ModelCore.getCore().requestDataSet(getDataTag(), this);

        if (searchView != null) {
            searchView.setQuery("", false);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // HeaderViewListAdapter reports header rows such as the sponsor banner with id -1, so
        // clicking them opens nothing.
        if(id == -1) {
            return;
        }
        startActivity(ArtistDetailActivity.createArtistIntent(getContext(), id));
    }

    @Override
    public DataSet load() {
        final ArtistDataSet dataSet = new ArtistDataSet();
        final Database database = DatabaseFactory.getAppDatabase();


        // The snapshot is also stored in the data set so reload can tell later whether any
        // preference changed.
        filterSettings = getFilterSettings();
        List<Artist> artists = new ArrayList<>();

        if(filteringManager.isFiltering()) {

            final long[] categoryIds = filteringManager.getCategoryTypeIds();

            List<Long> checkedCategories = new ArrayList<>();

            // When no category is checked, every configured id is used; for example, three
            // categories all switched off still list artists of all three.
            boolean noneChecked = true;

            for (Boolean checked : filterSettings.values()) {
                if (checked) {
                    noneChecked = false;
                    break;
                }
            }

            if (!noneChecked) {

                // An id without a loaded category has no filter setting and counts as unchecked.
                for (Long val : categoryIds) {
                    if (Boolean.TRUE.equals(filterSettings.get(val))) {
                        checkedCategories.add(val);
                    }
                }
            } else {

                for (Long categoryId : categoryIds) {
                    checkedCategories.add(categoryId);
                }
            }

            // Joins the ids with commas, so [4, 7] becomes "4,7"; an empty id list gives an empty
            // string.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < checkedCategories.size(); i++) {
                builder.append(checkedCategories.get(i));
                if (i < checkedCategories.size() - 1) {
                    builder.append(",");
                }
            }


            // With schedule tracking on, the user's selected categories from the user database are
            // passed as a second comma-joined list.
            if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                String ids = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));

                if(filteringManager.isIncluding()){
                    artists = ModelQueries.getCategorizedLineupArtistsByCategoryIdsIncluding(database, builder.toString(), ids);
                } else {
                    artists = ModelQueries.getCategorizedLineupArtistsByCategoryIdsExcluding(database, builder.toString(), ids);
                }
            } else {
                artists = filteringManager.isIncluding() ? ModelQueries.getLineupArtistsByCategoryIdsIncluding(database, builder.toString()) : ModelQueries.getLineupArtistsByCategoryIdsExcluding(database, builder.toString());
            }
        }

        // When filtering is off, artists is still the empty list, so the data set has no artists
        // and onReady shows the empty layout.
        dataSet.artistList.addAll(artists);
        dataSet.filterMap.putAll(filterSettings);
        sortLoadedData(dataSet.artistList);

        lineupCache = dataSet;

        return dataSet;
    }
    /**
     * Sorts in place ignoring case, with a leading "the " removed first: "The Kites" sorts as
     * "kites", ahead of "Moss", while "Theory" keeps its full name because the space is required;
     * artists without a name go last.
     */
    public void sortLoadedData(List<Artist> list){
        Collections.sort(list, new Comparator<Artist>() {
            @Override
            public int compare(Artist a1, Artist a2) {

                String name1 = a1.getName();
                String name2 = a2.getName();

                if (name1 == null && name2 == null) return 0;
                if (name1 == null) return +1;
                if (name2 == null) return -1;

                name1 = name1.toLowerCase().startsWith("the ") ? name1.substring(4) : name1;
                name2 = name2.toLowerCase().startsWith("the ") ? name2.substring(4) : name2;

                return name1.toLowerCase().compareTo(name2.toLowerCase());
            }
        });
    }

    /**
     * Builds a fresh map from the current categories on every call, so it is empty when no
     * categories were loaded.
     */
    public Map<Long, Boolean> getFilterSettings() {
        Map<Long, Boolean> map = new HashMap<>();
        for (Categories category : categories) {
            long id = category.getId();
            map.put(id, PreferencesFactory.getEventPreferences().isFilterOn(id));
        }
        return map;
    }

    @Override
    public DataSet reload(DataSet dataSet) {
        // Keeps the given data set unless it is missing, incomplete or its stored filter snapshot
        // differs from the current preferences; Map.equals compares entries, so toggling one
        // category forces a new load.
        ArtistDataSet data = (ArtistDataSet) dataSet;

        if (data == null || data.artistList == null || data.filterMap == null || !data.filterMap.equals(getFilterSettings())) {
            dataSet = load();
        }

        return dataSet;
    }

    public boolean lineupHasFilters() {
        return categories.size() > 0;
    }

    @Override
    public void onReady(DataSet data) {
        // The callback can arrive after the fragment is detached, in which case nothing is
        // touched.
        if (getActivity() == null || data == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        dataLoaded = true;

        ArtistDataSet ds = (ArtistDataSet) data;
        if (ds.artistList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // The header is added first so showSponsor finds it, and sponsorShown is reset so a
            // banner is set up for this data.
            addSponsorHeader();
            sponsorShown = false;
            if (userVisible) {
                showSponsor();
            }
        }

        // The adapter is created once and wrapped in the separator adapter; later data sets only
        // replace its data.
        if (mLineupAdapter == null && ds.artistList != null) {
            mLineupAdapter = new LineupAdapter(getActivity(), ds.artistList);
            mLineupAdapter.onResume();
            setListAdapter(getLineupSeparatorAdapter(mLineupAdapter));
        } else if(ds.artistList != null) {
            mLineupAdapter.setData(ds.artistList);
        }

        mLineupAdapter.notifyDataSetChanged();

        // Both listeners are registered again on each onReady, so the search always filters the
        // list from the latest data set.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // A non-empty query removes the banner header, and clearing the query adds it back
                // through addSponsorHeader.
                if (sponsorBannerView != null && getListView().getHeaderViewsCount() > 0) {
                    if(!query.isEmpty()) {
                        getListView().removeHeaderView(sponsorBannerView);
                    }
                }
                if (sponsorBannerView != null && getListView().getHeaderViewsCount() == 0) {
                    if(query.isEmpty()) {
                        addSponsorHeader();
                    }
                }

                List<Artist> filteredList = new ArrayList<>();

                // The match is a case-insensitive substring test on the artist name over the full
                // loaded list, not the previously filtered one; an artist without a name matches
                // only the empty query.
                for(Artist a : ds.artistList) {
                    if((a.getName() == null ? "" : a.getName()).toLowerCase().contains(query.toLowerCase())) {
                        filteredList.add(a);
                    }
                }

                // Builds the same separator-wrapped adapter as getLineupSeparatorAdapter if no
                // adapter exists yet.
                if(mLineupAdapter == null) {
                    mLineupAdapter = new LineupAdapter(getActivity(), filteredList);
                    mLineupAdapter.onResume();

                    List separators = new ArrayList<>();
                    separators.add(new ArtistNameSeparatorFactory(getActivity()));
                    setListAdapter(new SeparatorAdapter<>(mLineupAdapter, separators));
                } else {
                    mLineupAdapter.setData(filteredList);
                }

                mLineupAdapter.notifyDataSetChanged();
                // The empty layout stays hidden while searching, even when no artist matches.
                emptyLayout.setVisibility(View.GONE);

                // Returning false leaves the query event to SearchView's default handling.
                return false;
            }
        });
    }

    @Override
    public void process(DataSet data, Object result) {
        // not implemented by this fragment
    }

    /**
     * Wraps the lineup adapter with a single ArtistNameSeparatorFactory that supplies the name
     * separators.
     */
    public SeparatorAdapter<Artist> getLineupSeparatorAdapter(LineupAdapter adapter){
        List separators = new ArrayList<>();
        separators.add(new ArtistNameSeparatorFactory(getActivity()));

        return new SeparatorAdapter<>(adapter, separators);
    }

    /**
     * Result of load: the sorted artists plus the filter snapshot they were loaded with; both
     * fields are final, so they are never null.
     */
    public static class ArtistDataSet implements DataSet {
        public final List<Artist> artistList = new ArrayList<>();
        public final Map<Long, Boolean> filterMap = new HashMap<>();
    }
}
