/*
 * Robolectric tests of the schedule tab's grid, each run on a freshly imported package. Every test
 * opens the home screen on its Schedule tab and asks grid() for one day in one mode. grid() turns
 * the mode spinner, moves the day pager to the tab with that title, and waits until the resumed
 * GridViewFragment matches both. The tests then read stage labels with texts(), event cells and
 * their layout margins with event() and place(), or the intents that a tap starts. The class
 * config also has Robolectric instrument com.bridania.master.util, so its shadowing and clock
 * interception apply to that package as well.
 */
package com.bridania.master.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.AppTestSupport;
import com.bridania.master.R;
import com.bridania.master.categories.CategoryListActivity;
import com.bridania.master.home.HomeActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** "Now" is Robolectric's clock (see AppTestSupport.setNow). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bridania.master.util")
public class GridTest {
    /**
     * Base time for AppTestSupport.setNow in seconds; the now-and-next test adds 10 * 3600 + 15 *
     * 60 to it, which is ten hours and fifteen minutes later, and pairs it with the FRI tab.
     */
    static final long FRIDAY = 1816927200L;
    /**
     * Title of the day tab that grid() looks for; it must equal the pager's page title exactly,
     * because grid() compares them with contentEquals.
     */
    static final String FRI = "Fri, Jul 30";

    /**
     * Runs before each test: reset first, then importPackage, so each test builds on the same
     * imported lineup and schedule plus only what it adds.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.importPackage();
    }

    @Test
    public void theScheduleGridPlacesTheDaysEventsByStageAndTimeAndTapsOpenTheEventAndTheStage() throws Exception {
        HomeActivity home = AppTestSupport.openHomeTab("Schedule");
        View grid = grid(home, GridViewFragment.MODE_DEFAULT, FRI).requireView();
        // In default mode the Friday grid shows all three stages down the side and the day's four
        // events in the cell layout.
        assertEquals(List.of("Main Stage", "Lakeside Stage", "Comedy Tent"), texts(grid.findViewById(R.id.sideLayout)));
        assertEquals(List.of("Big Sky Brass", "The Midnight Owls", "Aurora Vale", "Carmen Delgado"), texts(grid.findViewById(R.id.relativeLayoutGrid)));
        // Expected positions are built from the dimension resources for one hour's width and one
        // row's height; getDimensionPixelSize gives whole pixels, and 3 * hour / 2 rounds down
        // when hour is odd.
        int hour = dimen(R.dimen.grid_hour_width);
        int row = dimen(R.dimen.grid_row_height);
        // A cell's place is its left margin, top margin and width. The Midnight Owls starts 14
        // hour widths in on the first row (top 0) and spans an hour and a half; Aurora Vale starts
        // 9.5 hour widths in on the second row and spans one hour.
        assertEquals(List.of(14 * hour, 0, 3 * hour / 2), place(event(grid, "The Midnight Owls")));
        assertEquals(List.of(19 * hour / 2, row, hour), place(event(grid, "Aurora Vale")));
        // Reads the second child of the time layout's first group, which must be the label 6 AM.
        assertEquals("6 AM", ((TextView) ((ViewGroup) ((ViewGroup) grid.findViewById(R.id.relativeLayoutTime)).getChildAt(0)).getChildAt(1)).getText().toString());

        // Tapping a cell starts the event detail with both the event and its artist: Aurora Vale
        // is event 202 by artist 102.
        event(grid, "Aurora Vale").performClick();
        Intent event = shadowOf(home).getNextStartedActivity();
        assertEquals(TourEventDetailActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(202L, event.getLongExtra(TourEventDetailActivity.EXTRA_EVENT_ID, -1));
        assertEquals(102L, event.getLongExtra(TourEventDetailActivity.EXTRA_ARTIST_ID, -1));

        ((ViewGroup) grid.findViewById(R.id.sideLayout)).getChildAt(2).performClick();
        // The stage column's third child, tapped above, opens StageActivity with stage id 3.
        Intent stage = shadowOf(home).getNextStartedActivity();
        assertEquals(StageActivity.class.getName(), stage.getComponent().getClassName());
        assertEquals(3L, stage.getLongExtra(StageActivity.EXTRA_STAGE_ID, -1));
    }

    @Test
    public void myScheduleShowsOnlyTheScheduledEventsAndADayWithoutAnyShowsNothingHere() throws Exception {
        // Puts event 204 on the user's schedule; in my-schedule mode Friday then keeps only that
        // event's stage and that one event.
        new ScheduledEvent(204).putOnScheduleFromSync();
        HomeActivity home = AppTestSupport.openHomeTab("Schedule");
        View friday = grid(home, GridViewFragment.MODE_MY_SCHEDULE, FRI).requireView();
        assertEquals(List.of("Main Stage"), texts(friday.findViewById(R.id.sideLayout)));
        assertEquals(List.of("The Midnight Owls"), texts(friday.findViewById(R.id.relativeLayoutGrid)));

        // Saturday has no scheduled event, so the fragment's root view is a single TextView
        // holding the nothing-here text, and there is no cell layout.
        View saturday = grid(home, GridViewFragment.MODE_MY_SCHEDULE, "Sat, Jul 31").requireView();
        assertNull(saturday.findViewById(R.id.relativeLayoutGrid));
        assertEquals(home.getString(R.string.grid_nothing_here), ((TextView) saturday).getText().toString());
    }

    @Test
    public void nowAndNextShowsTheNextHoursEventsOnTheDayThatIsOnAndNoDayOutsideTheFestival() throws Exception {
        HomeActivity home = AppTestSupport.openHomeTab("Schedule");
        // While the clock is still outside the festival, spinner position 2 leaves the pager
        // without days, and the no-days view shows.
        ScheduleFragment schedule = shown(home.getSupportFragmentManager(), ScheduleFragment.class);
        ((Spinner) schedule.requireView().findViewById(R.id.grid_mode_spinner)).setSelection(2);
        AppTestSupport.waitFor(() -> schedule.requireView().findViewById(R.id.grid_no_days).getVisibility() == View.VISIBLE);

        // Ten hours fifteen minutes after FRIDAY, the Friday tab is the day that is on.
        AppTestSupport.setNow(FRIDAY + 10 * 3600 + 15 * 60);
        // Passing through default mode first makes the next spinner change a real change of
        // selection, because setting a Spinner to its current position reports nothing; the day
        // list is then built again under the new clock.
        grid(home, GridViewFragment.MODE_DEFAULT, FRI);
        View grid = grid(home, GridViewFragment.MODE_NOW_NEXT, FRI).requireView();
        // Only the day that is on is offered, so there is one page. Its grid keeps the two stages
        // with events in the next hours, Aurora Vale and Carmen Delgado, and drops Main Stage.
        assertEquals(1, ((ViewPager) schedule.requireView().findViewById(R.id.grid_day_pager)).getAdapter().getCount());
        assertEquals(List.of("Lakeside Stage", "Comedy Tent"), texts(grid.findViewById(R.id.sideLayout)));
        assertEquals(List.of("Aurora Vale", "Carmen Delgado"), texts(grid.findViewById(R.id.relativeLayoutGrid)));
    }

    @Test
    public void withTrackingTheGridKeepsOnlyTheTrackedCategoriesEvents() throws Exception {
        // With schedule tracking on and Comedy chosen on the category list, the default grid keeps
        // only the Comedy event.
        PreferencesFactory.getActiveAppPreferences().putSetting("TrackScheduleEnabled", "true");
        AppTestSupport.chooseCategory(Robolectric.buildActivity(CategoryListActivity.class).setup().get(), "Comedy");
        View grid = grid(AppTestSupport.openHomeTab("Schedule"), GridViewFragment.MODE_DEFAULT, FRI).requireView();
        assertEquals(List.of("Carmen Delgado"), texts(grid.findViewById(R.id.relativeLayoutGrid)));
    }

    /** Picks the mode on the schedule page and the day's tab, and gives the day's grid once shown. */
    public static GridViewFragment grid(HomeActivity home, int mode, String day) throws Exception {
        // The spinner position comes from looking up mode in ScheduleFragment.MODES; a mode
        // missing from MODES leaves the selection as it was.
        ScheduleFragment schedule = shown(home.getSupportFragmentManager(), ScheduleFragment.class);
        for (int i = 0; i < ScheduleFragment.MODES.length; i++) {
            if (ScheduleFragment.MODES[i] == mode) {
                ((Spinner) schedule.requireView().findViewById(R.id.grid_mode_spinner)).setSelection(i);
            }
        }
        ViewPager days = schedule.requireView().findViewById(R.id.grid_day_pager);
        // The lambda cannot assign a local, so each try puts the fragment it found at index 0;
        // once the wait ends, index 0 holds the grid that matched.
        List<GridViewFragment> shown = new ArrayList<>();
        // Each try moves the pager to the tab whose title equals day, but only when it is not
        // there already, then checks that the resumed grid has both the wanted mode and the wanted
        // day title.
        AppTestSupport.waitFor(() -> {
            for (int i = 0; i < days.getAdapter().getCount(); i++) {
                if (day.contentEquals(days.getAdapter().getPageTitle(i)) && days.getCurrentItem() != i) {
                    days.setCurrentItem(i);
                }
            }
            GridViewFragment grid = find(schedule.getChildFragmentManager(), GridViewFragment.class);
            shown.add(0, grid);
            return grid != null && grid.mMode == mode && grid.mDay.getTitle().equals(day);
        });
        return shown.get(0);
    }

