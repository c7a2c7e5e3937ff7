package com.bridania.master.proximity.manager.geofence;

public final class GeofenceUtils {

    /**
     * How GeofenceRemover removes geofences: all those of its PendingIntent, or those of a list of
     * request ids.
     */
    public enum REMOVE_TYPE {
        INTENT,
        LIST
    }

    /**
     * Holds only the enum; never instantiated.
     */
    private GeofenceUtils() {
    }
}
