// Stand-in for Google Play services location's GeofencingApi (Google Play services is not available here).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the geofences it is given, by request id, with the PendingIntent each reports to, and
 * removes them. Every answer is SUCCESS, except that adding while location is turned off gives
 * GEOFENCE_NOT_AVAILABLE, as Play services does.
 */
public final class GeofencingApi {
    private static final Map<String, PendingIntent> geofences = new LinkedHashMap<>();

    GeofencingApi() {
    }

    /** The request ids of the geofences now registered, in the order they were added. */
    public List<String> getRequestIds() {
        return new ArrayList<>(geofences.keySet());
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofenceList, PendingIntent pendingIntent) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (!LocationManagerCompat.isLocationEnabled(manager)) {
            return new PendingResult<>(new Status(LocationStatusCodes.GEOFENCE_NOT_AVAILABLE));
        }
        // No limit is kept here. Play services answers GEOFENCE_TOO_MANY_GEOFENCES past 100
        // geofences per app.
        for (Geofence geofence : geofenceList) {
            geofences.put(geofence.getRequestId(), pendingIntent);
        }
        return new PendingResult<>(new Status(LocationStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        geofences.values().removeIf(pendingIntent::equals);
        return new PendingResult<>(new Status(LocationStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        geofences.keySet().removeAll(requestIds);
        return new PendingResult<>(new Status(LocationStatusCodes.SUCCESS));
    }
}
