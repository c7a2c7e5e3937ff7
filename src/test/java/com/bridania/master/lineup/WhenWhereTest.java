/*
 * Robolectric tests of the When and Where tabs, the stage screen and the screens they open, run
 * against a festival package imported before each test. Each test either opens a tab of a
 * HomeActivity through openTab or puts a fragment into a bare BaseActivity through show. It then
 * polls the rendered rows with waitForRows until their texts match, because lists and filters fill
 * in asynchronously. Taps are read back from Robolectric's record of the next started activity,
 * and the test checks that intent's extras. One test starts a local backend, watches the schedule
 * upload for the device, and stops the backend in a finally block.
 */
package com.bridania.master.lineup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.PagerAdapter;

import com.bridania.master.AppTestSupport;
import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.categories.CategoryListActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.grid.GridTest;
import com.bridania.master.grid.GridViewFragment;
import com.bridania.master.grid.ScheduleFragment;
import com.bridania.master.home.HomeActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.lineup.LineupCategoryFragment;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.lineup.whenwhere.TourWhenFragment;
import com.bridania.master.lineup.whenwhere.WhereFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class WhenWhereTest {
    /**
     * Expected When rows for each day in display order. The repeated title on the second day shows
     * that every event gets its own row, even when titles match.
     */
    private static final List<String> FRIDAY = List.of("Big Sky Brass", "Aurora Vale", "Carmen Delgado", "The Midnight Owls");
    private static final List<String> SATURDAY = List.of("Neon Harbor", "Carmen Delgado", "Brass & Friends", "Neon Harbor");
    /**
     * Unfiltered Where rows in display order; whereTap and the stage search test rely on this
     * order for their positions.
     */
    private static final List<String> STAGES = List.of("Main Stage", "Lakeside Stage", "Comedy Tent");

    @Before
    public void setUp() throws Exception {
        // Runs before importPackage so that each test starts from the same imported data, whatever
        // the previous test changed.
        AppTestSupport.reset();
        AppTestSupport.importPackage();
    }

    @Test
    public void whenListsTheDaysEventsInTimeOrderAndTheSearchFiltersTitlesAfterTheDebounce() throws Exception {
        // setup() takes the activity through create, start and resume, so the pager and toolbar
        // exist before a tab is chosen.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TourWhenFragment when = openTab(home, "When", TourWhenFragment.class);
        // Without any spinner change, the list shows the first day's events.
        waitForRows(when, R.id.tour_event_title, FRIDAY);

        Spinner days = daySpinner(home);
        assertEquals(List.of("Fri, Jul 30", "Sat, Jul 31"), List.of(dayTitle(days, 0), dayTitle(days, 1)));
        // Picking the second day replaces the list, so the rows are polled again rather than read
        // at once.
        days.setSelection(1);
        waitForRows(when, R.id.tour_event_title, SATURDAY);
        assertEquals("Sat, Jul 31, 1:00 PM – 2:00 PM", rowTexts(when, R.id.tour_event_time).get(0));
        // The third row of that day has two performers, joined by a comma and a space.
        assertEquals("Aurora Vale, Big Sky Brass", rowTexts(when, R.id.tour_event_performers).get(2));

        ((SearchView) when.getView().findViewById(R.id.search_view)).setQuery("NEON", false);
        // Right after setQuery the rows are still unfiltered because the filter waits for its
        // debounce. The match is case-insensitive, since the upper-case query later keeps the
        // mixed-case titles.
        assertEquals(SATURDAY, rowTexts(when, R.id.tour_event_title));
        waitForRows(when, R.id.tour_event_title, List.of("Neon Harbor", "Neon Harbor"));
    }

    @Test
    public void aTapOnAnEventOpensItsScreenWhereScheduleShowsItOnMyScheduleMarksItsArtistAndUploadsItUntilTappedAgain() throws Exception {
        // Started before the activity is built so that the schedule sync has a server to upload
        // to.
        LocalBackend backend = AppTestSupport.startBackend();
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            TourWhenFragment when = openTab(home, "When", TourWhenFragment.class);
            waitForRows(when, R.id.tour_event_title, FRIDAY);
            // Row 1 of the first day; its intent carries the event id and the start time stored
            // for that event.
            Intent intent = tapRow(home, when, 1);
            assertEquals(TourEventDetailActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(202L, intent.getLongExtra(TourEventDetailActivity.EXTRA_EVENT_ID, -1));
            assertEquals(1816961400L, intent.getLongExtra(TourEventDetailActivity.EXTRA_START_TIME, -1));
            CheckBox schedule = Robolectric.buildActivity(TourEventDetailActivity.class, intent).setup().get()
                    .findViewById(R.id.tour_event_detail_schedule);
            // Checking the box schedules the event, which triggers the upload polled below.
            schedule.performClick();
            // The backend exposes what was uploaded for this device under its device id. The body
            // is polled until it becomes a JSON array holding only the scheduled event's id.
            URL uploaded = new URL(backend.baseUrl() + "EventSync.svc/" + PreferencesFactory.getGlobalPreferences().getDeviceId());
            AppTestSupport.waitFor(() -> "[202]".equals(read(uploaded)));

            openTab(home, "Schedule", ScheduleFragment.class);
            // The My Schedule grid for the first day now shows only the one scheduled event.
            View friday = GridTest.grid(home, GridViewFragment.MODE_MY_SCHEDULE, "Fri, Jul 30").requireView();
            assertEquals(List.of("Aurora Vale"), GridTest.texts(friday.findViewById(R.id.relativeLayoutGrid)));
            LineupCategoryFragment lineup = openTab(home, "Lineup", LineupCategoryFragment.class);
            AppTestSupport.waitFor(() -> lineup.getListAdapter() != null);
            // Finds the lineup row whose item id is 102 and checks that it is drawn in the theme's
            // scheduled colour.
            for (int i = 0; i < lineup.getListAdapter().getCount(); i++) {
                if (lineup.getListAdapter().getItemId(i) == 102) {
                    TextView aurora = lineup.getListAdapter().getView(i, null, lineup.getListView()).findViewById(R.id.lineup_list_item_name);
                    assertEquals(ThemeManager.getScheduledTextColor(home), aurora.getCurrentTextColor());
                }
            }

            // A second tap unschedules the event, and the uploaded list becomes empty.
            schedule.performClick();
            AppTestSupport.waitFor(() -> "[]".equals(read(uploaded)));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void theEventTypeFilterIncludesOrExcludesItsTypesAndTheWhereTapPassesItOn() throws Exception {
        // BaseActivity only hosts fragments here, so filtered fragments can be shown without the
        // pager.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // newInstance(2) shows a single event. Excluding type 2 leaves the other three events of
        // the first day, so the two lists together cover that day's four events.
        waitForRows(show(host, TourWhenFragment.newInstance(2)), R.id.tour_event_title, List.of("Carmen Delgado"));
        waitForRows(show(host, filtered(TourWhenFragment.newInstance(), "exclude")), R.id.tour_event_title,
                List.of("Big Sky Brass", "Aurora Vale", "The Midnight Owls"));

        // Including only type 2 keeps just one stage.
        WhereFragment where = show(host, filtered(WhereFragment.newInstance(), "include"));
        waitForRows(where, R.id.times_and_stages_stage_name, List.of("Comedy Tent"));
        Intent stage = tapRow(host, where, 0);
        assertEquals(3L, stage.getLongExtra(StageActivity.EXTRA_STAGE_ID, -1));
        // The tap passes the fragment's filter on to the stage screen. The type arrives
        // upper-cased even though the argument was given in lower case.
        assertArrayEquals(new long[] {2}, stage.getLongArrayExtra("event_type_filter_ids"));
        assertEquals("INCLUDE", stage.getStringExtra("event_filter_type"));
    }

    @Test
    public void withTrackingOnlyTheTrackedCategoriesEventsAndStagesShow() throws Exception {
        // Tracking is switched on before a category is chosen, and both happen before HomeActivity
        // is built, so its tabs see the tracked category from the start.
        PreferencesFactory.getActiveAppPreferences().putSetting("TrackScheduleEnabled", "true");
        AppTestSupport.chooseCategory(Robolectric.buildActivity(CategoryListActivity.class).setup().get(), "Comedy");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitForRows(openTab(home, "When", TourWhenFragment.class), R.id.tour_event_title, List.of("Carmen Delgado"));
        waitForRows(openTab(home, "Where", WhereFragment.class), R.id.times_and_stages_stage_name, List.of("Comedy Tent"));
    }

    @Test
    public void whereListsTheStagesFiltersThemByNameAndATapOpensTheStage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WhereFragment where = openTab(home, "Where", WhereFragment.class);
        waitForRows(where, R.id.times_and_stages_stage_name, STAGES);

        ((SearchView) where.getView().findViewById(R.id.search_view)).setQuery("stage", false);
        waitForRows(where, R.id.times_and_stages_stage_name, List.of("Main Stage", "Lakeside Stage"));
        // Position 1 of the filtered list is the second stage, id 2. With no type filter set, no
        // filter extra is added.
        Intent stage = tapRow(home, where, 1);
        assertEquals(StageActivity.class.getName(), stage.getComponent().getClassName());
        assertEquals(2L, stage.getLongExtra(StageActivity.EXTRA_STAGE_ID, -1));
        assertFalse(stage.hasExtra("event_type_filter_ids"));
    }

    @Test
    public void theStageScreenShowsTheStageAndItsEventsWithTicketsAndEventDetail() throws Exception {
        // Writes a ticket URL straight into the Events row for event 204 before the stage screen
        // is built, so the screen reads the URL when it lays out its rows.
        ContentValues tickets = new ContentValues();
        tickets.put("TicketingUrl", "https://tickets.fest.example/owls");
        DatabaseFactory.getAppDatabase().update("Events", tickets, "EventId = ?", new String[] {"204"});

        // whereTap(0) gives the intent that the first Where row starts, which is the stage with
        // the events listed below.
        StageActivity stage = Robolectric.buildActivity(StageActivity.class, whereTap(0)).setup().get();
        assertEquals("Main Stage", text(stage.findViewById(R.id.stage_name)));
        assertEquals("The big one, at the south end of the park.", text(stage.findViewById(R.id.stage_description)));
        LinearLayout events = stage.findViewById(R.id.stage_events);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < events.getChildCount(); i++) {
            titles.add(text(events.getChildAt(i).findViewById(R.id.stage_event_title)));
        }
        // The stage's events across both days, in display order.
        assertEquals(List.of("Big Sky Brass", "The Midnight Owls", "Brass & Friends", "Neon Harbor"), titles);
        // The first event has no ticket URL, so its ticket button is hidden; the second event is
        // the one given a URL above.
        assertEquals(View.GONE, events.getChildAt(0).findViewById(R.id.stage_event_tickets).getVisibility());

        // The ticket button opens WebActivity with that event's URL.
        events.getChildAt(1).findViewById(R.id.stage_event_tickets).performClick();
        Intent web = shadowOf(stage).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://tickets.fest.example/owls", web.getStringExtra(WebActivity.EXTRA_URL));

        // A tap on the row itself, in the default mode, opens the event screen with the event id
        // and the artist id.
        events.getChildAt(2).performClick();
        Intent event = shadowOf(stage).getNextStartedActivity();
        assertEquals(TourEventDetailActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(207L, event.getLongExtra(TourEventDetailActivity.EXTRA_EVENT_ID, -1));
        assertEquals(103L, event.getLongExtra(TourEventDetailActivity.EXTRA_ARTIST_ID, -1));
    }

    @Test
    public void outsideTourModeAnArtistOpensTheArtistWithTheFilterAndNoStageIdFails() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the app mode directly in shared preferences. commit() writes synchronously, so the
        // activity built next reads the new mode.
        app.getSharedPreferences("GlobalPreferences", Context.MODE_PRIVATE).edit().putString("GP_APP_MODE", "FEST_PROMOTER").commit();
        Intent open = new Intent(app, StageActivity.class).putExtra(StageActivity.EXTRA_STAGE_ID, 1L)
                .putExtra("event_type_filter_ids", new long[] {1}).putExtra("event_filter_type", "include");
        StageActivity stage = Robolectric.buildActivity(StageActivity.class, open).setup().get();
        ((LinearLayout) stage.findViewById(R.id.stage_events)).getChildAt(0).performClick();
        Intent artist = shadowOf(stage).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals(103L, artist.getLongExtra(ArtistDetailActivity.EXTRA_ARTIST_ID, -1));
        assertEquals(201L, artist.getLongExtra(ArtistDetailActivity.EXTRA_EVENT_ID, -1));
        assertArrayEquals(new long[] {1}, artist.getLongArrayExtra("event_type_filter_ids"));

        // Building the stage screen without a stage id fails during setup with an
        // IllegalArgumentException naming the missing extra.
        IllegalArgumentException missing = assertThrows(IllegalArgumentException.class,
                () -> Robolectric.buildActivity(StageActivity.class, new Intent(app, StageActivity.class)).setup());
        assertEquals("Missing extra StageId of type Long", missing.getMessage());
    }

    /**
     * Builds a new HomeActivity on each call and returns the intent the Where row at the given
     * position starts.
     */
    private static Intent whereTap(int position) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WhereFragment where = openTab(home, "Where", WhereFragment.class);
        waitForRows(where, R.id.times_and_stages_stage_name, STAGES);
        return tapRow(home, where, position);
    }

    /**
     * Moves the pager to every page whose title matches; with duplicate titles the last match
     * wins. It then polls the fragment manager until a resumed fragment of the requested type
     * exists and returns the first one found. If no title matches, the current page stays, and the
     * wait only ends if such a fragment is already resumed.
     */
    private static <T extends Fragment> T openTab(HomeActivity home, String title, Class<T> type) throws Exception {
        PagerAdapter pages = home.getPagerAdapter();
        for (int i = 0; i < pages.getCount(); i++) {
            if (title.equals(pages.getPageTitle(i).toString())) {
                home.getViewPager().setCurrentItem(i);
            }
        }
        List<T> shown = new ArrayList<>();
        AppTestSupport.waitFor(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.isResumed()) {
                    shown.add(type.cast(fragment));
                }
            }
            return !shown.isEmpty();
        });
        return shown.get(0);
    }

    private static <T extends Fragment> T show(BaseActivity host, T fragment) {
        // commitNow attaches the fragment and creates its view before returning. Replacing
        // content_frame drops whatever fragment an earlier call had shown.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        return fragment;
    }

    /**
     * Changes the fragment's own arguments in place, so it must be called before the fragment is
     * shown. It needs newInstance to have set an arguments bundle, because a null bundle would
     * throw here.
     */
    private static <T extends Fragment> T filtered(T fragment, String type) {
        Bundle args = fragment.getArguments();
        args.putLongArray("event_type_filter_ids", new long[] {2});
        args.putString("event_filter_type", type);
        return fragment;
    }

    /**
     * The day spinner is the action view of a toolbar menu item. That menu is filled after the
     * activity starts, so the method waits for the item first.
     */
    private static Spinner daySpinner(Activity home) throws Exception {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        AppTestSupport.waitFor(() -> toolbar.getMenu().findItem(R.id.menu_spinner) != null);
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_spinner);
        return (Spinner) item.getActionView();
    }

    /**
     * Builds the spinner's row view and reads its label, so the result is the text the user sees
     * rather than the adapter's item.
     */
    private static String dayTitle(Spinner days, int position) {
        return text(days.getAdapter().getView(position, null, days));
    }

    /**
     * Builds a fresh view for each row and reads the given child's text. With no adapter yet the
     * list is empty, so waitForRows keeps polling instead of failing.
     */
    private static List<String> rowTexts(ListFragment list, int id) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getListAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.add(text(adapter.getView(i, null, list.getListView()).findViewById(id)));
        }
        return texts;
    }

    private static void waitForRows(ListFragment list, int id, List<String> expected) throws Exception {
        // The order of the rows matters, because List equality compares item by item.
        AppTestSupport.waitFor(() -> expected.equals(rowTexts(list, id)));
    }

    private static Intent tapRow(Activity activity, ListFragment list, int position) {
        // Clicks a freshly built row view, not the ListView, so this relies on the row view
        // carrying its own click listener.
        list.getListAdapter().getView(position, null, list.getListView()).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Reads the whole response body as UTF-8. IOException is rethrown unchecked so that read can
     * be called inside the waitFor lambdas.
     */
    private static String read(URL url) {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
