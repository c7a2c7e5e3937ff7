/*
 * Builds review rows through ReviewsAdapter and checks the title, text, date and star text each
 * row shows, then checks that ProfileWebView passes its drawn size to a callback. Two fake reviews
 * feed the adapter: one with a padded title and rating 4, and one whose title is the string null
 * with rating 2. The second test binds the second review first and then reuses that row for the
 * first, so the next binding must undo any state the first one left.
 */
package com.bridania.master.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppTestSupport;
import com.bridania.master.R;
import com.bridania.master.model.ReviewModel;
import com.bridania.master.retail.RatingHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    // 2027-07-30 12:00 UTC: the same day in every time zone within 12 hours of UTC.
    private static final long NOON = 1_816_948_800L;

    private Application app;
    private ListView parent;
    private ReviewsAdapter adapter;

    @Before
    public void setUp() {
        app = AppTestSupport.reset();
        parent = new ListView(app);
        // The padded title checks trimming, and the title text null checks that the row hides its
        // title.
        adapter = new ReviewsAdapter(new ReviewsDataSet(List.of(
                review(" Great set ", "Loud and clear", 4), review("null", "No title given", 2))));
    }

    @Test
    public void reviewRowsShowTheirReviewAndTheWebViewReportsItsSize() {
        // With no convertView passed, the adapter inflates a fresh row.
        View row = adapter.getView(0, null, parent);
        assertEquals("Great set", text(row, R.id.reviewed_title));
        assertEquals("Loud and clear", text(row, R.id.reviewed_text));
        // NOON is a count of seconds, and the row shows the day it falls on.
        assertEquals("Jul 30, 2027", text(row, R.id.reviewed_date));
        // Each star is its own text view: a rating of 4 gives four filled stars and one empty one,
        // and a rating of 2 below gives two filled and three empty.
        assertEquals("\u2605\u2605\u2605\u2605\u2606", stars(row));

        row = adapter.getView(1, null, parent);
        assertEquals(View.GONE, row.findViewById(R.id.reviewed_title).getVisibility());
        assertEquals("\u2605\u2605\u2606\u2606\u2606", stars(row));

        ProfileWebView webView = new ProfileWebView(app);
        int[] size = new int[2];
        webView.setCallback((view, width, height) -> {
            size[0] = width;
            size[1] = height;
        });
        // Robolectric's WebView leaves layout to a provider that does nothing, so the frame is set here.
        webView.setRight(320);
        // Left and top stay zero, so these calls give the 320 by 180 frame that the callback is
        // expected to report after draw.
        webView.setBottom(180);
        webView.draw(new Canvas(Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888)));
        assertArrayEquals(new int[] {320, 180}, size);
    }

    @Test
    public void aRecycledRowShowsItsTitleAgain() {
        View row = adapter.getView(1, null, parent);
        // Reusing the row that hid its title checks that binding a review with a title makes the
        // title visible again.
        row = adapter.getView(0, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.reviewed_title).getVisibility());
        assertEquals("Great set", text(row, R.id.reviewed_title));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Joins the text of each child of the rating holder in order, one star per child.
     */
    private static String stars(View row) {
        RatingHolder holder = row.findViewById(R.id.reviewed_stars);
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < holder.getChildCount(); i++) {
            stars.append(((TextView) holder.getChildAt(i)).getText());
        }
        return stars.toString();
    }

    private static ReviewModel review(String title, String text, int rating) {
        // The rows show only the date, rating, title and text; the id getters return fixed
        // numbers.
        return new ReviewModel() {
            @Override
            public long getId() {
                return rating;
            }

            @Override
            public long getEventId() {
                return 0;
            }

            @Override
            public long getMapPinId() {
                return 0;
            }

            @Override
            public long getMenuItemId() {
                return 0;
            }

            @Override
            public long getVendorId() {
                return 0;
            }

            @Override
            public long getReviewDateTime() {
                return NOON;
            }

            @Override
            public int getRating() {
                return rating;
            }

            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public String getReviewText() {
                return text;
            }
        };
    }
}
