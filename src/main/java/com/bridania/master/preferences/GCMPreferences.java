package com.bridania.master.preferences;

import android.content.Context;

/**
 * Push (GCM) registration settings; no caller reads or writes any yet.
 */
public class GCMPreferences {

    /**
     * Keeps nothing; the context is not stored.
     */
    GCMPreferences(Context context) {
    }
}
