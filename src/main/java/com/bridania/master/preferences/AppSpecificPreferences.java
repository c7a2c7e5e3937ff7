package com.bridania.master.preferences;

import android.content.Context;

/**
 * Per-app app-specific settings; no caller reads or writes any yet.
 */
public class AppSpecificPreferences extends AppAwarePreferences {

    AppSpecificPreferences(Context context, int appId) {
        // File name "AppSpecificPreferences_" plus the app id.
        super(context, AppSpecificPreferences.class.getSimpleName(), appId);
    }
}
