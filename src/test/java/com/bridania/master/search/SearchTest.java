/*
 * Drives SearchActivity by setting the SearchView query and checks the artist, event and place
 * result tabs and the no-results view. It also covers recent and trending searches, what a tapped
 * result opens, and the track filter. Every test imports the packaged data first; only the
 * trending test starts the local backend, and tearDown stops it only if it was started. type
 * changes the query without submitting it, while submit also submits it, which is what records a
 * search. assertResults waits until the pager is shown and all three tab lists match, reading them
 * through list and results, which return null or an empty list until the tabs exist.
 */
package com.bridania.master.search;

import static com.bridania.master.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.AppTestSupport;
import com.bridania.master.R;
import com.bridania.master.categories.CategoryListActivity;
import com.bridania.master.home.HomeActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * A shared empty list for tabs expected to show nothing; results also returns it when a tab
     * has no list yet.
     */
    private static final List<String> NONE = List.of();

    private LocalBackend backend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.importPackage();
    }

    @After
    public void tearDown() {
        // backend stays null in tests that never start it.
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void aQueryFindsArtistsEventsAndPlacesEachInItsTabAndFollowsTheQuery() throws Exception {
        SearchActivity search = openSearchFromHome();
        TabLayout tabs = search.findViewById(R.id.tab_layout);

        // ne matches the starts of words: one artist, three event rows with one title twice, and
        // one place.
        type(search, "ne");
        assertResults(search, List.of("Neon Harbor"), List.of("Carmen Delgado", "Neon Harbor", "Neon Harbor"), List.of("Restrooms South"));
        assertEquals(List.of("Artists", "Events", "Places"), List.of(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        assertEquals(View.VISIBLE, tabs.getVisibility());

        type(search, "neon");
        // Lengthening the query to neon narrows the same search, and no place matches it.
        assertResults(search, List.of("Neon Harbor"), List.of("Neon Harbor", "Neon Harbor"), NONE);

        type(search, "zzz");
        // A query with no match shows the no-results view and hides the tabs' pager.
        AppTestSupport.waitFor(() -> search.findViewById(R.id.no_results).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.view_pager).getVisibility());
    }

    @Test
    public void aQueryMatchesTheStartsOfAllItsWordsWhateverStandsBetweenThem() throws Exception {
        SearchActivity search = openSearch();
        // The quote, double space and ampersand are ignored, leaving sky and bra, and each of
        // these must start a word of the result.
        type(search, "\"sky  bra&");
        assertResults(search, List.of("Big Sky Brass"), List.of("Big Sky Brass", "Brass & Friends"), NONE);

        // Words of the description count too; a query of no word finds nothing.
        type(search, "accessible");
        assertResults(search, NONE, NONE, List.of("Restrooms North"));
        type(search, "&\"");
        AppTestSupport.waitFor(() -> search.findViewById(R.id.no_results).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchesAreKeptNewestFirstAndATappedOneRunsAgain() throws Exception {
        SearchActivity search = openSearch();
        // owls is submitted twice, and the history keeps it once, at the front, for its latest
        // submit.
        submit(search, "owls");
        submit(search, "brass");
        submit(search, "owls");
        // An empty query shows the recent searches instead of results.
        type(search, "");
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_history_frame).getVisibility());
        AppTestSupport.waitFor(() -> texts(search.findViewById(R.id.recent_recycler_view), R.id.search_history_text).equals(List.of("owls", "brass")));

        // Row 1 is brass; tapping it puts it back in the search box and runs it.
        row(search.findViewById(R.id.recent_recycler_view), 1).performClick();
        assertEquals("brass", ((SearchView) search.findViewById(R.id.search_view)).getQuery().toString());
        assertResults(search, List.of("Big Sky Brass"), List.of("Big Sky Brass", "Brass & Friends"), NONE);
        type(search, "");
        // Running brass again moves it ahead of owls.
        AppTestSupport.waitFor(() -> texts(search.findViewById(R.id.recent_recycler_view), R.id.search_history_text).equals(List.of("brass", "owls")));
    }

    @Test
    public void postedSearchesComeBackAsTrendingTermsUpToTheLimit() throws Exception {
        backend = AppTestSupport.startBackend();
        SearchActivity search = openSearch();
        // owls is posted twice and each other text once, so four distinct texts are stored.
        for (String text : new String[] {"brass", "owls", "tacos", "owls", "neon"}) {
            submit(search, text);
        }
        AppTestSupport.waitFor(() -> popular(10).size() == 4);
        // With a limit of 2, owls comes first for its two posts, then brass.
        assertEquals(List.of("owls", "brass"), popular(2));

        // A new activity is built to load the trending terms; it shows three of the four.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView trending = again.findViewById(R.id.trending_recycler_view);
        AppTestSupport.waitFor(() -> texts(trending, R.id.search_history_text).equals(List.of("owls", "brass", "tacos")));

        // Row 2 is tacos, and tapping a trending term runs it as a search.
        row(trending, 2).performClick();
        assertResults(again, NONE, NONE, List.of("Taco Stand"));
    }

    @Test
    public void aTappedResultOpensItsArtistItsEventOrItsPlaceOnTheMap() throws Exception {
        SearchActivity search = openSearch();
        type(search, "aurora");
        assertResults(search, List.of("Aurora Vale"), List.of("Aurora Vale", "Brass & Friends"), NONE);

        // The artist row opens the artist detail with its id as artist_id.
        row(list(search, SearchFragment.TYPE_ARTIST), 0).performClick();
        Intent artist = shadowOf(search).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals(102, artist.getLongExtra("artist_id", -1));

        // The event opens as the app mode picks: the tour event detail in tour mode.
        row(list(search, SearchFragment.TYPE_EVENT), 1).performClick();
        Intent event = shadowOf(search).getNextStartedActivity();
        assertEquals(TourEventDetailActivity.class.getName(), event.getComponent().getClassName());
        // Building the detail screen from the intent checks that the intent carries the event that
        // was tapped.
        TourEventDetailActivity detail = Robolectric.buildActivity(TourEventDetailActivity.class, event).setup().get();
        assertEquals("Brass & Friends", ((TextView) detail.findViewById(R.id.tour_event_detail_title)).getText().toString());

        type(search, "grill");
        assertResults(search, NONE, NONE, List.of("Lakeside Grill"));
        // A place opens the map by class name, with its map id, the POI pin type and its pin id.
        row(list(search, SearchFragment.TYPE_POI), 0).performClick();
        Intent place = shadowOf(search).getNextStartedActivity();
        assertEquals("com.bridania.master.map.MapActivity", place.getComponent().getClassName());
        assertEquals(1, place.getLongExtra("map_id", -1));
        assertEquals("POI", place.getStringExtra("pin_type"));
        assertEquals(302, place.getLongExtra("pin_id", -1));
    }

    @Test
    public void withATrackChosenOnlyItsArtistsAndEventsAreFound() throws Exception {
        // Track schedule mode plus the chosen Indie category limits results to that track.
        PreferencesFactory.getActiveAppPreferences().putSetting("TrackScheduleEnabled", "true");
        AppTestSupport.chooseCategory(Robolectric.buildActivity(CategoryListActivity.class).setup().get(), "Indie");

        // The Midnight Owls play event 204 (Music, Indie).
        SearchActivity search = openSearch();
        type(search, "owls");
        assertResults(search, List.of("The Midnight Owls"), List.of("The Midnight Owls"), NONE);

        type(search, "carmen");
        // An artist outside the track gives no results at all.
        AppTestSupport.waitFor(() -> search.findViewById(R.id.no_results).getVisibility() == View.VISIBLE);
    }

    private static SearchActivity openSearchFromHome() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The toolbar menu is filled in after setup, so the test waits until it has items.
        AppTestSupport.waitFor(() -> toolbar.getMenu().size() > 0);
        MenuItem entry = null;
        // Finds the item by its title; if several match, the last one wins, and if none match,
        // entry stays null.
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            if (toolbar.getMenu().getItem(i).getTitle().toString().equals("Search")) {
                entry = toolbar.getMenu().getItem(i);
            }
        }
        // Selecting the item should start SearchActivity, and that intent is then used to build
        // the search screen.
        home.onOptionsItemSelected(entry);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static SearchActivity openSearch() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /**
     * The false flag changes the text without submitting it, so nothing is stored as a recent or
     * posted search.
     */
    private static void type(SearchActivity search, String text) {
        ((SearchView) search.findViewById(R.id.search_view)).setQuery(text, false);
    }

    /**
     * The true flag submits the query, which adds it to recent searches and posts it.
     */
    private static void submit(SearchActivity search, String text) {
        ((SearchView) search.findViewById(R.id.search_view)).setQuery(text, true);
    }

    private static void assertResults(SearchActivity search, List<String> artists, List<String> events, List<String> places)
            throws InterruptedException {
        try {
            // Every part is checked in one wait, so it ends only when the pager is visible and all
            // three tabs show the expected lists at the same moment.
            AppTestSupport.waitFor(() -> search.findViewById(R.id.view_pager).getVisibility() == View.VISIBLE
                    && results(search, SearchFragment.TYPE_ARTIST).equals(artists)
                    && results(search, SearchFragment.TYPE_EVENT).equals(events)
                    && results(search, SearchFragment.TYPE_POI).equals(places));
        } catch (AssertionError e) {
            // If the wait gives up with an AssertionError, this comparison reports the expected
            // and actual lists side by side; if they match by now, the original error is rethrown
            // so the timeout still fails the test.
            assertEquals(List.of(artists, events, places), List.of(results(search, SearchFragment.TYPE_ARTIST),
                    results(search, SearchFragment.TYPE_EVENT), results(search, SearchFragment.TYPE_POI)));
            throw e;
        }
    }

    private static List<String> results(SearchActivity search, String type) {
        RecyclerView list = list(search, type);
        // A missing list counts as no results, so the wait can keep polling before the tabs exist.
        return list == null ? NONE : texts(list, R.id.search_result_text);
    }

    /** The result list of the tab of the given kind, or null before the tabs are made. */
    private static RecyclerView list(SearchActivity search, String type) {
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            // The tabs are told apart by their ARG_TYPE argument; a fragment without a view is
            // skipped, since its list cannot be read.
            if (fragment instanceof SearchFragment && type.equals(fragment.getArguments().getString(SearchFragment.ARG_TYPE))
                    && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.search_results_recycler);
            }
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position with no bound row, so callers
        // ask only for rows already shown.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The search texts the backend answers as popular, asking for at most limit. */
    private List<String> popular(int limit) {
        List<String> texts = new ArrayList<>();
        // Queries the backend over HTTP directly, outside the app, to see what it stored.
        try (InputStream in = new URL(backend.baseUrl() + "search/popular?limit=" + limit).openStream()) {
            JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("popular")
                    .forEach(term -> texts.add(term.getAsJsonObject().get("searchText").getAsString()));
        } catch (Exception e) {
            // Any failure to read or parse becomes an AssertionError.
            throw new AssertionError(e);
        }
        return texts;
    }
}
