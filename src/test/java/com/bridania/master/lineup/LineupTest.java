/*
 * Robolectric tests of the artist lineup: the list on the home screen's second pager tab,
 * LineupActivity opened for one event type, and FilterDialogFragment. Helpers wait until the
 * LineupCategoryFragment exists and has its list adapter. rows() then renders every adapter
 * position into text, either a separator's letter or an artist's name, so tests compare whole
 * lists with ALL or a subset. Other tests drive the category spinner, the search view, tracked
 * categories, likes and scheduled events, and the sponsor header. They also drive the filter
 * dialog, whose choice or dismissal comes back to a ResultTarget fragment through onActivityResult
 * with request code 7.
 */
package com.bridania.master.lineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.AppTestSupport;
import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.home.HomeActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.lineup.LineupActivity;
import com.bridania.master.lineup.lineup.LineupCategoryFragment;
import com.bridania.master.model.Artist;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LineupTest {
    /**
     * Full default lineup, with each artist after its letter separator. The Midnight Owls sits
     * under M, after Carmen Delgado, so its leading The plays no part in sorting or grouping.
     */
    private static final List<String> ALL = Arrays.asList("A", "Aurora Vale", "B", "Big Sky Brass", "C", "Carmen Delgado",
            "M", "The Midnight Owls", "N", "Neon Harbor");

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a reset app with the package imported.
        app = AppTestSupport.reset();
        AppTestSupport.importPackage();
    }

    @Test
    public void theHomeLineupListsTheCategoriesArtistsByNameNarrowedByTheSpinnerAndTheSearch() throws Exception {
        HomeActivity home = openHomeLineup();
        LineupCategoryFragment lineup = lineup(home);
        assertEquals(ALL, rows(lineup));

        // The spinner lists the categories; ticking Comedy keeps its artists, unticking all shows everyone again.
        Spinner spinner = (Spinner) toolbar(home).getMenu().findItem(R.id.menu_spinner).getActionView();
        // The spinner holds three categories, each a checkbox row.
        assertEquals(3, spinner.getAdapter().getCount());
        // Ticking Comedy narrows the list to its single artist; ticking it again clears every
        // choice and the full lineup returns. The checks use waitFor rather than reading the rows
        // at once.
        CheckBox comedy = box(spinner, "Comedy");
        comedy.performClick();
        AppTestSupport.waitFor(() -> rows(lineup).equals(Arrays.asList("C", "Carmen Delgado")));
        box(spinner, "Comedy").performClick();
        AppTestSupport.waitFor(() -> rows(lineup).equals(ALL));

        SearchView search = lineup.getView().findViewById(R.id.search_view);
        // The search ignores case: OWL finds The Midnight Owls and keeps its separator, and an
        // empty query restores every row.
        search.setQuery("OWL", false);
        assertEquals(Arrays.asList("M", "The Midnight Owls"), rows(lineup));
        search.setQuery("", false);
        assertEquals(ALL, rows(lineup));
    }

    @Test
    public void aSearchPassesOverAnArtistWithoutAName() throws Exception {
        // Clears the name of artist 105 in the app database; the search must step past the
        // nameless row and still find The Midnight Owls.
        ContentValues noName = new ContentValues();
        noName.putNull("ArtistName");
        DatabaseFactory.getAppDatabase().update("Artists", noName, "ArtistId = 105");
        LineupCategoryFragment lineup = lineup(openHomeLineup());
        ((SearchView) lineup.getView().findViewById(R.id.search_view)).setQuery("OWL", false);
        assertEquals(Arrays.asList("M", "The Midnight Owls"), rows(lineup));
    }

    @Test
    public void aTrackChosenOnTheTracksTabNarrowsTheLineupToItsArtistsAndAnotherTrackToThatTracks() throws Exception {
        // With tracking on, the category chosen on the Tracks tab narrows each newly opened
        // lineup: Comedy keeps Carmen Delgado, and Music keeps the other four artists.
        PreferencesFactory.getActiveAppPreferences().putSetting("TrackScheduleEnabled", "true");
        AppTestSupport.chooseCategory(AppTestSupport.openHomeTab("Tracks"), "Comedy");
        assertEquals(Arrays.asList("C", "Carmen Delgado"), rows(lineup(openHomeLineup())));

        AppTestSupport.chooseCategory(AppTestSupport.openHomeTab("Tracks"), "Music");
        assertEquals(Arrays.asList("A", "Aurora Vale", "B", "Big Sky Brass", "M", "The Midnight Owls", "N", "Neon Harbor"),
                rows(lineup(openHomeLineup())));
    }

    @Test
    public void likedAndScheduledArtistsShowInTheirColours() throws Exception {
        // Artist 102 is Aurora Vale and event 204 belongs to The Midnight Owls. The like colours
        // Aurora's like count, the scheduled event colours the Owls' name, and the other label in
        // each row keeps its plain colour.
        new ArtistLike(102).toggleLike(true);
        new ScheduledEvent(204).toggleScheduledEvent();
        ListView list = lineup(openHomeLineup()).getListView();

        int marked = ContextCompat.getColor(app, R.color.main_fest_color);
        View aurora = row(list, "Aurora Vale");
        assertEquals(marked, text(aurora, R.id.lineup_list_item_likes).getCurrentTextColor());
        // 21 likes includes the like just given; the tap test below reads 20 without it.
        assertEquals("21 likes", text(aurora, R.id.lineup_list_item_likes).getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.lineup_list_item_not_scheduled),
                text(aurora, R.id.lineup_list_item_name).getCurrentTextColor());
        View owls = row(list, "The Midnight Owls");
        assertEquals(marked, text(owls, R.id.lineup_list_item_name).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app, R.color.lineup_list_item_not_liked),
                text(owls, R.id.lineup_list_item_likes).getCurrentTextColor());
    }

    @Test
    public void aTapOnAnArtistOpensItsDetailWhereALikeColoursItsLineupRowWithOneMoreLikeAndASecondTapTakesItBack() throws Exception {
        HomeActivity home = openHomeLineup();
        ListView list = lineup(home).getListView();
        // position counts the header row too, so it is the ListView position that performItemClick
        // expects.
        int position = position(list, "Aurora Vale");
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102L, detail.getLongExtra(ArtistDetailActivity.EXTRA_ARTIST_ID, -1));
        // The detail screen is built from the started intent, and its like box starts unchecked.
        CheckBox like = Robolectric.buildActivity(ArtistDetailActivity.class, detail).setup().get().findViewById(R.id.artist_detail_like);
        assertFalse(like.isChecked());

        // Each tap toggles the like. The row, rendered anew from the adapter, goes from 20 to 21
        // likes in the festival colour, then back to 20 in the not-liked colour.
        like.performClick();
        TextView likes = text(row(list, "Aurora Vale"), R.id.lineup_list_item_likes);
        assertEquals("21 likes", likes.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.main_fest_color), likes.getCurrentTextColor());

        like.performClick();
        likes = text(row(list, "Aurora Vale"), R.id.lineup_list_item_likes);
        assertEquals("20 likes", likes.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.lineup_list_item_not_liked), likes.getCurrentTextColor());
    }

    @Test
    public void theSponsorHeaderShowsTheNextSponsorEachTimeTheLineupIsShownAndOpensItsPage() throws Exception {
        HomeActivity home = openHomeLineup();
        ListView list = lineup(home).getListView();
        // The sponsor banner is the list's one header view.
        assertEquals(1, list.getHeaderViewsCount());
        String first = tapSponsor(home, list);

        // Leaving the lineup tab and coming back shows the lineup again, and the header is
        // expected to move to another sponsor; the wait gives that change time to land.
        ViewPager pager = home.findViewById(R.id.pager);
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        AppTestSupport.waitFor(() -> !tapSponsor(home, list).equals(first));
        // Two showings cover both sponsor pages, in either order.
        assertEquals(new HashSet<>(Arrays.asList("https://cola.example", "https://bank.example")),
                new HashSet<>(Arrays.asList(first, tapSponsor(home, list))));

        // With sponsors turned off, a newly opened lineup has no header.
        PreferencesFactory.getActiveAppPreferences().putSetting("LineupSponsorsEnabled", "false");
        assertEquals(0, lineup(openHomeLineup()).getListView().getHeaderViewsCount());
    }

    @Test
    public void anEventTypeEntryOfTheLineupOpensTheLineupOfThatTypesArtists() throws Exception {
        HomeActivity home = openHomeLineup();
        Toolbar toolbar = toolbar(home);
        // Takes the last toolbar item titled Comedy, because the loop does not stop at a match;
        // running its action starts LineupActivity.
        MenuItem comedy = null;
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            if ("Comedy".equals(String.valueOf(toolbar.getMenu().getItem(i).getTitle()))) {
                comedy = toolbar.getMenu().getItem(i);
            }
        }
        ((MenuBuilder) toolbar.getMenu()).performItemAction(comedy, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LineupActivity.class.getName(), intent.getComponent().getClassName());
        // That lineup holds only Comedy's artist.
        assertEquals(Arrays.asList("C", "Carmen Delgado"), rows(lineupOf(intent)));

        // default_extra picks the event type: 1 gives the four artists outside Comedy. The same
        // intent is changed and reused, each time in a new activity.
        assertEquals(Arrays.asList("A", "Aurora Vale", "B", "Big Sky Brass", "M", "The Midnight Owls", "N", "Neon Harbor"),
                rows(lineupOf(intent.putExtra("default_extra", "1"))));
        // A type the package does not know gives the whole lineup.
        assertEquals(ALL, rows(lineupOf(intent.putExtra("default_extra", "9"))));
    }

    @Test
    public void onATurkishDeviceTheTypesLineupStillOpensAndRecreatedItKeepsOneLineup() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Intent intent = new Intent(app, LineupActivity.class).putExtra("default_extra", "2");
            ActivityController<LineupActivity> controller = Robolectric.buildActivity(LineupActivity.class, intent).setup();
            AppTestSupport.waitFor(() -> lineup(controller.get()) != null && lineup(controller.get()).getListAdapter() != null);
            assertEquals(Arrays.asList("C", "Carmen Delgado"), rows(lineup(controller.get())));

            // After recreate, the fragment manager must hold exactly one fragment.
            controller.recreate();
            assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theFilterDialogListsItsCategoriesAndReturnsTheChoiceOrTheDismissToItsTarget() throws Exception {
        // An empty ResultTarget is added first, so the dialog has a target fragment to answer.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ResultTarget target = new ResultTarget();
        home.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();

        FilterDialogFragment dialog = showFilter(home, target);
        RecyclerView list = dialog.getView().findViewById(R.id.category_list);
        // A RecyclerView creates its item views only during layout, so it is measured and laid out
        // at 480 by 800 by hand before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Three category rows; with subtype 2 selected, Comedy is drawn in the festival colour and
        // the rest in black.
        assertEquals(3, list.getChildCount());
        TextView indie = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            int colour = row.getText().toString().equals("Comedy") ? R.color.main_fest_color : R.color.black;
            assertEquals(ContextCompat.getColor(app, colour), row.getCurrentTextColor());
            indie = row.getText().toString().equals("Indie") ? row : indie;
        }
        // Choosing Indie reports request code 7 with CATEGORY_RESULT, Indie's id 3 and its name,
        // then the dialog goes away.
        indie.performClick();
        assertEquals(Arrays.asList(7, FilterDialogFragment.CATEGORY_RESULT), target.codes);
        assertEquals(3L, target.data.getLongExtra(FilterDialogFragment.CATEGORY_ID, -1));
        assertEquals("Indie", target.data.getStringExtra(FilterDialogFragment.CATEGORY_NAME));
        AppTestSupport.waitFor(() -> !dialog.isAdded());

        FilterDialogFragment closed = showFilter(home, target);
        // Tapping the toolbar's ImageButton children closes the dialog, which reports
        // CATEGORY_RESULT_DISMISS with the dismiss flag set.
        Toolbar toolbar = closed.getView().findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(Arrays.asList(7, FilterDialogFragment.CATEGORY_RESULT_DISMISS), target.codes);
        assertTrue(target.data.getBooleanExtra(FilterDialogFragment.CATEGORY_RESULT_DISMISS_STRING, false));
    }

    /**
     * Target fragment for the dialog; it keeps the last request and result codes and the intent,
     * and each call overwrites them.
     */
    public static class ResultTarget extends Fragment {
        List<Integer> codes;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            codes = Arrays.asList(requestCode, resultCode);
            this.data = data;
        }
    }

    /**
     * Builds a filter dialog over every category with parents from the app database, with subtype
     * 2 selected and request code 7 on the target, shows it, and waits until its view exists.
     */
    private static FilterDialogFragment showFilter(HomeActivity home, Fragment target) throws Exception {
        FilterDialogFragment dialog = new FilterDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(FilterDialogFragment.CATEGORY_FILTERS,
                new ArrayList<>(ModelQueries.getAllCategoriesWithParents(DatabaseFactory.getAppDatabase())));
        args.putLong(FilterDialogFragment.SELECTED_SUBTYPE_ID, 2);
        dialog.setArguments(args);
        dialog.setTargetFragment(target, 7);
        dialog.show(home.getSupportFragmentManager(), "filter");
        AppTestSupport.waitFor(() -> dialog.getView() != null);
        return dialog;
    }

    /** The home screen on its lineup tab, once the lineup has loaded. */
    private static HomeActivity openHomeLineup() throws Exception {
        // Pager page 1 is the lineup tab; the wait covers both the fragment and its adapter being
        // set.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        AppTestSupport.waitFor(() -> lineup(home) != null && lineup(home).getListAdapter() != null);
        return home;
    }

    /**
     * Opens LineupActivity for the intent and waits for its lineup fragment and adapter, as
     * openHomeLineup does.
     */
    private static LineupCategoryFragment lineupOf(Intent intent) throws Exception {
        LineupActivity activity = Robolectric.buildActivity(LineupActivity.class, intent).setup().get();
        AppTestSupport.waitFor(() -> lineup(activity) != null && lineup(activity).getListAdapter() != null);
        return lineup(activity);
    }

    /**
     * First LineupCategoryFragment in the activity's fragment manager, whatever its state, or
     * null; the activity must be a FragmentActivity.
     */
    private static LineupCategoryFragment lineup(Activity activity) {
        for (Fragment fragment : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LineupCategoryFragment) {
                return (LineupCategoryFragment) fragment;
            }
        }
        return null;
    }

    private static Toolbar toolbar(HomeActivity home) {
        // Idles the main looper first, so menu work posted to it has run before the toolbar is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home.findViewById(R.id.toolbar);
    }

    /**
     * Renders each drop-down row fresh and returns the checkbox of the row whose text equals
     * category, or null if none does.
     */
    private static CheckBox box(Spinner spinner, String category) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            View row = spinner.getAdapter().getDropDownView(i, null, spinner);
            if (text(row, R.id.spinner_text1).getText().toString().equals(category)) {
                return row.findViewById(R.id.spinner_checkbox);
            }
        }
        return null;
    }

    /** The list's rows: a separator's letter or an artist's name. */
    private static List<String> rows(LineupCategoryFragment lineup) {
        // Separator positions have a null item and render as a bare TextView; artist positions
        // render a row whose name view is read.
        ListAdapter adapter = lineup.getListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, lineup.getListView());
            rows.add(adapter.getItem(i) == null ? ((TextView) view).getText().toString() : text(view, R.id.lineup_list_item_name).getText().toString());
        }
        return rows;
    }

    /**
     * Index of the named artist in the list's adapter, header included, or -1 when absent.
     */
    private static int position(ListView list, String artist) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Artist && ((Artist) item).getName().equals(artist)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Renders the artist's row anew from the adapter rather than reading a view on screen.
     */
    private static View row(ListView list, String artist) {
        return list.getAdapter().getView(position(list, artist), null, list);
    }

    /**
     * Renders position 0, taps its banner, and returns the URL that WebActivity was started with.
     */
    private static String tapSponsor(Activity home, ListView list) {
        // The sponsor header is the list's first row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.sponsor_banner).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        return page.getStringExtra(WebActivity.EXTRA_URL);
    }

    private static TextView text(View view, int id) {
        return view.findViewById(id);
    }
}
