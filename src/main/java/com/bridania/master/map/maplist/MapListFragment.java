/*
 * Lists a set of maps given as a single ID string and opens MapActivity for the map the user
 * picks. The string goes through the fragment arguments to MapListViewModel, whose load runs as an
 * RxJava stream held in a CompositeDisposable. onViewCreated replaces that container for each new
 * view, and onDestroy disposes it. Picking a map records an analytics event and starts MapActivity
 * with the map's ID.
 */
package com.bridania.master.map.maplist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.map.MapActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class MapListFragment extends Fragment {

    /**
     * Argument key for the raw ID string; its format is whatever MapListViewModel.getMapsList
     * accepts.
     */
    private static final String LIST_IDS = "maplist_ids";

    private CompositeDisposable mCompositeDisposable;

    public static MapListFragment newInstance(String ids) {
        MapListFragment fragment = new MapListFragment();

        Bundle args = new Bundle();
        args.putString(LIST_IDS, ids);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_list_landing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A view made again (back stack) ends a load still bound to the old one.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
        // A fresh container is needed because a disposed CompositeDisposable disposes anything
        // added to it straight away.
        mCompositeDisposable = new CompositeDisposable();
        String idsString = getArguments().getString(LIST_IDS);
        RecyclerView recyclerView = view.findViewById(R.id.maps_recycler);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        // Scoped to this fragment, so the view model outlives view recreation but is not shared
        // with other fragments of the activity.
        MapListViewModel mapListViewModel = ViewModelProviders.of(this).get(MapListViewModel.class);

        // The maps load on a background thread and the list is built on the main thread once they
        // arrive. A failed load stops the progress bar and leaves the list empty.
        mCompositeDisposable.add(
                mapListViewModel.getMapsList(idsString)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(maps -> {
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            MapListRecyclerAdapter adapter = new MapListRecyclerAdapter(getContext(), maps, map -> {
                                AnalyticsManagerVersion4.trackEvent(getContext(),
                                        getString(R.string.analytics_category_maps),
                                        getString(R.string.analytics_action_choose_map),
                                        map.getDisplayName());
                                Intent mapIntent = new Intent(getContext(), MapActivity.class);
                                // MapActivity receives the chosen map's ID under this literal key.
                                mapIntent.putExtra("map_id", map.getId());
                                startActivity(mapIntent);
                            });
                            recyclerView.setAdapter(adapter);
                        }, error -> {
                            error.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        })

        );


    }

    @Override
    public void onDestroy() {
        // Stops a load still running when the fragment goes away, so its callbacks no longer reach
        // the views it captured.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }
}
