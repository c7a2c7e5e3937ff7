package com.bridania.master.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Festival times from the server are the festival's wall-clock time counted in seconds as if it
 * were UTC; the festival keeps the device's time zone.
 */
public class TimeUtils {

    public static long getUTCFestivalTimeFromServerTime(long serverTime) {
        // getOffset is in milliseconds. At UTC+2, a server time of 20:00 less 7200 s gives the
        // real instant, 18:00 UTC.
        return serverTime - TimeZone.getDefault().getOffset(serverTime * 1000) / 1000;
    }

    /**
     * The festival wall-clock day and times of an event from its server start and end, e.g.
     * "Fri, Jul 30, 8:30 PM – 9:30 PM".
     */
    public static String formatEventTime(long start, long end) {
        return format("EEE, MMM d, h:mm a", start) + " – " + format("h:mm a", end);
    }

    private static String format(String pattern, long serverTime) {
        // A new formatter per call, as SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // UTC adds no offset, so the server's wall-clock value is printed as it is.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(serverTime * 1000));
    }

    /**
     * Now, in the device's (and so the festival's) time zone.
     */
    public static Calendar getCurrentCalendar() {
        return Calendar.getInstance();
    }

    /**
     * Now as festival time: the device's wall-clock time counted in seconds as if it were UTC (the
     * inverse of getUTCFestivalTimeFromServerTime), to compare with event and day times.
     */
    public static long getCurrentUserTimeAsFestivalTime() {
        long now = System.currentTimeMillis();
        // At UTC+2, 18:00 UTC becomes 20:00 counted as UTC.
        return (now + TimeZone.getDefault().getOffset(now)) / 1000;
    }
}
