/*
 * Stores one boolean per category id in its own SharedPreferences file, under the prefix joined
 * with the id.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lineup filter state: one on/off flag per category id, off until set.
 */
public class EventPreferences {

    private static final String KEY_FILTER_PREFIX = "EP_FILTER_";

    private final SharedPreferences preferences;

    EventPreferences(Context context) {
        this.preferences = context.getSharedPreferences(EventPreferences.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public boolean isFilterOn(long categoryId) {
        // Category 12 reads "EP_FILTER_12"; an id that was never set reads false.
        return preferences.getBoolean(KEY_FILTER_PREFIX + categoryId, false);
    }

    public void setFilterStatus(long categoryId, boolean on) {
        // apply() updates memory at once and writes to disk in the background.
        preferences.edit().putBoolean(KEY_FILTER_PREFIX + categoryId, on).apply();
    }
}
