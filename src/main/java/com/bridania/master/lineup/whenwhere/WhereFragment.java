/*
 * Lists the lineup's stages, optionally narrowed by event type and by the user's selected
 * categories, with a live name search and an optional rotating sponsor banner as a list header.
 * onResume hands this fragment to ModelCore under TAG. load builds a StageDataSet from ID queries,
 * and onReady hides the spinner, binds the list through showStages and, when stages exist,
 * subscribes a debounced search that calls filterStages on the main thread. getDataSetName and
 * load both read the filtering manager that onViewCreated builds from the arguments, so that setup
 * has to come first. The sponsor timer runs only while the page is user-visible, and pausing or
 * hiding stops it.
 */
package com.bridania.master.lineup.whenwhere;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.widget.SearchView;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.lineup.stage.StageAdapter;
import com.bridania.master.lineup.stage.StageDataSet;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WhereFragment extends BaseWhenWhereFragment {

    public static final String TAG = "WhereFragment";
    /**
     * Null until onViewCreated builds it from the arguments; getDataSetName, load and showStages
     * all dereference it.
     */
    public EventTypeFilteringManager mEventTypeFilteringManager;

    private RotatingSponsorView sponsorView;
    private View sponsorBanner;
    /**
     * Latest value from setUserVisibleHint, kept so onReady can start the sponsor timer only when
     * the page is already visible.
     */
    private boolean userVisible = false;
    /**
     * Search subscriptions for the current view; replaced in onViewCreated and disposed in
     * onDestroy.
     */
    private CompositeDisposable disposables;

    /**
     * The unfiltered list; a filtered one takes the "event_type_filter_ids" and
     * "event_filter_type" arguments.
     */
    public static WhereFragment newInstance() {
        WhereFragment fragment = new WhereFragment();
        // With an empty bundle, both filter arguments read back as null in onViewCreated and are
        // passed to the filtering manager as they are.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the page goes through ModelCore again with this
        // fragment as the supplier of getDataSetName and load and the receiver of onReady.
        ModelCore.getCore().requestDataSet(TAG, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final long[] eventTypeIdList = getArguments().getLongArray("event_type_filter_ids");
        final String filterType = getArguments().getString("event_filter_type");
        // A view made again (back stack, pager) ends the searches bound to the old one.
        if (disposables != null) {
            disposables.dispose();
        }
        disposables = new CompositeDisposable();

        // The manager is handed to the base class before super.onViewCreated runs.
        mEventTypeFilteringManager = new EventTypeFilteringManager(eventTypeIdList, filterType);
        setEventTypeFilterManager(mEventTypeFilteringManager);

        super.onViewCreated(view, savedInstanceState);

        // mHasShownProgressSpinner is set by the first onReady, so a view recreated after data
        // arrived does not show the spinner again.
        if (!mHasShownProgressSpinner) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        if (SponsorsCache.hasSponsors()) {
            // Inflated without a parent; it only enters the list through addHeader. When there are
            // no sponsors, sponsorView and sponsorBanner stay null, and the timer methods check
            // for that.
            sponsorBanner = LayoutInflater.from(getActivity()).inflate(R.layout.rotating_sponsor_banner, null);

            sponsorView = sponsorBanner.findViewById(R.id.sponsor_view);
        }
    }

    @Override
    public String getDataSetName() {
        // The name changes with the ID list, so differently filtered lists get different names,
        // while the unfiltered list is just "Where".
        if (mEventTypeFilteringManager.isFiltering()) {
            return "Where " + mEventTypeFilteringManager.getIdListString();
        }

        return "Where";
    }

    @Override
    public DataSet load() {
        final StageDataSet dataSet = new StageDataSet();

        Database database = DatabaseFactory.getAppDatabase();
        List<Long> stageIds;

        // Four cases. Filter plus track schedule matches event types within the selected
        // categories. Filter alone matches event types only. Track schedule alone matches the
        // categories. Otherwise all stages are loaded. isIncluding chooses stages with or without
        // the given event types.
        if (mEventTypeFilteringManager.isFiltering() && PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            Database userDatabase = DatabaseFactory.getUserDatabase();
            List<Long> selectedCategories = ModelQueries.getSelectedCategories(userDatabase);
            // The selected category IDs are read from the user database, not the app database, and
            // joined into the single string the categorized queries take.
            String selectedCategoriesList = Utils.convertLongArrayListToString(selectedCategories);
            if (mEventTypeFilteringManager.isIncluding()) {
                stageIds = ModelQueries.getCategorizedStageIdsWithEventTypeIds(database,
                        mEventTypeFilteringManager.getIdListString(), selectedCategoriesList);
            } else {
                stageIds = ModelQueries.getCategorizedStageIdsNotWithEventTypeIds(database,
                        mEventTypeFilteringManager.getIdListString(), selectedCategoriesList);
            }
        } else if (mEventTypeFilteringManager.isFiltering()) {
            if (mEventTypeFilteringManager.isIncluding()) {
                stageIds = ModelQueries.getStageIdsWithEventTypeIds(database, mEventTypeFilteringManager.getIdListString());
            } else {
                stageIds = ModelQueries.getStageIdsNotWithEventTypeIds(database, mEventTypeFilteringManager.getIdListString());
            }
        } else if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            Database userDatabase = DatabaseFactory.getUserDatabase();
            List<Long> selectedCategories = ModelQueries.getSelectedCategories(userDatabase);
            String selectedCategoriesList = Utils.convertLongArrayListToString(selectedCategories);
            stageIds = ModelQueries.getCategorizedStageIds(database, selectedCategoriesList);
        } else {
            stageIds = ModelQueries.getAllStages(database);
        }

        dataSet.stageList = Stage.getStagesFromStageIds(stageIds);

        return dataSet;
    }

    @Override
    public void onReady(DataSet dataSet) {

        try {
            // The result can arrive after the fragment has left its activity; in that case no view
            // is touched.
            if (getActivity() == null) {
                return;
            }

            mProgressBar.setVisibility(View.GONE);
            mHasShownProgressSpinner = true;
            showStages(dataSet);
            // This full list is captured by the search, and every query filters it afresh, so
            // clearing the query brings back every stage.
            final List<Stage> stageList = ((StageDataSet) dataSet).stageList;

            SearchView searchView = getSearchView();

            // With no stages, the empty layout is shown and no search subscription is made.
            if (stageList.size() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
            else {
                searchView.setVisibility(View.VISIBLE);
                final WhereFragment fragment = this;
            // The current query is also emitted on subscribe. Changes are passed on only after 300
            // ms without another one, so typing "mai" quickly filters once, for "mai". Results are
            // observed on the main thread because filterStages changes views.
            Disposable searchDisposable = RxSearchView.queryTextChanges(searchView)
                .debounce(300, TimeUnit.MILLISECONDS)
                .map(new Function<CharSequence, String>() {
                    @Override public String apply(CharSequence charSequence) throws Exception {
                        return charSequence.toString();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String query) throws Exception {
                        fragment.filterStages(stageList, query);
                    }
                });

            // Held until the view is made again or onDestroy. Each onReady with stages adds another
            // subscription to the same search view.
            disposables.add(searchDisposable);
            // If the page became visible before data arrived, the timer starts here; otherwise
            // setUserVisibleHint starts it later.
            if(userVisible){
                startSponsorTimer();
            }
            }

        } catch (IllegalStateException e) {
            // An IllegalStateException from the view work is printed, and the rest of onReady is
            // skipped.
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Resuming does not restart the rotation by itself; a later onReady or a visibility change
        // does.
        if (sponsorView != null && SponsorsCache.hasSponsors()) {
            sponsorView.stopTimer();
        }
    }

    private void showStages(DataSet data) {
        // A null data set reaches the adapter as null.
        StageDataSet stageData = data != null ? (StageDataSet) data : null;

        if (mEventTypeFilteringManager.isFiltering()) {
            setListAdapter(new StageAdapter(getActivity(), stageData, mEventTypeFilteringManager));
        } else {
            setListAdapter(new StageAdapter(getActivity(), stageData));
        }
    }

    /**
     * Adds the banner only when sponsors exist and lineup sponsors are enabled. The current
     * adapter is detached before addHeaderView and reattached after it, because older ListView
     * versions accept headers only before an adapter is set.
     */
    protected void addHeader() {
        // The header count check keeps the banner from being added a second time.
        if (getView() != null && getListView().getHeaderViewsCount() <= 0) {
            if (SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {
                ListAdapter adapter = null;
                if (getListAdapter() != null) {
                    adapter = getListAdapter();
                    setListAdapter(null);
                }
                getListView().addHeaderView(sponsorBanner, null, false);
                if (adapter != null) {
                    setListAdapter(adapter);
                }
            }
        }
    }

    private void startSponsorTimer() {
        // Both are set only when sponsors existed at onViewCreated.
        if (sponsorView != null && sponsorBanner != null) {
            sponsorView.startTimer();
        }
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;

        // Showing the page starts the rotation only if the banner was built; hiding it always
        // stops a built rotation.
        if (isVisibleToUser && sponsorBanner != null) {
            startSponsorTimer();
        } else if (!isVisibleToUser && sponsorView != null) {
            sponsorView.stopTimer();
        }
    }

    /**
     * A non-empty query removes the banner, and an empty query restores it through addHeader. Then
     * the stages whose name contains the query, ignoring case, are shown: "MAIN" matches "Main
     * Stage", and "" matches every stage.
     */
    private void filterStages(List<Stage> stages, String query) throws Exception {
        if (getView() != null) {

            if (sponsorBanner != null
                    && getListView().getHeaderViewsCount() > 0
                    && !query.isEmpty()) {
                getListView().removeHeaderView(sponsorBanner);
            }
            if (getListView().getHeaderViewsCount() == 0 && query.isEmpty()) {
                addHeader();
            }
            List<Stage> filteredStages = new ArrayList<>();
            String stageNameLowCase;

            for (Stage stage : stages) {
                stageNameLowCase = stage.getName().toLowerCase();
                if (stageNameLowCase.contains(query.toLowerCase())) {
                    filteredStages.add(stage);
                }
            }

            StageDataSet filteredStageData = new StageDataSet();
            filteredStageData.stageList = filteredStages;
            showStages(filteredStageData);
            // The empty layout is hidden even when no stage matches the query.
            mEmptyLayout.setVisibility(View.GONE);
        }
    }


}
