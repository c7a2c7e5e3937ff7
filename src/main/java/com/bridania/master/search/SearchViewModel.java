/*
 * Builds a local search index from the app database, runs word-match searches against it and
 * groups the hits by type, publishing them through LiveData for the search screens. Its three
 * per-category LiveData fields change only when a caller pushes a list through the update methods.
 * It also reports each search text to the remote search history endpoint. initialize must be
 * called before postSearchQuery or onCleared, because the CompositeDisposable they use is created
 * there.
 */
package com.bridania.master.search;

import android.database.Cursor;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.search.models.SearchResults;
import com.bridania.master.util.Utils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Response;

public class SearchViewModel extends ViewModel {

    /**
     * Holds the grouped results from the latest beginSearch call.
     */
    private MutableLiveData<SearchResults> searchResults = new MutableLiveData<>();
    /**
     * These per-category lists are written only by the update*Fragment methods, so each category
     * tab can observe its own list separately.
     */
    private MutableLiveData<List<SearchResultItem>> artistResults = new MutableLiveData<>();
    private MutableLiveData<List<SearchResultItem>> eventResults = new MutableLiveData<>();
    private MutableLiveData<List<SearchResultItem>> poiResults = new MutableLiveData<>();
    /**
     * Null until initialize is called.
     */
    private CompositeDisposable disposables;
    public SearchViewModel() { }

    public void initialize() {
        disposables = new CompositeDisposable();
    }

