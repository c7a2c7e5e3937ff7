package com.bridania.master.proximity.manager.geofence;

import com.google.android.gms.location.Geofence;

/**
 * A place to be told about: a circle around a point, watched for entry and exit while the app
 * keeps it registered.
 */
public class GeoNotification {

    /**
     * Request id; registering another geofence with the same id replaces this one.
     */
    final String mId;
    final double mLat;
    final double mLon;
    final float mRadius;

    public GeoNotification(String id, double lat, double lon, float radius) {
        mId = id;
        mLat = lat;
        mLon = lon;
        mRadius = radius;
    }

    public Geofence toGeofence() {
        // Never expires and reports only entry and exit, not dwell; transitions name the geofence
        // by mId.
        return new Geofence.Builder()
                .setRequestId(mId)
                .setCircularRegion(mLat, mLon, mRadius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    /**
     * The id, which is what the add result messages list.
     */
    @Override
    public String toString() {
        return mId;
    }
}
