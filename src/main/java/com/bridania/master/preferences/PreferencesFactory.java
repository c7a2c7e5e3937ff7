/*
 * Builds preference objects on first request and caches them in static fields, one instance for
 * each global kind and one per app id for each app-scoped kind. Every object is constructed with
 * the context stored by init, so init has to run before any getter; otherwise the constructors
 * receive null. The "active" getters ask GlobalPreferences for the active app id on each call and
 * use it as the cache key, so a change of active app yields a different cached object rather than
 * altering the existing one.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.util.SparseArray;

public class PreferencesFactory {

    /**
     * SparseArray returns null for a key it does not hold, which is what triggers lazy creation in
     * the getters below.
     */
    private static SparseArray<AppPreferences> appPreferencesById = new SparseArray<AppPreferences>();
    private static GlobalPreferences globalPreferences;
    private static FestUserPreferences festUserPreferences;
    private static EventPreferences eventPreferences;
    private static SparseArray<SocialPreferences> socialPreferencesById = new SparseArray<SocialPreferences>();
    private static SparseArray<PoiExplorePreferences> poiExplorePreferencesById = new SparseArray<PoiExplorePreferences>();
    private static SparseArray<PhotoBingoPreferences> photoBingoPreferencesById = new SparseArray<PhotoBingoPreferences>();
    private static GCMPreferences gcmPreferences;
    private static SparseArray<AppSpecificPreferences> appSpecificPreferences = new SparseArray<AppSpecificPreferences>();

    private static Context context;

    public static AppPreferences getActiveAppPreferences() {
        // Because the active id is read on every call, switching it from 3 to 5 returns a new
        // object for app 5 while the object for app 3 stays cached for later reuse.
        int activeAppId = getGlobalPreferences().getActiveAppId();
        return getAppPreferences(activeAppId);
    }

    /**
     * The first call for a given id creates and stores the object, and later calls with that id
     * return the same instance.
     */
    public static AppPreferences getAppPreferences(int appId) {
        AppPreferences appPreferences = appPreferencesById.get(appId);
        if (appPreferences == null) {
            appPreferences = new AppPreferences(context, appId);
            appPreferencesById.put(appId, appPreferences);
        }
        return appPreferences;
    }

    /**
     * Every active-app lookup in this class passes through here, so GlobalPreferences is the first
     * object created once any of them is used.
     */
    public static GlobalPreferences getGlobalPreferences() {
        if (globalPreferences == null)
            globalPreferences = new GlobalPreferences(context);
        return globalPreferences;
    }

    public static FestUserPreferences getFestUserPreferences() {
        if(festUserPreferences == null) {
            festUserPreferences = new FestUserPreferences(context);
        }
        return festUserPreferences;
    }

    public static EventPreferences getEventPreferences() {
        if(eventPreferences == null) {
            eventPreferences = new EventPreferences(context);
        }
        return eventPreferences;
    }

    /**
     * Same lazy per-id caching as getAppPreferences, keyed on the active app id with no
     * explicit-id variant.
     */
    public static SocialPreferences getActiveSocialPreferences() {
        int activeAppId = getGlobalPreferences().getActiveAppId();
        SocialPreferences socialPreferences = socialPreferencesById.get(activeAppId);
        if(socialPreferences == null) {
            socialPreferences = new SocialPreferences(context, activeAppId);
            socialPreferencesById.put(activeAppId, socialPreferences);
        }
        return socialPreferences;
    }

    public static PoiExplorePreferences getActivePoiExplorePreferences() {
        int activeAppId = getGlobalPreferences().getActiveAppId();
        PoiExplorePreferences explorePreferences = poiExplorePreferencesById.get(activeAppId);
        if(explorePreferences == null) {
            explorePreferences = new PoiExplorePreferences(context, activeAppId);
            poiExplorePreferencesById.put(activeAppId, explorePreferences);
        }
        return explorePreferences;
    }

    public static PhotoBingoPreferences getActivePhotoBingoPreferences() {
        int activeAppId = getGlobalPreferences().getActiveAppId();
        PhotoBingoPreferences bingoPreferences = photoBingoPreferencesById.get(activeAppId);
        if(bingoPreferences == null) {
            bingoPreferences = new PhotoBingoPreferences(context, activeAppId);
            photoBingoPreferencesById.put(activeAppId, bingoPreferences);
        }
        return bingoPreferences;
    }

    public static GCMPreferences getGCMPreferences() {
        if(gcmPreferences == null) {
            gcmPreferences = new GCMPreferences(context);
        }
        return gcmPreferences;
    }

    public static AppSpecificPreferences getActiveAppSpecificPreferences() {
        return getAppSpecificPreferences(getGlobalPreferences().getActiveAppId());
    }

    public static AppSpecificPreferences getAppSpecificPreferences(int appId) {
        AppSpecificPreferences preferences = appSpecificPreferences.get(appId);
        if(preferences == null) {
            preferences = new AppSpecificPreferences(context, appId);
            appSpecificPreferences.put(appId, preferences);
        }
        return preferences;
    }

    //MUST be called upon startup
    public static void init(Context context) {
        // Keeping the application context rather than the passed one means no Activity is held by
        // this static field. A second init replaces the context for objects created afterwards
        // only; already cached objects keep the old one.
        PreferencesFactory.context = context.getApplicationContext();
    }

    /**
     * Returns null until init has been called.
     */
    public static Context getApplicationContext() {
        return context;
    }
}
