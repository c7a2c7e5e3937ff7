package com.bridania.master.util;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own; set once at start-up.
 */
public class ContextHelper {
    private static Context context;

    public static void init(Context context) {
        // The application context, so an activity passed in isn't kept alive by this static field.
        ContextHelper.context = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return context;
    }
}
