/*
 * Robolectric tests for the map list on the home screen, the festival map (map id 1) and its
 * overlays: filters, saved pins, friends, search, tiles, selection and grouping. The tests run
 * against a LocalBackend that is started and imported before each test. Each test opens
 * MapActivity through open, reaches the GoogleMap through googleMap and waits for the expected
 * markers. It then drives the map or an overlay and checks marker titles, icons, camera state or
 * database rows. The marker helpers treat a marker with a null title as a group and a marker with
 * its info window shown as the selected pin, and titles and marker leave both out. googleMap is
 * package-visible because MapPartTwoTest reuses it.
 */
package com.bridania.master.map;

import static com.bridania.master.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.AppTestSupport;
import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.home.HomeActivity;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.multilevel.MultiLevelMapFragment;
import com.bridania.master.map.parking.ParkingMapFragment;
import com.bridania.master.map.search.MapSearchFragment;
import com.bridania.master.map.search.MapSearchResultsFragment;
import com.bridania.master.map.search.MapSearchTabAdapter;
import com.bridania.master.model.SavedPin;
import com.bridania.master.sharing.LocationShareManager;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.LocalBackend;

/**
 * The configuration matches MapPartTwoTest: native graphics for pixel checks and a tall screen so
 * that all the counted rows are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1600dp")
public class MapTest {
    /**
     * Both lists are in alphabetical order, so they can be compared directly with the sorted
     * output of titles and sorted.
     */
    private static final List<String> STAGES = Arrays.asList("Comedy Tent", "Lakeside Stage", "Main Stage");
    private static final List<String> AMENITIES = Arrays.asList("Lakeside Grill", "Restrooms North", "Restrooms South", "Taco Stand");

    private LocalBackend backend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        backend = AppTestSupport.startBackend();
        AppTestSupport.importPackage(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
        // Clears the access token set by the sharing test so that a signed-in state does not carry
        // into later tests.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void theMapListShowsThePackagesMapsAndEachOpensTheScreenOfItsType() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (home.getString(R.string.home_page_maps).equals(tabs.getTabAt(i).getText().toString())) {
                home.getViewPager().setCurrentItem(i, false);
            }
        }
        RecyclerView list = home.findViewById(R.id.maps_recycler);
        AppTestSupport.waitFor(() -> list.isShown() && list.getChildCount() == 5);
        // Maps are listed in package order, not alphabetically.
        assertEquals(Arrays.asList("Festival Map", "Site Plan", "Parking", "Venue Levels", "Shuttle Routes"), texts(list, R.id.map_title_text));

        List<Class<?>> screens = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Each of the first four items starts a MapActivity. The captured intent is built into a
        // real activity so that its screen fragment and toolbar title can be read.
        for (int i = 0; i < 4; i++) {
            list.getChildAt(i).performClick();
            MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            screens.add(map.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            titles.add(((Toolbar) map.findViewById(R.id.toolbar)).getTitle().toString());
        }
        assertEquals(Arrays.asList(FestMapFragment.class, BasicMapFragment.class, ParkingMapFragment.class, MultiLevelMapFragment.class), screens);
        assertEquals(Arrays.asList("Festival Map", "Site Plan", "Parking", "Venue Levels"), titles);

        // The fifth map opens a MapActivity that hands its link to a browser with ACTION_VIEW and
        // finishes itself.
        list.getChildAt(4).performClick();
        MapActivity deepLink = Robolectric.buildActivity(MapActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Intent browser = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://shuttle.fest.example/routes"), browser.getData());
        assertTrue(deepLink.isFinishing());
    }

    @Test
    public void theFestivalMapShowsItsPinsWithTheirCategoryIconsGroupsOnlyGroupablePinsAndSelectsTheDeepLinkedPin() throws Exception {
        // The extras deep-link pin 301 of type "POI", which the later check shows is Taco Stand.
        MapActivity activity = open(new Intent().putExtra(MapActivity.PIN_TYPE, "POI").putExtra(MapActivity.PIN_ID, 301L));
        GoogleMap map = googleMap(activity);
        // Seven markers: three stages and four amenities.
        AppTestSupport.waitFor(() -> titles(map).size() == 7);
        assertEquals(sorted(STAGES, AMENITIES), titles(map));

        MapViewModel viewModel = ViewModelProviders.of(activity).get(MapViewModel.class);
        // assertSame shows that markers reuse the cached icon bitmap for their category id: 1 for
        // stages and 2 for amenities.
        assertSame(viewModel.getPinIconMap().get(1L), marker(map, "Main Stage").getIcon().getBitmap());
        assertSame(viewModel.getPinIconMap().get(2L), marker(map, "Taco Stand").getIcon().getBitmap());
        // The pin's point takes its category's colour.
        assertEquals(Color.parseColor("#E4572E"), pointColour(marker(map, "Main Stage")));
        assertEquals(Color.parseColor("#2E86AB"), pointColour(marker(map, "Taco Stand")));

        // Selecting the deep-linked pin happens after the screen is set up, so the test waits for
        // the options menu and then advances the clock 500 ms.
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container).hasOptionsMenu());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Marker selected = selected(map);
        assertEquals("Taco Stand", selected.getTitle());
        assertSame(viewModel.getSelectedPinIconMap().get(2L), selected.getIcon().getBitmap());
        // The camera centres on the selected pin at zoom 16.
        assertEquals(41.8768, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(16f, map.getCameraPosition().zoom, 0);

        // Zoomed out, the four amenities make one group; the stages may not be grouped.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.8775, -87.619), 13));
        // Idling lets the markers be regrouped for zoom 13.
        shadowOf(Looper.getMainLooper()).idle();
        // Only stages remain in titles because the group marker has a null title and the selected
        // Taco Stand marker has its info window shown.
        assertEquals(STAGES, titles(map));
        assertEquals("3 stages, a group and the selected pin", 5, map.getMarkers().size());
    }

    @Test
    public void switchingACategoryOffAndOnTakesItsPinsOffAndBackAndATypeSwitchesItsOwnPins() throws Exception {
        MapActivity activity = open(new Intent());
        GoogleMap map = googleMap(activity);
        AppTestSupport.waitFor(() -> titles(map).size() == 7);
        View filters = openFilters(activity);
        RecyclerView categories = filters.findViewById(R.id.points_of_interest_recylerview);
        AppTestSupport.waitFor(() -> categories.getChildCount() == 3);
        // All three categories are listed, including My Pins, even though no pins have been saved
        // yet.
        assertEquals(Arrays.asList("Stages", "Amenities", "My Pins"), texts(categories, R.id.name));

        // Clicking Stages toggles the category off, and the second click toggles it back on.
        row(categories, "Stages").performClick();
        assertEquals(AMENITIES, titles(map));
        row(categories, "Stages").performClick();
        assertEquals(sorted(STAGES, AMENITIES), titles(map));

        // The Amenities row opens its type list instead of switching the whole category off; the
        // later check still finds the restrooms on the map.
        row(categories, "Amenities").performClick();
        View types = top(activity);
        assertEquals("Amenities", ((TextView) types.findViewById(R.id.type_name_label)).getText().toString());
        RecyclerView typeList = types.findViewById(R.id.types_recyclerview);
        AppTestSupport.waitFor(() -> typeList.getChildCount() == 2);
        assertEquals(Arrays.asList("Food & Drink", "Restrooms"), texts(typeList, R.id.name));
        // Food & Drink covers Lakeside Grill and Taco Stand, so switching it off leaves the stages
        // and both restrooms, and its checkbox clears.
        row(typeList, "Food & Drink").performClick();
        assertEquals(sorted(STAGES, Arrays.asList("Restrooms North", "Restrooms South")), titles(map));
        assertFalse(((android.widget.CheckBox) row(typeList, "Food & Drink").findViewById(R.id.check_box)).isChecked());
    }

    @Test
    public void savedPinsAreListedByNameAndSwitchedOneByOneAndWithoutAnyTheListSaysSo() throws Exception {
        // A fresh map with no saved pins shows the empty message in the saved pins overlay.
        assertEquals(View.VISIBLE, savedPins(open(new Intent())).findViewById(R.id.no_saved_pins).getVisibility());

        // The pins are saved before the second activity opens, so it loads them at startup.
        savePin(11, "Our Tent", 41.8762);
        savePin(12, "Meeting Point", 41.8781);
        MapActivity activity = open(new Intent());
        GoogleMap map = googleMap(activity);
        View savedPins = savedPins(activity);
        assertEquals(View.GONE, savedPins.findViewById(R.id.no_saved_pins).getVisibility());
        RecyclerView list = savedPins.findViewById(R.id.saved_pins_recyclerview);
        AppTestSupport.waitFor(() -> list.getChildCount() == 2);
        // Listed by name, Meeting Point comes before Our Tent even though it was saved second.
        assertEquals(Arrays.asList("Meeting Point", "Our Tent"), texts(list, R.id.name));

        // Switching one saved pin off leaves the other on the map.
        row(list, "Our Tent").performClick();
        assertTrue(titles(map).contains("Meeting Point"));
        assertFalse(titles(map).contains("Our Tent"));
        row(list, "Our Tent").performClick();
        assertTrue(titles(map).contains("Our Tent"));
    }

    @Test
    public void aLongPressSavesANamedPinThatShowsAtOnceAndItsInfoWindowRemovesIt() throws Exception {
        GoogleMap map = googleMap(open(new Intent()));
        AppTestSupport.waitFor(() -> titles(map).size() == 7);
        LatLng point = new LatLng(41.8762, -87.6199);
        // A long press opens the name dialog. A positive answer with no name, and then a negative
        // answer with a name, must both save nothing.
        map.longClick(point);
        answer(null, AlertDialog.BUTTON_POSITIVE);
        map.longClick(point);
        answer("Our Tent", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of(), savedPinNames());
        assertEquals(7, titles(map).size());

        map.longClick(point);
        answer("Our Tent", AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Our Tent"), savedPinNames());
        // Clicking the marker selects it; the info window of the selected marker offers removal,
        // which the positive answer confirms.
        map.click(marker(map, "Our Tent"));
        map.clickInfoWindow(selected(map));
        answer(null, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(), savedPinNames());
        // Seven markers in all means that neither the removed pin nor a selected-pin marker
        // remains.
        assertEquals(7, map.getMarkers().size());
        assertFalse(titles(map).contains("Our Tent"));
    }

    /** Types the text (if any) into the latest dialog's field and taps the button. */
    private static void answer(String text, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null text leaves the dialog's field as it is, for dialogs that only ask for
        // confirmation.
        if (text != null) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
        }
        dialog.getButton(button).performClick();
        // Idling runs the work that follows the button click before the caller checks the database
        // or the map.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> savedPinNames() {
        List<String> names = new ArrayList<>();
        // Names are read straight from the SavedPin table with no ordering; callers only compare
        // against zero or one row. try-with-resources closes the cursor.
        try (Cursor c = DatabaseFactory.getAppDatabase().rawQuery("SELECT Name FROM SavedPin")) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    @Test
    public void withSharingOnAndSignedInFriendsShowAsPinsThatSwitchOneByOneAndSharingOffRemovesThem() throws Exception {
        // Signing in and switching sharing on happen before the activity opens, so friends load
        // with the map.
        AccessToken.setCurrentAccessToken(new AccessToken("local-test-user"));
        LocationShareManager.toggleLocationSharing();
        MapActivity activity = open(new Intent());
        GoogleMap map = googleMap(activity);
        // Nine markers: the seven festival pins plus two friends.
        AppTestSupport.waitFor(() -> titles(map).size() == 9);
        assertTrue(titles(map).containsAll(Arrays.asList("Ana Lima", "Ben Okafor")));
        assertEquals(41.8771, marker(map, "Ana Lima").getPosition().latitude, 1e-9);

        View filters = openFilters(activity);
        RecyclerView friends = filters.findViewById(R.id.friends_recylerview);
        AppTestSupport.waitFor(() -> friends.getChildCount() == 2);
        assertEquals(Arrays.asList("Ana Lima", "Ben Okafor"), texts(friends, R.id.name));
        // Switching one friend off removes only that friend's marker.
        row(friends, "Ana Lima").performClick();
        assertFalse(titles(map).contains("Ana Lima"));
        assertTrue(titles(map).contains("Ben Okafor"));

        // Turning sharing off removes every friend marker and hides the friends list.
        filters.findViewById(R.id.map_filter_location_toggle).performClick();
        assertFalse(LocationShareManager.isSharingLocation());
        assertEquals(sorted(STAGES, AMENITIES), titles(map));
        assertEquals(View.GONE, filters.findViewById(R.id.friends_list).getVisibility());
    }

    @Test
    public void signingInFromTheFiltersWhileSharingIsOffPutsNoFriendsOnTheMap() throws Exception {
        MapActivity activity = open(new Intent());
        GoogleMap map = googleMap(activity);
        AppTestSupport.waitFor(() -> titles(map).size() == 7);
        View filters = openFilters(activity);
        // Sign-in is allowed only inside this try block, and finally restores the setting even if
        // an assertion fails.
        LoginManager.setSignInAllowed(true);
        try {
            filters.findViewById(R.id.facebook_login_btn).performClick();
            AppTestSupport.waitFor(() -> AccessToken.getCurrentAccessToken() != null);
            // Waits a second of wall time after sign-in so that any work following it has time to
            // reach the map before the check.
            long settled = System.currentTimeMillis() + 1000;
            AppTestSupport.waitFor(() -> System.currentTimeMillis() > settled);
            assertEquals(sorted(STAGES, AMENITIES), titles(map));
        } finally {
            LoginManager.setSignInAllowed(false);
        }
    }

    @Test
    public void theTileProviderServesTilesOfTheMapInsideItsZoomRangeAndBoundsFromItsCacheTheSecondTime() throws Exception {
        GoogleMap map = googleMap(open(new Intent()));
        AppTestSupport.waitFor(() -> map.getTileOverlays().size() == 1);
        TileProvider tiles = map.getTileOverlays().get(0).getTileProvider();
        // The reference tile is read from the test data folder and compared byte for byte.
        byte[] png = Files.readAllBytes(new File(AppTestSupport.DATA, "tiles/tile.png").toPath());

        assertTrue(Arrays.equals(png, tiles.getTile(16817, 24358, 16).data));
        // At the lowest zoom, the tile across the padded bounds' north-west corner has its own
        // corner outside them.
        assertTrue(Arrays.equals(png, tiles.getTile(4201, 6086, 14).data));
        // With the backend stopped, the same tile must still come back, so it is served from the
        // cache.
        backend.stop();
        Tile cached = tiles.getTile(16817, 24358, 16);
        assertTrue(Arrays.equals(png, cached.data));
        assertEquals(512, cached.width);
        // Zoom 12 is below the provider's range and tile (0, 0) at zoom 16 lies outside its
        // bounds, so both return NO_TILE.
        assertSame(TileProvider.NO_TILE, tiles.getTile(1051, 1522, 12));
        assertSame(TileProvider.NO_TILE, tiles.getTile(0, 0, 16));
        // Restarted so that tearDown stops a running backend.
        backend = AppTestSupport.startBackend();
    }

    @Test
    public void aTappedGroupOpensInPlaceATappedPinIsSelectedAndATapOnTheMapClearsTheSelection() throws Exception {
        Selections listener = new Selections();
        // The listener records each SelectedPin event and is unregistered in finally so that it
        // does not outlive the test.
        EventBus.getDefault().register(listener);
        try {
            GoogleMap map = googleMap(open(new Intent()));
            AppTestSupport.waitFor(() -> titles(map).size() == 7);
            // At zoom 13 the amenities are grouped, and the group is the marker with a null title.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.8775, -87.619), 13));
            shadowOf(Looper.getMainLooper()).idle();
            Marker group = null;
            for (Marker marker : map.getMarkers()) {
                if (marker.getTitle() == null) {
                    group = marker;
                }
            }
            // Tapping the group opens all its pins in place; the later zoom check shows the camera
            // stayed at 13.
            map.click(group);
            assertEquals(sorted(STAGES, AMENITIES), titles(map));

            map.click(marker(map, "Lakeside Stage"));
            assertEquals("Lakeside Stage", selected(map).getTitle());
            assertEquals(13f, map.getCameraPosition().zoom, 0);
            // A tap on the empty map clears the selection and removes the selected-pin marker.
            // Selecting and clearing post true and then false.
            map.click(new LatLng(41.88, -87.62));
            assertEquals(7, map.getMarkers().size());
            assertEquals(Arrays.asList(true, false), listener.selections);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void theMapSearchHasATabPerPinCategoryNarrowsToTheQuerySaysWhenNothingMatchesAndSelectsATappedResult() throws Exception {
        MapActivity activity = open(new Intent());
        GoogleMap map = googleMap(activity);
        AppTestSupport.waitFor(() -> titles(map).size() == 7);
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container).hasOptionsMenu());
        shadowOf(activity).clickMenuItem(R.id.action_search);
        View search = top(activity);
        TabLayout tabs = search.findViewById(R.id.tab_layout);
        ViewPager pager = search.findViewById(R.id.view_pager);
        // One tab per pin category with results: two here, for Stages and Amenities.
        AppTestSupport.waitFor(() -> tabs.getTabCount() == 2);
        assertEquals(Arrays.asList("Stages", "Amenities"), Arrays.asList(tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString()));
        assertEquals(AMENITIES, results(pager, 1));

        SearchView searchView = search.findViewById(R.id.search_view);
        // Submitting the query filters every page; "lakeside" matches one pin per tab.
        searchView.setQuery("lakeside", true);
        assertEquals(Arrays.asList("Lakeside Stage"), results(pager, 0));
        assertEquals(Arrays.asList("Lakeside Grill"), results(pager, 1));

        // With no matches, the no_results view replaces the pager.
        searchView.setQuery("zzz", true);
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_results).getVisibility());
        assertEquals(View.GONE, pager.getVisibility());

        // "horchata" finds Taco Stand although its name does not contain the word, so the search
        // matches more than names. Tabs without results are dropped, leaving one.
        searchView.setQuery("horchata", true);
        assertEquals(1, tabs.getTabCount());
        assertEquals(Arrays.asList("Taco Stand"), results(pager, 0));
        ((RecyclerView) page(pager, 0).getView().findViewById(R.id.search_results_recycler)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(MapSearchFragment.TAG));
        assertEquals("Taco Stand", selected(map).getTitle());
        // Its pages went with it.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof MapSearchResultsFragment));
    }

    /** The names listed on a page of the map search. */
    private static List<String> results(ViewPager pager, int page) throws InterruptedException {
        // Waits for the page's view and then for its rows, because the pages are created and
        // filled asynchronously.
        AppTestSupport.waitFor(() -> page(pager, page).getView() != null);
        RecyclerView list = page(pager, page).getView().findViewById(R.id.search_results_recycler);
        AppTestSupport.waitFor(() -> list.getChildCount() > 0);
        return texts(list, R.id.search_result_text);
    }

    private static Fragment page(ViewPager pager, int page) {
        return ((MapSearchTabAdapter) pager.getAdapter()).getItem(page);
    }

    public static final class Selections {
        final List<Boolean> selections = new ArrayList<>();

        @Subscribe
        public void onSelected(BaseFestMapFragment.SelectedPin pin) {
            selections.add(pin.isSelected());
        }
    }

    private static MapActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class);
        // Every map opened here is map 1. putExtras lays the caller's extras on top, which lets
        // the festival test add the pin deep-link extras.
        return Robolectric.buildActivity(MapActivity.class, intent.putExtra(MapActivity.MAP_ID, 1L).putExtras(extras)).setup().get();
    }

    /**
     * getMapAsync delivers the map through a callback; the one-element array gives the lambda
     * somewhere to store it, and waitFor blocks until it arrives.
     */
    static GoogleMap googleMap(FragmentActivity activity) throws InterruptedException {
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        SupportMapFragment mapFragment = (SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        AppTestSupport.waitFor(() -> map[0] != null);
        return map[0];
    }

    /** The titles of the map's pins, sorted; groups and the selected pin's marker left out. */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            // A null title marks a group, and a shown info window marks the selected pin's marker;
            // both are skipped.
            if (marker.getTitle() != null && !marker.isInfoWindowShown()) {
                titles.add(marker.getTitle());
            }
        }
        Collections.sort(titles);
        return titles;
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            // Skips the selected-pin marker so that the pin's ordinary marker is returned even
            // while it is selected.
            if (title.equals(marker.getTitle()) && !marker.isInfoWindowShown()) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    private static Marker selected(GoogleMap map) {
        for (Marker marker : map.getMarkers()) {
            if (marker.isInfoWindowShown()) {
                return marker;
            }
        }
        throw new AssertionError("no pin selected");
    }

    /** The colour at the pin's point, below its round head (the base art is scaled 1.5 times). */
    private static int pointColour(Marker marker) {
        Bitmap icon = marker.getIcon().getBitmap();
        // ORing in full alpha makes the result opaque, so it compares equal to Color.parseColor
        // values whatever alpha the pixel has.
        return icon.getPixel(30, 63) | 0xFF000000;
    }

    @SafeVarargs
    private static List<String> sorted(List<String>... lists) {
        List<String> all = new ArrayList<>();
        for (List<String> list : lists) {
            all.addAll(list);
        }
        Collections.sort(all);
        return all;
    }

    private static View openFilters(MapActivity activity) throws InterruptedException {
        // The filters item exists only once the options menu is set up. Idling after the click
        // lets the overlay transaction commit before top reads it.
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container).hasOptionsMenu());
        shadowOf(activity).clickMenuItem(R.id.action_filters);
        shadowOf(Looper.getMainLooper()).idle();
        return top(activity);
    }

    /** The view of the overlay added last over the activity's content. */
    private static View top(FragmentActivity activity) {
        // Idles first so that a just-added overlay has committed and is the fragment in
        // android.R.id.content.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    private static View savedPins(MapActivity activity) throws InterruptedException {
        // Reaches the saved pins overlay through filters and My Pins. The label check fails early
        // if a different overlay came up.
        RecyclerView categories = openFilters(activity).findViewById(R.id.points_of_interest_recylerview);
        AppTestSupport.waitFor(() -> categories.getChildCount() == 3);
        row(categories, "My Pins").performClick();
        View savedPins = top(activity);
        assertEquals("My Pins", ((TextView) savedPins.findViewById(R.id.saved_pins_label)).getText().toString());
        return savedPins;
    }

    /**
     * Each saved pin goes on map 1 with category 3 and a fixed longitude, so callers vary only the
     * id, name and latitude.
     */
    private static void savePin(long id, String name, double latitude) {
        SavedPin pin = new SavedPin();
        pin.setId(id);
        pin.setName(name);
        pin.setMapId(1);
        pin.setMapPinCategoryId(3);
        pin.setLatitude(latitude);
        pin.setLongitude(-87.6199);
        // The model core saves inside a transaction, as the package import does.
        Database db = DatabaseFactory.getAppDatabase();
        db.beginTransactionImmediateMode();
        try {
            pin.save(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Only laid-out children are searched; a name that is not found throws AssertionError.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
