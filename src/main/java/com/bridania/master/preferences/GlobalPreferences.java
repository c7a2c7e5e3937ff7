package com.bridania.master.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridania.master.R;

import java.util.UUID;

/**
 * Settings that hold for the whole install rather than for one app id.
 */
public class GlobalPreferences {

    public enum AppMode {
        FEST_PROMOTER,
        FEST_TOUR
    }

    /**
     * App id of the festival package, used until another app is made active.
     */
    private static final int DEFAULT_APP_ID = 1;

    private static final String KEY_ACTIVE_APP_ID = "GP_ACTIVE_APP_ID";
    private static final String KEY_MASTER_APP_ID = "GP_MASTER_APP_ID";
    private static final String KEY_APP_MODE = "GP_APP_MODE";
    private static final String KEY_DEVICE_ID = "GP_DEVICE_ID";
    private static final String KEY_TOKEN_PREFIX = "GP_TOKEN_";
    private static final String KEY_FESTIVAL_NAME = "GP_FESTIVAL_NAME";
    private static final String KEY_GA_KEY = "GP_GA_KEY";
    private static final String KEY_PROMOTER_ANALYTICS_KEY = "GP_PROMOTER_ANALYTICS_KEY";
    private static final String KEY_SPOTIFY_SIGNUP_URL = "GP_SPOTIFY_SIGNUP_URL";
    private static final String KEY_LINEUP_LIST_TICKET_BTN_ENABLED = "GP_LINEUP_LIST_TICKET_BTN_ENABLED";
    private static final String KEY_TICKETS_REMAINING_ENABLED = "GP_TICKETS_REMAINING_ENABLED";
    private static final String KEY_AGE_GATE_COMPLETED = "GP_AGE_GATE_COMPLETED";
    private static final String KEY_SHOULD_SHOW_ONSITE_ALERT = "GP_SHOULD_SHOW_ONSITE_ALERT";
    private static final String KEY_FEST_API_URL = "GP_FEST_API_URL";
    private static final String KEY_TRIVIA_API_URL = "GP_TRIVIA_API_URL";
    private static final String KEY_SPOTIFY_SWAP_API_URL = "GP_SPOTIFY_SWAP_API_URL";
    private static final String KEY_SPOTIFY_PROFILE_URL = "GP_SPOTIFY_PROFILE_URL";
    private static final String KEY_FACEBOOK_GRAPH_URL = "GP_FACEBOOK_GRAPH_URL";

    private final Context context;
    private final SharedPreferences preferences;

    GlobalPreferences(Context context) {
        this.context = context;
        // One file for the whole install, not tied to any app id.
        this.preferences = context.getSharedPreferences(GlobalPreferences.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public int getActiveAppId() {
        // Until an id is stored, both the active and the master id are DEFAULT_APP_ID.
        return preferences.getInt(KEY_ACTIVE_APP_ID, DEFAULT_APP_ID);
    }

    public int getMasterAppId() {
        return preferences.getInt(KEY_MASTER_APP_ID, DEFAULT_APP_ID);
    }

    public AppMode getAppMode() {
        // Defaults to FEST_TOUR; a stored name that matches no AppMode constant makes valueOf
        // throw IllegalArgumentException.
        return AppMode.valueOf(preferences.getString(KEY_APP_MODE, AppMode.FEST_TOUR.name()));
    }

    /**
     * A random UUID, made on the first call and kept from then on.
     */
    public synchronized String getDeviceId() {
        // Synchronized, so two first calls on this object cannot each make and store a different
        // UUID.
        String deviceId = preferences.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // apply() stores in the background; later reads through this object already see the
            // new id.
            preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    /**
     * Empty when no token is stored for the app id, so the API is called without one.
     */
    public String getTokenForAppId(int appId) {
        // Key is the prefix plus the id: app 3 uses "GP_TOKEN_3".
        return preferences.getString(KEY_TOKEN_PREFIX + appId, "");
    }

    public String getFestivalName() {
        // Falls back to the app_name string until a name is stored.
        return preferences.getString(KEY_FESTIVAL_NAME, context.getString(R.string.app_name));
    }

    public String getGAKey() {
        return preferences.getString(KEY_GA_KEY, null);
    }

    public String getPromoterAnalyticsKey() {
        return preferences.getString(KEY_PROMOTER_ANALYTICS_KEY, null);
    }

    public String getSpotifySignupUrl() {
        // A stored value always wins; the literal is only the default, as with the URL getters
        // below.
        return preferences.getString(KEY_SPOTIFY_SIGNUP_URL, "https://www.spotify.com/signup/");
    }

    public boolean hasLineupListTicketBtnEnabled() {
        // Both ticket flags stay off until stored.
        return preferences.getBoolean(KEY_LINEUP_LIST_TICKET_BTN_ENABLED, false);
    }

    public boolean isTicketsRemainingEnabled() {
        return preferences.getBoolean(KEY_TICKETS_REMAINING_ENABLED, false);
    }

    public void setAgeGateCompleted(boolean completed) {
        // Kept until set false again; it holds for every app id.
        preferences.edit().putBoolean(KEY_AGE_GATE_COMPLETED, completed).apply();
    }

    public boolean isAgeGateCompleted() {
        return preferences.getBoolean(KEY_AGE_GATE_COMPLETED, false);
    }

    public void setShouldShowOnsiteAlert(boolean show) {
        preferences.edit().putBoolean(KEY_SHOULD_SHOW_ONSITE_ALERT, show).apply();
    }

    /**
     * Base URL of the festival API.
     */
    public String getFestApiUrl() {
        return preferences.getString(KEY_FEST_API_URL, "https://services.events-api.example/api/");
    }

    /**
     * Base URL of the trivia game service.
     */
    public String getTriviaApiUrl() {
        return preferences.getString(KEY_TRIVIA_API_URL, "https://services.trivia-host.example/api/");
    }

    /**
     * Base URL of the festival's Spotify code swap service; the app id and "/swap" follow it.
     */
    public String getSpotifySwapApiUrl() {
        // With app id 3, the call goes to this base plus "3/swap", so the base must end in a
        // slash.
        return preferences.getString(KEY_SPOTIFY_SWAP_API_URL, "https://spotify-api.festival.example/v1/");
    }

    /**
     * URL of the signed-in user's Spotify profile.
     */
    public String getSpotifyProfileUrl() {
        return preferences.getString(KEY_SPOTIFY_PROFILE_URL, "https://api.spotify.com/v1/me/");
    }

    /**
     * Base URL of the Facebook Graph API, where friends' profile pictures are.
     */
    public String getFacebookGraphUrl() {
        return preferences.getString(KEY_FACEBOOK_GRAPH_URL, "https://graph.facebook.com/");
    }
}
