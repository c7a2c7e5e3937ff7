/*
 * Robolectric tests of the now-and-next feature: the home screen's paging footer and
 * NowAndNextActivity's list. Time is set with AppTestSupport.setNow, and Robolectric also
 * instruments the app's util package so its shadows apply there. Each test imports the package,
 * whose Friday events 201 to 203 decide which pages appear. Pages are found by their event-id tag,
 * and rows are built through the adapter. The home screen reloads on resume, so tests change the
 * clock between pause and resume.
 */
package com.bridania.master.discover.nowandnext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppTestSupport;
import com.bridania.master.R;
import com.bridania.master.categories.CategoryListActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.home.HomeActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.AutoScrollViewPager;
import com.bridania.master.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** "Now" is Robolectric's clock (see AppTestSupport.setNow); Friday 16:15 has Aurora Vale on and Carmen Delgado next. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bridania.master.util")
public class NowAndNextTest {
    /**
     * Base time in epoch seconds; every offset in these tests counts from it.
     */
    private static final long FRIDAY = 1816927200L;
    /**
     * 36000 + 900 = 36900 seconds after FRIDAY.
     */
    private static final long FRIDAY_16_15 = FRIDAY + 10 * 3600 + 15 * 60;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.importPackage();
    }

    @Test
    public void theHomeFooterPagesThroughTheNextHoursEventsAndATapOpensTheList() throws Exception {
        AppTestSupport.setNow(FRIDAY_16_15);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AutoScrollViewPager pager = home.findViewById(R.id.now_and_next_view_pager);
        // At this time the pager holds two pages: the event that is ending and the one that is
        // starting.
        AppTestSupport.waitFor(() -> pager.getChildCount() == 2);
        assertEquals(View.GONE, home.findViewById(R.id.now_and_next_finished_text).getVisibility());
        // 16:15 plus 15 minutes puts Aurora Vale's end at 16:30. 16:15 plus 45 minutes puts Carmen
        // Delgado's start at 17:00.
        assertEquals(List.of("Ending in", "15m 00s", "Aurora Vale", "LAKESIDE STAGE"), page(pager, "202"));
        assertEquals(List.of("Starting in", "45m 00s", "Carmen Delgado", "COMEDY TENT"), page(pager, "203"));

        // The auto-scroll interval comes from a resource. Idling one interval moves to page 1, and
        // a second interval wraps back to page 0.
        Duration speed = Duration.ofMillis(home.getResources().getInteger(R.integer.AP_NOW_AND_NEXT_SPEED));
        shadowOf(Looper.getMainLooper()).idleFor(speed);
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(speed);
        assertEquals(0, pager.getCurrentItem());

        // Tapping a page opens the full list rather than the event itself.
        pager.findViewWithTag("203").performClick();
        assertEquals(NowAndNextActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void beforeTheFestivalTheFooterIsEmptyThenItSaysNoShowsThenPagesThroughTheShowsOnAndOnceOverThatTheFestivalIsOver() {
        // Without setNow, the clock is before the festival, so both the pager and the info text
        // are hidden.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        AutoScrollViewPager pager = controller.get().findViewById(R.id.now_and_next_view_pager);
        TextView info = controller.get().findViewById(R.id.now_and_next_finished_text);
        assertEquals(List.of(View.GONE, View.GONE), List.of(pager.getVisibility(), info.getVisibility()));

        // One hour after FRIDAY nothing is on, so the pager is hidden and the info text shows the
        // no-shows message.
        AppTestSupport.setNow(FRIDAY + 3600);
        // Pausing and then resuming makes the home screen reload the footer for the new time.
        controller.pause().resume();
        assertEquals(List.of(View.GONE, View.VISIBLE), List.of(pager.getVisibility(), info.getVisibility()));
        assertEquals(controller.get().getString(R.string.now_playing_no_shows), info.getText().toString());

        AppTestSupport.setNow(FRIDAY_16_15);
        controller.pause().resume();
        assertEquals(List.of(View.VISIBLE, View.GONE), List.of(pager.getVisibility(), info.getVisibility()));
        assertEquals(2, pager.getAdapter().getCount());

        // Two days after FRIDAY the info text switches to the festival-over message.
        AppTestSupport.setNow(FRIDAY + 2 * 86400);
        controller.pause().resume();
        assertEquals(controller.get().getString(R.string.now_playing_fest_over), info.getText().toString());
    }

    @Test
    public void backOnTheHomeScreenTheFooterReloadsOnceItsEventsHaveEnded() throws Exception {
        // 8 h 15 m after FRIDAY, event 201 is shown. The clock then jumps to 16:15 while paused,
        // and the reload must drop 201 and show 202 and 203.
        AppTestSupport.setNow(FRIDAY + 8 * 3600 + 15 * 60);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        AutoScrollViewPager pager = controller.get().findViewById(R.id.now_and_next_view_pager);
        AppTestSupport.waitFor(() -> pager.findViewWithTag("201") != null);

        controller.pause();
        AppTestSupport.setNow(FRIDAY_16_15);
        controller.resume();
        AppTestSupport.waitFor(() -> pager.findViewWithTag("202") != null && pager.findViewWithTag("201") == null);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void theListShowsTheEventsNowAndNextARowOpensTheEventAndRegisterOpensItsPage() {
        // Gives event 203 a registration URL, so only the second row shows a register button.
        ContentValues register = new ContentValues();
        register.put("RegistrationUrl", "https://fest.example/register/203");
        DatabaseFactory.getAppDatabase().update("Events", register, "EventId = ?", new String[] {"203"});
        AppTestSupport.setNow(FRIDAY_16_15);
        Context app = RuntimeEnvironment.getApplication();
        NowAndNextActivity list = Robolectric.buildActivity(NowAndNextActivity.class, new Intent(app, NowAndNextActivity.class)).setup().get();
        List<View> rows = rows(list);
        assertEquals(List.of("Aurora Vale", "Carmen Delgado"), texts(rows, R.id.event_list_item_name));
        assertEquals(List.of("Lakeside Stage", "Comedy Tent"), texts(rows, R.id.event_list_item_stage));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.event_list_item_register).getVisibility());

        rows.get(1).findViewById(R.id.event_list_item_register).performClick();
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://fest.example/register/203", web.getStringExtra(WebActivity.EXTRA_URL));

        // In the default mode a row opens the event detail, passing event 203 and its artist 104.
        rows.get(1).performClick();
        Intent event = shadowOf(list).getNextStartedActivity();
        assertEquals(TourEventDetailActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(List.of(203L, 104L), List.of(event.getLongExtra(TourEventDetailActivity.EXTRA_EVENT_ID, -1),
                event.getLongExtra(TourEventDetailActivity.EXTRA_ARTIST_ID, -1)));

        // Writing GP_APP_MODE directly switches the mode to FEST_PROMOTER, and a row then opens
        // the artist detail instead. The rows were built before the change, so the mode is read
        // when a row is clicked.
        app.getSharedPreferences("GlobalPreferences", Context.MODE_PRIVATE).edit().putString("GP_APP_MODE", "FEST_PROMOTER").commit();
        rows.get(0).performClick();
        Intent artist = shadowOf(list).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals(List.of(102L, 202L), List.of(artist.getLongExtra(ArtistDetailActivity.EXTRA_ARTIST_ID, -1),
                artist.getLongExtra(ArtistDetailActivity.EXTRA_EVENT_ID, -1)));
    }

    @Test
    public void withTrackingTheFooterAndTheListKeepOnlyTheTrackedCategoriesEvents() throws Exception {
        // With tracking on and Comedy chosen, only Carmen Delgado's event 203 remains in both the
        // footer and the list.
        PreferencesFactory.getActiveAppPreferences().putSetting("TrackScheduleEnabled", "true");
        AppTestSupport.chooseCategory(Robolectric.buildActivity(CategoryListActivity.class).setup().get(), "Comedy");
        AppTestSupport.setNow(FRIDAY_16_15);
        AutoScrollViewPager pager = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.now_and_next_view_pager);
        AppTestSupport.waitFor(() -> pager.findViewWithTag("203") != null);
        assertEquals(1, pager.getAdapter().getCount());
        NowAndNextActivity list = Robolectric.buildActivity(NowAndNextActivity.class).setup().get();
        assertEquals(List.of("Carmen Delgado"), texts(rows(list), R.id.event_list_item_name));

        // Indie selects its parent Music too; Aurora Vale's event is in both and is listed once.
        AppTestSupport.chooseCategory(Robolectric.buildActivity(CategoryListActivity.class).setup().get(), "Indie");
        // A new home screen is built so the changed choice is read when it is created.
        AutoScrollViewPager indiePager = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.now_and_next_view_pager);
        AppTestSupport.waitFor(() -> indiePager.findViewWithTag("202") != null);
        assertEquals(1, indiePager.getAdapter().getCount());
        list = Robolectric.buildActivity(NowAndNextActivity.class).setup().get();
        assertEquals(List.of("Aurora Vale"), texts(rows(list), R.id.event_list_item_name));
    }

    /**
     * Reads the four texts of the page tagged with the event id: label, countdown, title and
     * stage.
     */
    private static List<String> page(View pager, String eventId) {
        View page = pager.findViewWithTag(eventId);
        List<String> texts = new ArrayList<>();
        for (int id : new int[] {R.id.discover_starting_text, R.id.discover_starting_time, R.id.discover_event_title, R.id.discover_event_stage}) {
            texts.add(((TextView) page.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Builds each row by calling the adapter's getView with no recycled view, so the rows don't
     * depend on the ListView having laid them out.
     */
    private static List<View> rows(NowAndNextActivity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /**
     * Reads the text of view id from each row, in row order.
     */
    private static List<String> texts(List<View> rows, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
