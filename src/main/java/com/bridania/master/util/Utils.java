package com.bridania.master.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Utils {

    public static void closeStream(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first column of every row as an id, then closes the cursor.
     */
    public static ArrayList<Long> convertCursorToIds(Cursor cursor) {
        ArrayList<Long> ids = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /**
     * A review's time, in seconds since 1970, as a date in the device's time zone, e.g. "Jul 4, 2027".
     */
    public static String getReviewTime(long seconds) {
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(new java.util.Date(seconds * 1000));
    }

    /**
     * Age in whole years today of someone born on the given date (month 1-12); the year counts
     * from the birthday itself, and a 29 February birthday counts from 1 March in other years.
     */
    public static int calculateAge(int month, int day, int year) {
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - year;
        int thisMonth = today.get(Calendar.MONTH) + 1;
        if (thisMonth < month || (thisMonth == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    /**
     * The colour moved towards white by factor (0 keeps it, 1 gives white); alpha is kept.
     */
    public static int colorLighter(int color, float factor) {
        int red = (int) (Color.red(color) + (255 - Color.red(color)) * factor);
        int green = (int) (Color.green(color) + (255 - Color.green(color)) * factor);
        int blue = (int) (Color.blue(color) + (255 - Color.blue(color)) * factor);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    public static boolean hasNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The ids joined with "," (e.g. "1,2,3"); empty for an empty or null list.
     */
    public static String convertLongArrayListToString(List<Long> list) {
        if (list == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Long id : list) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(id);
        }
        return builder.toString();
    }
}
