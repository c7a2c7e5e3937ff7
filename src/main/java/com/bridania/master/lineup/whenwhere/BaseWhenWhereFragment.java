package com.bridania.master.lineup.whenwhere;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.modelcore.dataset.DataSet;

/**
 * Base of the "When" and "Where" lists: a list with a search box (hidden until there is data), a
 * progress spinner and an empty-list layout, loaded through ModelCore as a data set. A subclass
 * loads its data set in load() and shows it in onReady(); a cached data set is loaded afresh.
 */
public abstract class BaseWhenWhereFragment extends BaseListFragment implements DataSet.DataSetLoader {

    protected View mProgressBar;
    protected boolean mHasShownProgressSpinner;
    protected View mEmptyLayout;

    private SearchView mSearchView;
    private EventTypeFilteringManager mEventTypeFilterManager;

    /**
     * The name of the data set this list loads, telling apart differently filtered lists.
     */
    public abstract String getDataSetName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared layout must contain progress_bar, empty_layout and search_view, which
        // onViewCreated looks up.
        return inflater.inflate(R.layout.tour_schedule_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mSearchView = view.findViewById(R.id.search_view);
    }

    /**
     * The event-type filter of this list; subclasses set it before calling onViewCreated.
     */
    public void setEventTypeFilterManager(EventTypeFilteringManager eventTypeFilterManager) {
        mEventTypeFilterManager = eventTypeFilterManager;
    }

    public SearchView getSearchView() {
        return mSearchView;
    }

    @Override
    public DataSet reload(DataSet dataSet) {
        // The cached data set is ignored; a reload always costs a full load().
        return load();
    }

    @Override
    public void process(DataSet dataSet, Object extra) {
    }
}
