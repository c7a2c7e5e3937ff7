/*
 * Robolectric tests that drive the parking map, the parking list, the multi-level map and the
 * basic image map against a LocalBackend. setUp starts the backend and imports a package for every
 * test. Each test opens activities by map id, waits for asynchronous loading through
 * AppTestSupport.waitFor, and then checks the markers, rows and views. The helpers reduce what is
 * on screen to sorted titles, icon bitmaps, pin statuses from MapViewModel and rows read straight
 * from the Parking table. googleMap is borrowed from MapTest, so both classes reach the map the
 * same way.
 */
package com.bridania.master.map;

import static com.bridania.master.AppTestSupport.texts;
import static com.bridania.master.map.MapTest.googleMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.AppTestSupport;
import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.home.HomeActivity;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.models.Pin;
import com.bridania.master.parking.ParkingDetailActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.LocalBackend;

/**
 * A native graphics mode gives real bitmap pixels for sameAs comparisons. The h1600dp qualifier
 * gives a tall screen, which matters because the tests count the laid-out children of RecyclerView
 * and ListView, and those cover only the rows that fit on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1600dp")
public class MapPartTwoTest {
    /**
     * Tests that stop the backend part way through assign a fresh one before returning, so
     * tearDown always stops the instance the field holds at that point.
     */
    private LocalBackend backend;

    @Before
    public void setUp() throws Exception {
        // importPackage takes the started backend, so these three steps keep this order for every
        // test.
        AppTestSupport.reset();
        backend = AppTestSupport.startBackend();
        AppTestSupport.importPackage(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theParkingMapSavesTheLiveStatusShowsEachParkingByItAndOnAFailedUpdateSaysSoAndShowsTheSavedStatus() throws Exception {
        // Opens map id 3 while the backend is running, so the parking status update succeeds.
        MapActivity live = open(3);
        GoogleMap map = googleMap(live);
        // Markers arrive asynchronously, so the test waits for all three before it compares them.
        AppTestSupport.waitFor(() -> titles(map).size() == 3);
        // titles sorts alphabetically, so this order says nothing about the order in which markers
        // were added.
        assertEquals(Arrays.asList("Lakefront Lot", "North Garage", "South Lot"), titles(map));
        // The live status of parking 401 has been written to the Parking table, which the offline
        // run later falls back on.
        assertEquals("Closed", savedStatus(401));
        // statuses reads in the fixed order North Garage (401), South Lot (402), Lakefront Lot
        // (403), so North Garage is Closed, South Lot is Full and Lakefront Lot is Open.
        assertEquals(Arrays.asList("Closed", "Full", "Open"), statuses(live));
        // Each status has its own icon; the three comparisons cover every pair of the three
        // parkings.
        Bitmap closed = icon(map, "North Garage");
        assertFalse(closed.sameAs(icon(map, "South Lot")));
        assertFalse(closed.sameAs(icon(map, "Lakefront Lot")));
        assertFalse(icon(map, "South Lot").sameAs(icon(map, "Lakefront Lot")));
        // A successful update shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the backend stopped, the next activity's status update fails.
        backend.stop();
        MapActivity offline = open(3);
        GoogleMap offlineMap = googleMap(offline);
        AppTestSupport.waitFor(() -> titles(offlineMap).size() == 3);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(offline.getString(R.string.parking_update_error_title), shadowOf(error).getTitle().toString());
        // The offline statuses match the ones saved during the live run, which shows that the
        // saved status is used.
        assertEquals(Arrays.asList("Closed", "Full", "Open"), statuses(offline));
        // The offline North Garage icon has the same pixels as the live Closed icon.
        assertTrue(closed.sameAs(icon(offlineMap, "North Garage")));
        // Restarted so that tearDown stops a running backend.
        backend = AppTestSupport.startBackend();
    }

    @Test
    public void switchingAParkingStatusOffHidesThoseParkings() throws Exception {
        MapActivity activity = open(3);
        GoogleMap map = googleMap(activity);
        // The filters menu item exists only once the screen fragment has its options menu, so a
        // click before then would find no item.
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container).hasOptionsMenu());
        shadowOf(activity).clickMenuItem(R.id.action_filters);
        // Idling lets the transaction that adds the filter overlay over android.R.id.content
        // commit.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView statuses = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView()
                .findViewById(R.id.points_of_interest_recylerview);
        AppTestSupport.waitFor(() -> statuses.getChildCount() == 3);
        // Filter rows come in Open, Closed, Full order, not alphabetically like the marker titles.
        assertEquals(Arrays.asList("Open", "Closed", "Full"), texts(statuses, R.id.name));

        // Child 2 is Full, so switching it off hides South Lot and leaves Lakefront Lot (Open) and
        // North Garage (Closed).
        statuses.getChildAt(2).performClick();
        assertEquals(Arrays.asList("Lakefront Lot", "North Garage"), titles(map));
        // Child 0 is Open, so switching it off also hides Lakefront Lot.
        statuses.getChildAt(0).performClick();
        assertEquals(Collections.singletonList("North Garage"), titles(map));
        // A second click on Full switches it back on, so South Lot returns.
        statuses.getChildAt(2).performClick();
        assertEquals(Arrays.asList("North Garage", "South Lot"), titles(map));
    }

    @Test
    public void theParkingListShowsParkingsByNameUnderLettersNarrowsToTheSearchAndOpensATappedParking() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tabs);
        // The tab is found by matching its text to the string resource, so the test does not
        // depend on tab positions.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (home.getString(R.string.home_page_parking).equals(tabs.getTabAt(i).getText().toString())) {
                home.getViewPager().setCurrentItem(i, false);
            }
        }
        ListView list = home.findViewById(android.R.id.list);
        // Four rows are expected: two letter headers and two parkings. Lakefront Lot does not
        // appear in this list even though it has a marker on the map.
        AppTestSupport.waitFor(() -> list.isShown() && list.getChildCount() == 4);
        assertEquals(Arrays.asList("N", "North Garage", "S", "South Lot"), rows(list));

        SearchView search = home.findViewById(R.id.search_view);
        assertEquals(View.VISIBLE, search.getVisibility());
        // The upper-case query still matches "South Lot", and the "N" header drops out along with
        // North Garage. The second argument leaves the query unsubmitted.
        search.setQuery("LOT", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("S", "South Lot"), rows(list));

        // After filtering, position 0 is the "S" header and position 1 is South Lot.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent detail = shadowOf(home).getNextStartedActivity();
        // 402 is South Lot's id; the -1 default makes a missing extra fail the check.
        assertEquals(402L, detail.getLongExtra("parking_id", -1));
        // Building the detail screen from that intent checks that the id is enough to load the
        // parking's name and status.
        ParkingDetailActivity parking = Robolectric.buildActivity(ParkingDetailActivity.class, detail).setup().get();
        assertEquals("South Lot", ((TextView) parking.findViewById(R.id.parking_detail_name)).getText().toString());
        assertEquals("Full", ((TextView) parking.findViewById(R.id.parking_detail_status)).getText().toString());
    }

    @Test
    public void theMultiLevelMapListsItsLevelsInSortOrderLoadsTheChosenOneAndKeepsItAcrossARotation() throws Exception {
        // The controller is kept so the test can call recreate later.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent(4)).setup();
        assertEquals("Ground Level", levelName(controller.get()));
        // Ground Level has id 7 and Upper Level has id 6, so the default level and the later list
        // order do not follow the ids.
        assertEquals(7L, level(controller.get()).getArguments().getLong(BasicMapFragment.MAP_ID));

        controller.get().findViewById(R.id.multilevel_selector).performClick();
        Dialog selector = ShadowDialog.getLatestDialog();
        assertTrue(selector.isShowing());
        RecyclerView levels = selector.findViewById(R.id.maps_recycler_view);
        AppTestSupport.waitFor(() -> levels.getChildCount() == 2);
        assertEquals(Arrays.asList("Ground Level", "Upper Level"), texts(levels, R.id.name));
        // Only the row of the level now shown has its icon visible.
        assertEquals(View.VISIBLE, levels.getChildAt(0).findViewById(R.id.multi_level_map_ic).getVisibility());
        assertEquals(View.GONE, levels.getChildAt(1).findViewById(R.id.multi_level_map_ic).getVisibility());

        levels.getChildAt(1).performClick();
        // Idling lets the fragment swap and the dialog dismissal complete.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(selector.isShowing());
        assertEquals("Upper Level", levelName(controller.get()));
        assertEquals(6L, level(controller.get()).getArguments().getLong(BasicMapFragment.MAP_ID));

        // recreate destroys and rebuilds the activity, so the level choice must come back from
        // saved state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Upper Level", levelName(controller.get()));
        assertEquals(6L, level(controller.get()).getArguments().getLong(BasicMapFragment.MAP_ID));
    }

    @Test
    public void theBasicMapShowsTheImageOfItsAssetUrlOverItsBackgroundColourAndAMapWithoutOneShowsTheEmptyView() throws Exception {
        MapActivity sitePlan = open(2);
        View image = sitePlan.findViewById(R.id.map_image);
        // Picasso hands its results over in batches, after a short delay on the app's clock.
        AppTestSupport.waitFor(() -> {
            // Each check first advances the looper 50 ms, so a delayed hand-over eventually runs
            // and the image becomes visible.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return image.getVisibility() == View.VISIBLE;
        });
        Bitmap bitmap = ((BitmapDrawable) ((android.widget.ImageView) image).getDrawable()).getBitmap();
        // 64 by 48 are the dimensions of the decoded asset image.
        assertEquals(64, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());
        // The background view carries the map's colour as a ColorDrawable.
        assertEquals(0xFF1B1B1B, ((ColorDrawable) sitePlan.findViewById(R.id.map_background).getBackground()).getColor());
        assertEquals(View.GONE, sitePlan.findViewById(R.id.map_basic_empty).getVisibility());
        assertEquals(View.GONE, sitePlan.findViewById(R.id.map_loading).getVisibility());

        // Map id 6 (Upper Level) has no image, so its empty view shows instead.
        MapActivity upperLevel = open(6);
        assertEquals(View.VISIBLE, upperLevel.findViewById(R.id.map_basic_empty).getVisibility());
        assertEquals(View.GONE, upperLevel.findViewById(R.id.map_image).getVisibility());
    }

    private static Intent intent(long mapId) {
        // MAP_ID is put as a long, which is the type the multi-level test reads back from
        // BasicMapFragment.MAP_ID.
        return new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra(MapActivity.MAP_ID, mapId);
    }

    private static MapActivity open(long mapId) {
        // setup() runs the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(MapActivity.class, intent(mapId)).setup().get();
    }

    /**
     * Returns every marker title, sorted, so comparisons do not depend on the order in which
     * markers were added.
     */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    /**
     * Returns the first marker with that title and throws AssertionError if there is none, so a
     * missing pin fails the test instead of yielding null.
     */
    private static Bitmap icon(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker.getIcon().getBitmap();
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** The status each parking's pin stands for: North Garage, South Lot, Lakefront Lot. */
    private static List<String> statuses(MapActivity activity) {
        // Reads the pins from the activity-scoped MapViewModel rather than from the markers.
        Map<String, Pin> pins = ViewModelProviders.of(activity).get(MapViewModel.class).getMarkerMap();
        return Arrays.asList(pins.get("4_401").getMapPinCategoryName(), pins.get("4_402").getMapPinCategoryName(),
                pins.get("4_403").getMapPinCategoryName());
    }

    private static String savedStatus(long parkingId) {
        // Reads the status straight from the Parking table, bypassing the UI.
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT ParkingStatus FROM Parking WHERE ParkingId = ?", new String[] {String.valueOf(parkingId)});
        try {
            // If no row matches, moveToFirst returns false and getString throws. The finally block
            // still closes the cursor.
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    private static String levelName(MapActivity activity) {
        return ((TextView) activity.findViewById(R.id.map_name)).getText().toString();
    }

    private static Fragment level(MapActivity activity) {
        // Idles first so that pending fragment transactions commit. The level is then looked up
        // two levels deep: the screen in container, and its child in map_container.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().findFragmentById(R.id.map_container);
    }


    /** The list's rows: letter headers and parking names. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.parking_list_name);
            // Header rows have no parking_list_name view, so their text is read from R.id.text
            // instead.
            rows.add((name != null ? name : (TextView) row.findViewById(R.id.text)).getText().toString());
        }
        return rows;
    }
}
