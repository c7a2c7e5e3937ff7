/*
 * Keeps every sponsor row from the database in one static list, loaded once in random order, and
 * hands the sponsors out in turn. setupNextSponsor shows the sponsor at the current index in an
 * image view and wires its click to open the sponsor's website. It also records view and click
 * analytics and advances the index, wrapping to the start after the last sponsor. The public
 * methods load the list on first use through initialize.
 */
package com.bridania.master.lineup.sponsor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Sponsors;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;

public class SponsorsCache {
    private static ArrayList<Sponsors> sponsors;
    private static SponsorsCache instance;
    /**
     * Index of the sponsor to show next. It can equal the list size after the last sponsor is
     * shown and is reset to 0 on the next call.
     */
    private static int nextIndex;

    /**
     * Synchronized so that concurrent first calls build one instance and load the list once.
     */
    synchronized public static void initialize() {
        if (instance == null)
            instance = new SponsorsCache();
    }

    private SponsorsCache() {

        nextIndex = 0;
        loadSponsors();
    }

    public static boolean hasSponsors() {

        initialize();
        return !sponsors.isEmpty();
    }

    public static int numberOfSponsors() {
        initialize();
        return sponsors.size();
    }

    synchronized public static Sponsors setupNextSponsor(ImageView imageView, Context context) {

        initialize();
        // Wraps around, so with three sponsors the order is 0, 1, 2, then 0 again. Requires a
        // non-empty list, since get on an empty list throws IndexOutOfBoundsException.
        if (nextIndex == sponsors.size()) {
            nextIndex = 0;
        }

        final Sponsors sponsor = sponsors.get(nextIndex);

        final String name = sponsor.getName();
        final String website = sponsor.getWebsite();

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsManagerVersion4.trackEvent(context, context.getResources().getString(R.string.analytics_category_sponsor), context.getResources().getString(R.string.analytics_action_click), sponsor.getName());

                if (website != null) {

                    String url = website;

                    if (!url.startsWith("http")) {
                        url = "http://" + website;
                    }

                    Intent webPageIntent = WebActivity.createIntent(context, url, name);
                    context.startActivity(webPageIntent);
                }
            }
        });

        ImageLoader.loadImage(imageView.getContext(), sponsors.get(nextIndex).getImage2x(), imageView);

        AnalyticsManagerVersion4.trackEvent(context, context.getResources().getString(R.string.analytics_category_sponsor), context.getResources().getString(R.string.analytics_action_view), name);

        nextIndex++;

        return sponsor;
    }

    private static void loadSponsors() {

        sponsors = new ArrayList<>();

        // ORDER BY RANDOM() shuffles the rotation order each time the list is loaded, which
        // happens once while the static instance is kept.
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " + "Sponsors ORDER BY RANDOM()");
        try {

            if (cursor.moveToFirst()) {
                do {
                    Sponsors sponsor = (Sponsors) Sponsors.LOADER.loadModel(cursor);
                    sponsors.add(sponsor);
                } while (cursor.moveToNext());
            }

        } finally {

            // Closed in finally so the cursor is released even if loading a row throws.
            cursor.close();
        }

    }
}
