package com.bridania.master.preferences;

import android.content.Context;

/**
 * Per-app photo bingo settings; no caller reads or writes any yet.
 */
public class PhotoBingoPreferences extends AppAwarePreferences {

    PhotoBingoPreferences(Context context, int appId) {
        // File name "PhotoBingoPreferences_" plus the app id.
        super(context, PhotoBingoPreferences.class.getSimpleName(), appId);
    }
}
