package com.bridania.master.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * Settings of one app id: each subclass gets its own SharedPreferences file, named after the
 * subclass and the app id (for example "SocialPreferences_1").
 */
public abstract class AppAwarePreferences {

    private final Context context;
    private final SharedPreferences preferences;
    private final int appId;

    AppAwarePreferences(Context context, String name, int appId) {
        this.context = context;
        this.appId = appId;
        // MODE_PRIVATE: only this app reads the file.
        this.preferences = context.getSharedPreferences(name + "_" + appId, Context.MODE_PRIVATE);
    }

    public int getAppId() {
        return appId;
    }

    protected void putString(String key, String value) {
        // apply() writes to disk in the background; reads through this object see the value at
        // once.
        preferences.edit().putString(key, value).apply();
    }

    protected String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    /**
     * Throws Resources.NotFoundException for a missing id, unlike the overload below.
     */
    protected String getResString(int resId) {
        return context.getString(resId);
    }

    /**
     * Gives def when the resource is missing or empty.
     */
    protected String getResString(int resId, String def) {
        try {
            String value = context.getString(resId);
            return value.isEmpty() ? def : value;
        } catch (Resources.NotFoundException e) {
            return def;
        }
    }

    /**
     * Throws Resources.NotFoundException for a missing id.
     */
    protected boolean getResBoolean(int resId) {
        return context.getResources().getBoolean(resId);
    }

    /**
     * Throws Resources.NotFoundException for a missing id.
     */
    protected int getResInteger(int resId) {
        return context.getResources().getInteger(resId);
    }
}
