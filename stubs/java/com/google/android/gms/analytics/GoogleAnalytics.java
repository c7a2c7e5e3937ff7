// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics): hands out trackers that keep their hits.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final List<Tracker> trackers = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    /** The trackers made so far, in order. */
    public synchronized List<Tracker> getTrackers() {
        return new ArrayList<>(trackers);
    }
}
