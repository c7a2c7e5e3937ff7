package com.bridania.master.map.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;

/**
 * One tab of the map search: the items of one pin category, all of them or those matching the
 * query, read from the activity's MapSearchViewModel.
 */
public class MapSearchResultsFragment extends Fragment {

    /**
     * Argument keys, read back in onViewCreated.
     */
    private static final String CATEGORY_ID = "category_id";
    private static final String QUERY = "query";

    /**
     * @param query the text to match, or null for every item of the category
     */
    public static MapSearchResultsFragment newInstance(long categoryId, String query) {
        MapSearchResultsFragment fragment = new MapSearchResultsFragment();
        Bundle args = new Bundle();
        args.putLong(CATEGORY_ID, categoryId);
        // A null query is stored as is and read back as null, meaning every item of the category.
        args.putString(QUERY, query);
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
        // The activity's view model, so every tab reads the same search data.
        MapSearchViewModel viewModel = ViewModelProviders.of(getActivity()).get(MapSearchViewModel.class);
        // The adapter gets the results once, when the view is created. Another query needs a new
        // instance.
        list.setAdapter(new MapSearchAdapter(viewModel.getResults(getArguments().getLong(CATEGORY_ID), getArguments().getString(QUERY))));
    }
}