    /**
     * Waits until a resumed fragment of the type exists, then returns it.
     */
    private static <T extends Fragment> T shown(FragmentManager fragments, Class<T> type) throws Exception {
        AppTestSupport.waitFor(() -> find(fragments, type) != null);
        return find(fragments, type);
    }

    /**
     * Returns the first fragment of the type that is resumed, or null; fragments that are added
     * but not resumed are passed over.
     */
    private static <T extends Fragment> T find(FragmentManager fragments, Class<T> type) {
        for (Fragment fragment : fragments.getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Texts of the layout's TextView children in child order; any other child is skipped.
     */
    public static List<String> texts(ViewGroup layout) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) layout.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Finds the first TextView cell in the grid layout whose text equals title; if none does, it
     * fails the test with an AssertionError naming the title.
     */
    private static View event(View grid, String title) {
        ViewGroup cells = grid.findViewById(R.id.relativeLayoutGrid);
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (cells.getChildAt(i) instanceof TextView && title.equals(((TextView) cells.getChildAt(i)).getText().toString())) {
                return cells.getChildAt(i);
            }
        }
        throw new AssertionError("no event " + title);
    }

    /** Left, top and width of a grid cell. */
    private static List<Integer> place(View cell) {
        // The cast holds only while cells sit in a RelativeLayout; margins and width are read from
        // the layout params, not from a measured layout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cell.getLayoutParams();
        return List.of(params.leftMargin, params.topMargin, params.width);
    }

    /**
     * Pixel size of a dimension resource, rounded to whole pixels as getDimensionPixelSize does.
     */
    private static int dimen(int id) {
        return RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(id);
    }
}
