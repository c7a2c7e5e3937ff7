package com.bridania.master.util;

import java.util.TimeZone;

/**
 * Festival times from the server are the festival's wall-clock time counted in seconds as if it
 * were UTC; the festival keeps the device's time zone.
 */
public class TimeUtils {

    public static long getUTCFestivalTimeFromServerTime(long serverTime) {
        return serverTime - TimeZone.getDefault().getOffset(serverTime * 1000) / 1000;
    }
}
