/*
 * Robolectric tests of screens reached from several places: the web screen, artist detail, tour
 * event detail and the Facebook sign-in fragment. Each test resets the app and imports the
 * package, so artist 102 and events 204 and 207 come from that package data. Screens are built
 * through start. Small helpers then read back the web view's loaded URL, text views and the rows
 * of the artist's event list so they can be compared with expected strings.
 */
package com.bridania.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.web.WebActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedScreensTest {
    /**
     * Expected event-row texts are the event name, a newline, then day, date, time range and
     * stage. Rows must match exactly, including the en dash between the two times.
     */
    private static final String AURORA_VALE_EVENT = "Aurora Vale\nFri, Jul 30, 3:30 PM – 4:30 PM, Lakeside Stage";
    private static final String BRASS_AND_FRIENDS_EVENT = "Brass & Friends\nSat, Jul 31, 6:00 PM – 7:30 PM, Main Stage";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // reset returns the application, which is used below to build intents.
        app = AppTestSupport.reset();
        AppTestSupport.importPackage();
    }

    @Test
    public void theWebScreenLoadsTheUrlOfEitherFormWithTheTitleWhenGiven() {
        // With createIntent and a title, the action bar shows that title.
        WebActivity sponsor = start(WebActivity.class, WebActivity.createIntent(app, "https://sponsor.example/", "Lake Cola"));
        assertEquals("https://sponsor.example/", shadowOf(webView(sponsor)).getLastLoadedUrl());
        assertEquals("Lake Cola", sponsor.getSupportActionBar().getTitle());

        // A bare intent carrying only the webview_url extra. With no title given, the action bar
        // falls back to the app name.
        WebActivity tickets = start(WebActivity.class, new Intent(app, WebActivity.class).putExtra("webview_url", "https://tickets.example/"));
        assertEquals("https://tickets.example/", shadowOf(webView(tickets)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.app_name), tickets.getSupportActionBar().getTitle());
    }

    @Test
    public void theArtistScreenShowsTheArtistOfTheIntentWithItsEvents() {
        // Opened with only an artist id, artist 102's Friday event is listed before the Saturday
        // one.
        ArtistDetailActivity artist = start(ArtistDetailActivity.class, ArtistDetailActivity.createArtistIntent(app, 102));
        assertEquals("Aurora Vale", text(artist, R.id.artist_detail_name));
        assertEquals("Quiet songs, loud crowds.", text(artist, R.id.artist_detail_about));
        assertEquals(List.of(AURORA_VALE_EVENT, BRASS_AND_FRIENDS_EVENT), events(artist));

        // Opened from an event, that event comes first; the filter of the opening list leaves out the other types.
        assertEquals(List.of(BRASS_AND_FRIENDS_EVENT, AURORA_VALE_EVENT),
                events(start(ArtistDetailActivity.class, ArtistDetailActivity.createEventIntent(app, 102, 207))));
        // An include filter holding only id 2 leaves none of this artist's events, so the whole
        // events section is GONE rather than shown empty.
        ArtistDetailActivity comedyOnly = start(ArtistDetailActivity.class,
                ArtistDetailActivity.createEventIntent(app, 102, 207, new long[] {2}, "include"));
        assertEquals(View.GONE, comedyOnly.findViewById(R.id.artist_detail_events).getVisibility());
    }

    @Test
    public void theTourEventScreenShowsTheEventOfEitherForm() {
        // Takes an artist id and then an event id. The artist line shows artist 102 even though
        // the event is Brass & Friends.
        TourEventDetailActivity fromStage = start(TourEventDetailActivity.class, TourEventDetailActivity.createEventIntent(app, 102L, 207L));
        assertEquals(List.of("Brass & Friends", "Sat, Jul 31, 6:00 PM – 7:30 PM", "Main Stage", "Aurora Vale", "Big Sky Brass with Aurora Vale."),
                eventTexts(fromStage));

        // Takes an event id, then a start time in epoch seconds, then an include filter. The start
        // is 50400 seconds, or 14 hours, after the Friday base in NowAndNextTest, which matches
        // the 8:00 PM shown.
        TourEventDetailActivity fromSchedule = start(TourEventDetailActivity.class,
                TourEventDetailActivity.createEventIntent(app, 204L, 1816977600L, new long[] {1}, "include"));
        assertEquals(List.of("The Midnight Owls", "Fri, Jul 30, 8:00 PM – 9:30 PM", "Main Stage", "The Midnight Owls", "Friday headliner."),
                eventTexts(fromSchedule));
    }

    @Test
    public void facebookSignInReportsFinishedOrCancelledAsTheSignInAnswers() throws Exception {
        // The null title doesn't matter here; the web screen only hosts the fragment.
        WebActivity host = start(WebActivity.class, WebActivity.createIntent(app, "https://chat.example/", null));
        // The fragment attaches asynchronously, so the test waits for isAdded. A second lookup
        // must then return the same instance rather than creating another.
        FacebookFragment facebook = FacebookFragment.getInstance(host.getSupportFragmentManager());
        AppTestSupport.waitFor(facebook::isAdded);
        assertSame(facebook, FacebookFragment.getInstance(host.getSupportFragmentManager()));

        List<String> reports = new ArrayList<>();
        FacebookFragment.FacebookCallbackListener listener = new FacebookFragment.FacebookCallbackListener() {
            @Override
            public void onFinished() {
                reports.add("finished");
            }

            @Override
            public void onCanceled() {
                reports.add("cancelled");
            }

            @Override
            public void onError() {
                reports.add("error");
            }
        };
        // Sign-in is refused unless allowed, so the first attempt reports cancelled and leaves no
        // access token. After setSignInAllowed(true), the second attempt reports finished and a
        // token exists. The finally block restores both global settings so later tests start
        // signed out.
        try {
            facebook.loginWithCallback(listener);
            AppTestSupport.waitFor(() -> reports.size() == 1);
            assertNull(FacebookUtil.getAccessToken());

            LoginManager.setSignInAllowed(true);
            facebook.loginWithCallback(listener);
            AppTestSupport.waitFor(() -> reports.size() == 2);
            assertEquals(List.of("cancelled", "finished"), reports);
            assertNotNull(FacebookUtil.getAccessToken());
        } finally {
            LoginManager.setSignInAllowed(false);
            AccessToken.setCurrentAccessToken(null);
        }
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Assumes the WebView is the first child of the content frame, that is, the activity sets it
     * directly as its content view.
     */
    private static WebView webView(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Collects the texts of the artist's event rows in display order.
     */
    private static List<String> events(Activity activity) {
        LinearLayout list = activity.findViewById(R.id.artist_detail_events);
        List<String> events = new ArrayList<>();
        // The first child is the list's heading.
        for (int i = 1; i < list.getChildCount(); i++) {
            events.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return events;
    }

    /**
     * Reads the five detail fields in fixed order: title, time, stage, artist, info. This matches
     * the expected lists in the test above.
     */
    private static List<String> eventTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (int id : new int[] {R.id.tour_event_detail_title, R.id.tour_event_detail_time, R.id.tour_event_detail_stage,
                R.id.tour_event_detail_artist, R.id.tour_event_detail_info}) {
            texts.add(text(activity, id));
        }
        return texts;
    }
}
