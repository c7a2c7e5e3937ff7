package com.bridania.master.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;

import java.util.List;

/**
 * One tab of the search screen: the results of one kind (artists, events or places), as the
 * activity's SearchViewModel hands them on.
 */
public class SearchFragment extends BaseFragment {

    public static final String ARG_TYPE = "search_type";
    public static final String TYPE_ARTIST = "ARTIST";
    public static final String TYPE_EVENT = "EVENT";
    public static final String TYPE_POI = "POI";

    public static SearchFragment newInstance(String type) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.search_results_recycler);
        list.setLayoutManager(new LinearLayoutManager(getContext()));

        SearchViewModel viewModel = ViewModelProviders.of(getActivity()).get(SearchViewModel.class);
        LiveData<List<SearchResultItem>> results;
        switch (getArguments().getString(ARG_TYPE)) {
            case TYPE_ARTIST:
                results = viewModel.getArtistResults();
                break;
            case TYPE_EVENT:
                results = viewModel.getEventResults();
                break;
            default:
                results = viewModel.getPoiResults();
        }
        results.observe(getViewLifecycleOwner(), items -> list.setAdapter(new SearchAdapter(items)));
    }
}
