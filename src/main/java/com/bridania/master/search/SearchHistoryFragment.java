/*
 * Shows two lists of suggested searches, recent searches read from the local search database for
 * the active app and up to three trending searches fetched from the remote search service, and
 * forwards a tapped entry to the host activity. Both sections start hidden and are shown only once
 * data for them arrives. The host must implement OnSearchItemSelectedListener, because onAttach
 * casts it and every list click goes through that listener. The network subscription is held in a
 * CompositeDisposable that is created in onCreate, filled in onViewCreated and disposed in
 * onDestroy.
 */
package com.bridania.master.search;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.search.models.TrendingSearchTerm;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

public class SearchHistoryFragment extends BaseFragment {
    private final static String TAG = "SearchHistoryFragment";
    private LinearLayout recentLayout;
    private LinearLayout trendingLayout;
    private RecyclerView recentRecyclerView;
    private RecyclerView trendingRecyclerView;
    /**
     * Created in onCreate, which runs before onViewCreated adds the trending request to it, so it
     * is never null when that request is stored.
     */
    private CompositeDisposable disposables;
    /**
     * Set in onAttach; both list adapters call it from their click lambdas, so it must be set
     * before any item can be tapped.
     */
    private OnSearchItemSelectedListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recentLayout = view.findViewById(R.id.recent_layout);
        trendingLayout = view.findViewById(R.id.trending_layout);
        recentRecyclerView = view.findViewById(R.id.recent_recycler_view);
        trendingRecyclerView = view.findViewById(R.id.trending_recycler_view);
        recentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        trendingRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Both sections are hidden up front so that a section with no data never shows an empty
        // header; updateHistory and the trending handlers make them visible again only when they
        // have entries.
        recentLayout.setVisibility(View.GONE);
        trendingLayout.setVisibility(View.GONE);
        updateHistory();

        String searchBaseUrl = PreferencesFactory.getActiveAppPreferences().getUniversalSearchApiUrl();
        // The trending request is skipped when no search base URL is configured, leaving that
        // section hidden.
        if (searchBaseUrl != null && !searchBaseUrl.isEmpty()) {
            // The base URL is used as a prefix with nothing inserted between, so a base ending in
            // /search/ gives /search/popular?limit=3.
            final String url = searchBaseUrl + "popular?limit=3";
            // The request runs on a new thread and its result is delivered on the main thread,
            // because both handlers change view visibility and set adapters.
            Disposable disp = FestApiClient.getInstance().getService().getTrendingSearches(url)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleTrendingResponse, this::handleTrendingError);
            disposables.add(disp);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here with a message naming the
            // required interface, rather than failing later on the first click.
            listener = (OnSearchItemSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSearchItemSelectedListener");
        }
    }

    /**
     * Public so it can be called again to refresh the recent list. It takes the first column of
     * every history row for the active app id, in cursor order.
     */
    public void updateHistory() {
        SearchDatabaseHelper helper = new SearchDatabaseHelper(getContext());
        int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        Cursor cursor = helper.getSearchHistory(appId);

        ArrayList<String> values = new ArrayList<>();
        // A null cursor or a cursor with no rows leaves values empty, so the recent section is
        // hidden.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String value = cursor.getString(0);
                        values.add(value);
                    } while (cursor.moveToNext());
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a row throws.
                cursor.close();
            }
        }

        if (values.size() > 0) {
            recentLayout.setVisibility(View.VISIBLE);
            SearchHistoryAdapter adapter = new SearchHistoryAdapter(values, s -> listener.onItemSelected(s));
            recentRecyclerView.setAdapter(adapter);
        } else {
            recentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A non-successful response and a successful one with no terms both hide the section. Only
     * each term's search text is passed to the adapter.
     */
    private void handleTrendingResponse(Response<String> response) throws Exception {
        if (response.isSuccessful()) {
            ArrayList<TrendingSearchTerm> values = parseTrendingSearches(response.body());
            if (values.size() > 0) {
                trendingLayout.setVisibility(View.VISIBLE);
                ArrayList<String> trendingValues = new ArrayList<>();
                for (TrendingSearchTerm trendingSearchTerm : values) {
                    trendingValues.add(trendingSearchTerm.getSearchText());
                }
                SearchHistoryAdapter adapter = new SearchHistoryAdapter(trendingValues, s -> listener.onItemSelected(s));
                trendingRecyclerView.setAdapter(adapter);
            } else {
                trendingLayout.setVisibility(View.GONE);
            }
        } else {
            //Failed to get trending searches
            trendingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handling the error here hides the trending section and keeps the failure from reaching
     * RxJava's global error handler.
     */
    private void handleTrendingError(Throwable t) throws Exception {
        trendingLayout.setVisibility(View.GONE);
    }

    /**
     * Expects a JSON object whose "popular" array holds the terms, and converts that array to a
     * list with Gson. Any exception, such as malformed JSON or a missing "popular" key, is printed
     * and the empty list is returned, so the caller hides the section.
     */
    private ArrayList<TrendingSearchTerm> parseTrendingSearches(String responseString) {
        ArrayList<TrendingSearchTerm> searchResults = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(responseString);
            JSONArray searchResultsJsonArray = jsonObject.getJSONArray("popular");
            Gson gson = new Gson();
            Type type = new TypeToken<List<TrendingSearchTerm>>(){}.getType();
            searchResults = gson.fromJson(searchResultsJsonArray.toString(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return searchResults;
    }

    @Override
    public void onDestroy() {
        // Disposing first cancels a pending trending request, so its handlers cannot touch the
        // views after the fragment is destroyed.
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Implemented by the host activity: runs a search picked from the recent or trending list.
     */
    public interface OnSearchItemSelectedListener {
        void onItemSelected(String searchText);
    }
}
