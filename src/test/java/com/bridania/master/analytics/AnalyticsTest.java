/*
 * Checks that opening the category choice screen and choosing Indie send exactly two hits to the
 * single analytics tracker: a screen view, then an event. Hit maps are read by their Measurement
 * Protocol parameter keys, such as &t for hit type and &el for event label.
 */
package com.bridania.master.analytics;

import static org.junit.Assert.assertEquals;

import com.bridania.master.AppTestSupport;
import com.bridania.master.categories.CategoryListActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.importPackage();
    }

    @Test
    public void theTrackChoiceScreenAndTheChoiceReachTheAggregateTracker() throws Exception {
        CategoryListActivity choice = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
        AppTestSupport.chooseCategory(choice, "Indie");

        // Exactly one tracker must exist, so both hits are checked on it in the order they were
        // sent.
        List<Tracker> trackers = GoogleAnalytics.getInstance(choice).getTrackers();
        assertEquals(1, trackers.size());
        List<Map<String, String>> hits = trackers.get(0).getHits();
        assertEquals(2, hits.size());
        // The first hit's tracking id, app name Aggregate and screen name Track Choice identify
        // the screen view.
        assertEquals("UA-00000000-0", hits.get(0).get("&tid"));
        assertEquals("Aggregate", hits.get(0).get("&an"));
        assertEquals("screenview", hits.get(0).get("&t"));
        assertEquals("Track Choice", hits.get(0).get("&cd"));
        // The second hit's category, action and label are Schedule Tracks, the parent category
        // Music and the chosen Indie.
        assertEquals("event", hits.get(1).get("&t"));
        assertEquals("Schedule Tracks", hits.get(1).get("&ec"));
        assertEquals("Music", hits.get(1).get("&ea"));
        assertEquals("Indie", hits.get(1).get("&el"));
    }
}
