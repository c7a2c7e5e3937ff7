// Stand-in for Google Play services location's LocationStatusCodes (Google Play services is not available here).
package com.google.android.gms.location;

public final class LocationStatusCodes {
    public static final int SUCCESS = 0;
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;
    public static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;

    private LocationStatusCodes() {
    }
}
