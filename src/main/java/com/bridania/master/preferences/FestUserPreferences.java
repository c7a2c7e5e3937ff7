/*
 * Keeps the user's Spotify account details in one SharedPreferences file named after the class,
 * not tied to any app id. Each setter writes one key, through putString or, for the premium flag,
 * through putBoolean. The token is the only value this class reads back.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The festival user's own data, the same for every app id: here the Spotify account.
 */
public class FestUserPreferences {

    private static final String KEY_SPOTIFY_DISPLAY_NAME = "FU_SPOTIFY_DISPLAY_NAME";
    private static final String KEY_SPOTIFY_EMAIL = "FU_SPOTIFY_EMAIL";
    private static final String KEY_SPOTIFY_ID = "FU_SPOTIFY_ID";
    private static final String KEY_SPOTIFY_PRODUCT_TYPE = "FU_SPOTIFY_PRODUCT_TYPE";
    private static final String KEY_SPOTIFY_PREMIUM = "FU_SPOTIFY_PREMIUM";
    private static final String KEY_SPOTIFY_COUNTRY_CODE = "FU_SPOTIFY_COUNTRY_CODE";
    private static final String KEY_SPOTIFY_TOKEN = "FU_SPOTIFY_TOKEN";
    private static final String KEY_SPOTIFY_REFRESH_TOKEN = "FU_SPOTIFY_REFRESH_TOKEN";

    private final SharedPreferences preferences;

    FestUserPreferences(Context context) {
        this.preferences = context.getSharedPreferences(FestUserPreferences.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private void putString(String key, String value) {
        // apply() returns at once and writes to disk in the background, while a later read in the
        // same process already sees the new value. Passing null removes the key, so the matching
        // read falls back to its default.
        preferences.edit().putString(key, value).apply();
    }

    public void setSpotifyDisplayName(String value) {
        putString(KEY_SPOTIFY_DISPLAY_NAME, value);
    }

    public void setSpotifyEmail(String value) {
        putString(KEY_SPOTIFY_EMAIL, value);
    }

    public void setSpotifyId(String value) {
        putString(KEY_SPOTIFY_ID, value);
    }

    public void setSpotifyProductType(String value) {
        putString(KEY_SPOTIFY_PRODUCT_TYPE, value);
    }

    public void setSpotifyPremium(boolean premium) {
        // Premium is stored as a boolean, unlike the other fields, so reading it back needs
        // getBoolean; getString on this key would throw ClassCastException.
        preferences.edit().putBoolean(KEY_SPOTIFY_PREMIUM, premium).apply();
    }

    public void setSpotifyCountryCode(String value) {
        putString(KEY_SPOTIFY_COUNTRY_CODE, value);
    }

    public void setSpotifyToken(String value) {
        putString(KEY_SPOTIFY_TOKEN, value);
    }

    /**
     * Null until a Spotify login has stored a token.
     */
    public String getSpotifyToken() {
        // Gives whatever setSpotifyToken last stored, or null if it was never set or was set to
        // null.
        return preferences.getString(KEY_SPOTIFY_TOKEN, null);
    }

    public void setSpotifyRefreshToken(String value) {
        putString(KEY_SPOTIFY_REFRESH_TOKEN, value);
    }
}
