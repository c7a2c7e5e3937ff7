/*
 * Sends screen views and events to up to three Google Analytics trackers held in one static map
 * keyed by TrackerName: the app tracker, a promoter tracker and an aggregate tracker.
 * initAnalytics is meant to run at application start; it fills the map and starts Crashlytics
 * through Fabric. Each public track method fetches every tracker through the synchronized
 * getTracker, which creates a missing entry on demand, and skips any tracker that is still absent.
 * Every tracker gets the same shared settings in BaseTracker, so all three report the same device
 * id.
 */
package com.bridania.master.analytics;

import android.app.Application;
import android.content.Context;

import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class AnalyticsManagerVersion4 {

    /**
     * Holds at most one tracker per TrackerName; entries are only ever added, never removed, so a
     * tracker once created lives for the rest of the process.
     */
    private static HashMap<TrackerName, BridaniaTracker> trackers = new HashMap<>();

    /**
     * Looks up a string resource whose name is the class's canonical name and uses its value as
     * the screen name. getIdentifier returns 0 when no such resource exists, and that case is
     * raised as a NullPointerException instead of sending an unnamed hit.
     */
    public static void trackScreenView(Context context, Class<?> cls) {
        String className = cls.getCanonicalName();
        int resourceId = context.getResources().getIdentifier(className, "string", context.getPackageName());
        if (resourceId == 0) {
            throw new NullPointerException("Could not find analytic screen name for " + className);
        }
        trackScreenView(context, context.getString(resourceId));
    }

    public static void trackScreenView(Context context, String screenName) {
        trackScreenView(context, screenName, null);
    }

    /**
     * A non-empty extra is appended after a colon, so screen "Lineup" with extra "Day 2" is sent
     * as "Lineup: Day 2"; a null or empty extra leaves the name unchanged. The name is set on each
     * tracker before the hit is built because the tracker keeps it and attaches it to this and
     * later hits.
     */
    public static void trackScreenView(Context context, String screenName, String extra) {
        if (extra != null && !extra.isEmpty()) {
            screenName = screenName + ": " + extra;
        }
        // The cast is what reaches the instance field: BridaniaTracker's own tracker is a constant
        // null, so the real Tracker is visible only through BaseTracker.
        BaseTracker appTracker = (BaseTracker)getTracker(context, TrackerName.APP);
        if (appTracker != null) {
            appTracker.tracker.setScreenName(screenName);
            appTracker.tracker.send(new HitBuilders.AppViewBuilder().build());
        }

        BaseTracker promoterTracker = (BaseTracker)getTracker(context, TrackerName.PROMOTER);
        if (promoterTracker != null) {
            promoterTracker.tracker.setScreenName(screenName);
            promoterTracker.tracker.send(new HitBuilders.AppViewBuilder().build());
        }

        AggregateTracker aggregateTracker = (AggregateTracker)getTracker(context, TrackerName.AGGREGATE);
        if (aggregateTracker != null) {
            aggregateTracker.tracker.setScreenName(screenName);
            aggregateTracker.tracker.send(new HitBuilders.AppViewBuilder().build());
        }

    }

    public static void trackEvent(Context context, String category, String action) {
        trackEvent(context, category, action, null);
    }

    /**
     * Passes value 0 when the caller gives none; the three-argument form above also passes a null
     * label.
     */
    public static void trackEvent(Context context, String category, String action, String label) {
        trackEvent(context, category, action, label, 0);
    }

    /**
     * Builds a separate event hit for each tracker that exists, with identical category, action,
     * label and value, so one call can send up to three hits.
     */
    public static void trackEvent(Context context, String category, String action, String label, long value) {
        BaseTracker appTracker = (BaseTracker)getTracker(context, TrackerName.APP);
        if (appTracker != null) {
            appTracker.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }

        BaseTracker promoterTracker = (BaseTracker)getTracker(context, TrackerName.PROMOTER);
        if (promoterTracker != null) {
            promoterTracker.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }

        AggregateTracker aggregateTracker = (AggregateTracker)getTracker(context, TrackerName.AGGREGATE);
        if (aggregateTracker != null) {
            aggregateTracker.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }

    }

    /**
     * Synchronized so two threads going through this method cannot create the same entry twice. On
     * a miss it runs the init step chosen by the switch and then reads the map again, so the
     * result can still be null: the promoter tracker is created only in FEST_PROMOTER app mode,
     * which is why every caller null-checks the result.
     */
    private synchronized static BridaniaTracker getTracker(Context context, TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            switch(trackerId) {
            case APP:
                initAggregateTracker(context);
                break;
            case PROMOTER:
                initPromoterTracker(context);
                break;
            case AGGREGATE:
                initAggregateTracker(context);
                break;
            }
        }
        return trackers.get(trackerId);
    }

    /**
     * Creates the app tracker from the GA key only when that key is non-null and non-empty, and
     * only in that case does this method also set up the promoter and aggregate trackers; with no
     * key they wait for getTracker to create them on first use. Each step checks the map first, so
     * calling this again does not replace existing trackers.
     */
    public static void initAnalytics(Application application) {
        if (PreferencesFactory.getGlobalPreferences().getGAKey() != null && !PreferencesFactory.getGlobalPreferences().getGAKey().equals("")) {
            // App tracker
            if (!trackers.containsKey(TrackerName.APP)) {
                String key = PreferencesFactory.getGlobalPreferences().getGAKey();
                BaseTracker appTracker = new BaseTracker(GoogleAnalytics.getInstance(application).newTracker(key));
                trackers.put(TrackerName.APP, appTracker);
            }

            // Promoter tracker
            initPromoterTracker(application);

            // Aggregate tracker
            initAggregateTracker(application);
        }

        // Crashlytics is started whether or not a GA key exists; any exception from Fabric.with is
        // caught and dropped, so this method still returns normally.
        try {
            Fabric.with(application, new Crashlytics());
        } catch (Exception e) {}
    }

    /**
     * Adds the promoter tracker, using the separate promoter analytics key, only when the app mode
     * is FEST_PROMOTER and none exists yet; in any other mode this does nothing.
     */
    private static void initPromoterTracker(Context context) {
        if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && !trackers.containsKey(TrackerName.PROMOTER)) {
            String key = PreferencesFactory.getGlobalPreferences().getPromoterAnalyticsKey();
            BaseTracker promoterTracker = new BaseTracker(GoogleAnalytics.getInstance(context).newTracker(key));
            trackers.put(TrackerName.PROMOTER, promoterTracker);
        }
    }

    /**
     * Adds the aggregate tracker with a fixed property id, independent of the app's GA key, if
     * none exists yet.
     */
    private static void initAggregateTracker(Context context) {
        if (!trackers.containsKey(TrackerName.AGGREGATE)) {
            AggregateTracker aggregateTracker = new AggregateTracker(GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0"));
            trackers.put(TrackerName.AGGREGATE, aggregateTracker);
        }
    }

    public interface BridaniaTracker {
        Tracker tracker = null;
    }

    /**
     * Keys of the trackers map; each name maps to at most one tracker.
     */
    public enum TrackerName {
        APP,
        PROMOTER,
        AGGREGATE
    }

    /**
     * Applies the settings shared by every tracker: the festival name as app name, the device id
     * as the "&uid" user id parameter, automatic activity tracking off so screen views come from
     * the explicit calls above, exception reporting off, and advertising id collection on.
     */
    static class BaseTracker implements BridaniaTracker {
        public Tracker tracker;

        public BaseTracker(Tracker tracker) {
            this.tracker = tracker;
            tracker.setAppName(PreferencesFactory.getGlobalPreferences().getFestivalName());
            tracker.set("&uid", PreferencesFactory.getGlobalPreferences().getDeviceId());
            tracker.enableAutoActivityTracking(false);
            tracker.enableExceptionReporting(false);
            tracker.enableAdvertisingIdCollection(true);
        }
    }

    /**
     * Runs the shared setup first and then overwrites the app name with "Aggregate"; the order
     * matters because the base constructor has just set the festival name.
     */
    final static class AggregateTracker extends BaseTracker {
        public AggregateTracker(Tracker tracker) {
            super(tracker);
            tracker.setAppName("Aggregate");
        }
    }
}
