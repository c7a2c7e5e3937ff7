package com.bridania.master.preferences;

import android.content.Context;

/**
 * Per-app point-of-interest explore settings; no caller reads or writes any yet.
 */
public class PoiExplorePreferences extends AppAwarePreferences {

    PoiExplorePreferences(Context context, int appId) {
        // File name "PoiExplorePreferences_" plus the app id.
        super(context, PoiExplorePreferences.class.getSimpleName(), appId);
    }
}
