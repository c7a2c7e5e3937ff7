package com.bridania.master.util;

import android.database.Cursor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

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
}
