package com.bridania.master.theme;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.bridania.master.R;

/**
 * Colours of the festival's theme that lists pick by state.
 */
public class ThemeManager {

    /**
     * The text colour of something on the user's schedule: the festival's main colour.
     */
    public static int getScheduledTextColor(Context context) {
        // ContextCompat resolves the colour resource on every API level, through the context's
        // theme where supported.
        return ContextCompat.getColor(context, R.color.main_fest_color);
    }
}