    /**
     * Clears the search table and refills it from the artist, event and POI queries. All of this
     * work runs on the calling thread before the method returns, and the returned Completable is
     * already complete. An exception thrown during the rebuild is raised by the call itself rather
     * than delivered through the Completable. If it is thrown after the clear, the table stays
     * empty.
     */
    public Completable updateSearchDatabase(SearchDatabaseHelper searchDatabaseHelper, int activeId) {
        // Drop all old SearchResults
        searchDatabaseHelper.clearSearchTable();

        // Get new SearchResults and add to table
        List<SearchResult> searchResults = new ArrayList<>();
        Database db = DatabaseFactory.getAppDatabase(activeId);
        // The POI, artist and event queries all select a name, an id, a text and an image, in that
        // column order.
        Cursor poiQuery = db.rawQuery("SELECT MapPinName, MapPinId," +
                " MapPinDescription, ListViewImageUrl FROM POI");
        Cursor artistQuery;
        Cursor eventQuery;

        // With schedule tracking on, artists and events are limited to events whose CategoryIds
        // JSON array contains a selected category. json_each expands the array into one row per
        // id, and DISTINCT collapses an event that matches several ids; for example, CategoryIds
        // [3,7] with 3 and 7 both selected yields two rows and keeps one.
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            String initialIds = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));
            artistQuery = db.rawQuery("SELECT DISTINCT Artists.ArtistName, Artists.ArtistId," +
                    " Artists.ArtistBio, Artists.ListViewImage FROM Artists INNER JOIN EventArtists ON" +
                    " EventArtists.ArtistId = Artists.ArtistId INNER JOIN Events ON Events.EventId = EventArtists.EventId," +
                    " json_each(Events.CategoryIds) WHERE json_each.value IN (" + initialIds + ") AND IsLineup = 1");
            eventQuery = db.rawQuery("SELECT DISTINCT EventTitle, EventId," +
                    " ShowInfo, IFNULL(Artists.ListViewImage, '') AS Image FROM Events INNER JOIN Artists On Artists.ArtistId = Events.ArtistId," +
                    " json_each(Events.CategoryIds) WHERE json_each.value IN (" + initialIds + ")");
        } else {
            // In both branches only artists with IsLineup = 1 are indexed.
            artistQuery = db.rawQuery("SELECT ArtistName, ArtistId, ArtistBio, ListViewImage FROM Artists WHERE IsLineup = 1");
            eventQuery = db.rawQuery("SELECT EventTitle, EventId, ShowInfo, IFNULL(Artists.ListViewImage, '') AS Image FROM Events" +
                    " INNER JOIN Artists On Artists.ArtistId = Events.ArtistId");
        }
        // Results are written to the table in a single addSearchResults call: artists first, then
        // events, then POIs.
        searchResults.addAll(ModelQueries.getArtistSearchData(artistQuery));
        searchResults.addAll(ModelQueries.getEventSearchData(eventQuery));
        searchResults.addAll(ModelQueries.getPoiSearchData(poiQuery));
        searchDatabaseHelper.addSearchResults(searchResults);

        return Completable.complete();
    }

    /**
     * The fields are initialized where they are declared, so each getter returns the same LiveData
     * instance on every call and its observers see later updates.
     */
    public MutableLiveData<SearchResults> getUpdatedSearchResults() {
        if (searchResults != null) {
            return searchResults;
        } else {
            return new MutableLiveData<>();
        }
    }

    public MutableLiveData<List<SearchResultItem>> getArtistResults() {
        if (artistResults != null) {
            return artistResults;
        } else {
            return new MutableLiveData<>();
        }
    }

    public MutableLiveData<List<SearchResultItem>> getEventResults() {
        if (eventResults != null) {
            return eventResults;
        } else {
            return new MutableLiveData<>();
        }
    }

    public MutableLiveData<List<SearchResultItem>> getPoiResults() {
        if (poiResults != null) {
            return poiResults;
        } else {
            return new MutableLiveData<>();
        }
    }

    /**
     * Column indexes 0 to 3 rely on the order of the projection passed here. The entity id is read
     * as a string and parsed, so a non-numeric id throws NumberFormatException. A row whose type
     * is not ARTIST, EVENT or POI is dropped, and a null type throws NullPointerException in the
     * switch. setValue at the end requires this method to be called on the main thread.
     */
    public void beginSearch(SearchDatabaseHelper searchDatabaseHelper, String queryString) {

        Cursor cursor = searchDatabaseHelper.getWordMatches(queryString, new String[] {"definition", "model_type",
                "entity_id", "image"});

        ArrayList<SearchResultItem> artists = new ArrayList<>();
        ArrayList<SearchResultItem> events = new ArrayList<>();
        ArrayList<SearchResultItem> pois = new ArrayList<>();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String item = cursor.getString(0);
                        String type = cursor.getString(1);
                        long id = Long.valueOf(cursor.getString(2));
                        String image = cursor.getString(3);
                        SearchResult result = new SearchResult();
                        result.setKey(item);
                        result.setType(type);
                        result.setEntityId(id);
                        result.setImage(image);

                        switch (type) {
                            case "ARTIST":
                                artists.add(result);
                                break;
                            case "EVENT":
                                events.add(result);
                                break;
                            case "POI":
                                pois.add(result);
                                break;
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }


        // Even with no matches, a SearchResults with three empty lists is published, so observers
        // can clear what they display.
        SearchResults searchResults = new SearchResults();
        searchResults.setArtistResults(artists);
        searchResults.setEventResults(events);
        searchResults.setPoiResults(pois);

        this.searchResults.setValue(searchResults);
    }

    /**
     * Uses setValue, so this must be called on the main thread, like the other two update methods.
     */
    public void updateArtistsFragment(List<SearchResultItem> artistResults) {
        this.artistResults.setValue(artistResults);
    }

    public void updateEventsFragment(List<SearchResultItem> eventResults) {
        this.eventResults.setValue(eventResults);
    }

    public void updatePoisFragment(List<SearchResultItem> poiResults) {
        this.poiResults.setValue(poiResults);
    }

    /**
     * Sends {"searchText": ...} to the base URL plus "history", with the user token, and does not
     * wait for the result. A null base URL makes this return without sending anything. Any
     * exception while building or starting the request is printed and swallowed.
     */
    public void postSearchQuery(String searchText) {
        String baseUrl = PreferencesFactory.getActiveAppPreferences().getUniversalSearchApiUrl();
        if (baseUrl == null) {
            return;
        }

        String fullUrl = baseUrl + "history";
        JSONObject bodyJsonObject = new JSONObject();
        try {
            bodyJsonObject.put("searchText", searchText);

            Disposable disp = FestApiClient.getInstance().getService().postSearchQuery(fullUrl,
                    CitizenManager.getUserToken(), bodyJsonObject.toString())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SearchViewModel::handleSearchResponse, SearchViewModel::handleSearchError);
            // Needs initialize to have run first; the stored request is cancelled in onCleared.
            disposables.add(disp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The result of posting a search query is ignored
    private static void handleSearchResponse(Response<String> response) throws Exception {
    }

    /**
     * Having this empty error consumer keeps a failed post from reaching RxJava's global error
     * handler.
     */
    private static void handleSearchError(Throwable t) throws Exception {
    }

    @Override
    public void onCleared() {
        // Cancels any search history post still in flight when the ViewModel is cleared.
        disposables.dispose();
        super.onCleared();
    }
}
