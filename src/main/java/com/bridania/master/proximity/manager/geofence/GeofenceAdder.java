package com.bridania.master.proximity.manager.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridania.master.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationStatusCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class for managing location geofences.
 * <p>
 * To use a GeofenceAdder, instantiate it and call {@link #setNotifications(List)}
 * Everything else is done automatically.
 */
class GeofenceAdder
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "GeofenceAdder";

    /**
     * Stores the context of the caller.
     */
    final Context context;

    /**
     * Stores the PendingIntent used to send geofence transitions back to the app.
     */
    private PendingIntent pendingIntent;

    /**
     * Stores the list of geofences to add.
     */
    List<GeoNotification> geoNotifications;

    /**
     * Google API Client to communicate with the Location Services API
     */

    private GoogleApiClient googleApiClient;

    /**
     * A flag that indicates whether a Location Services request is already underway.
     */
    boolean inProgress;

    /**
     * Construct a GeofenceAdder ready to add geofences.
     *
     * @param context A Context for the application requesting geofences.
     */
    public GeofenceAdder(Context context) {

        this.context = context;

        pendingIntent = null;
        googleApiClient = null;
        inProgress = false;

        geoNotifications = new ArrayList<>(0);
    }

    /**
     * Set the notifications to register monitoring for.  Registration will be done automatically
     * once the client reports connected to any required Google services.
     *
     * @param notifications the notifications to register geofences for; must be an ArrayList
     */
    public final void setNotifications(List<GeoNotification> notifications)
            throws UnsupportedOperationException {

        // The cast throws ClassCastException for any List that is not an ArrayList, such as
        // Arrays.asList or a subList. The list is stored, not copied, so later changes by the
        // caller are seen here.
        this.geoNotifications = (ArrayList<GeoNotification>) notifications;

        // An empty list does not connect. A call made while a request is underway only swaps the
        // list, and onConnected then uses the new one.
        if (!inProgress && this.geoNotifications.size() > 0) {
            getClient().connect();
            inProgress = true;
        }
    }

    /**
     * Get the current GoogleApiClient, creating it on first use.
     *
     * @return GoogleApiClient
     */
    final GoogleApiClient getClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        return googleApiClient;
    }

    /**
     * Once the connection is available, send a request to add the Geofences.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Get the PendingIntent for the geofence monitoring request.
        // Send a request to add the current geofences.
        context.getString(R.string.connected);

        // The stored intent is reused on later connections, so every add targets the same
        // PendingIntent.
        pendingIntent = getPendingIntent();

        //Check for maximum number of geofences.
        //If there are too many, prioritizing the geofences based on distance.
        if (geoNotifications.size() > 50) {
            // This can return null when no fix is known. In that case the list keeps its original
            // order and is cut without sorting.
            Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (currentLocation != null) {
                // Sorts the shared list in place, so the caller's ArrayList is reordered as well.
                Collections.sort(geoNotifications, new DistanceComparator(currentLocation));
            }
            //limit the list to the nearest geofences
            int lastIndex = geoNotifications.size() >= 50 ?
                    49 :
                    geoNotifications.size() - 1;
            // The size is above 50 here, so lastIndex is always 49 and subList keeps items 0 to
            // 49. For 80 items, 50 are kept. The result is a view over the caller's list.
            geoNotifications = geoNotifications.subList(0, lastIndex + 1);
        }

        List<Geofence> geofences = new ArrayList<>();
        for (GeoNotification notification : geoNotifications) {
            // Each notification becomes one Geofence, in list order.
            geofences.add(notification.toGeofence());
        }

        //Create the request for add geofences.
        // Send a request to add the current geofences.
        if (geoNotifications != null && !geoNotifications.isEmpty()) {
            LocationServices.GeofencingApi.addGeofences(
                    googleApiClient, geofences, pendingIntent
            ).setResultCallback(new ResultCallback() {
                @Override
                public final void onResult(Result result) {
                    Status status = (Status) result;

                    String statusMessage;
                    int statusCode = status.getStatusCode();
                    List<GeoNotification> geofenceRequestIds = GeofenceAdder.this.geoNotifications;
                    Intent broadcastIntent = new Intent();
                    // On GEOFENCE_TOO_MANY_GEOFENCES neither branch runs. The intent is then
                    // broadcast with no action.
                    if (statusCode == LocationStatusCodes.SUCCESS) {
                        statusMessage = context.getString(
                                R.string.add_geofences_result_success,
                                geofenceRequestIds);
                        broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_ADDED")
                                .addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES")
                                .putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS", statusMessage);
                    } else if (LocationStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES != statusCode) {
                        statusMessage = context.getString(
                                R.string.add_geofences_result_failure,
                                statusCode,
                                geofenceRequestIds);
                        broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_ERROR")
                                .addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES")
                                .putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS", statusMessage);
                    }

                    // Broadcast status
                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

                    // Turn off the in progress flag
                    inProgress = false;

                    // Disconnect the GoogleApiClient
                    getClient().disconnect();
                }
            });
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        inProgress = false;

        // Status text is loaded but not shown
        context.getString(R.string.disconnected);

        // The next getClient() call builds a new client.
        this.googleApiClient = null;
    }

    /**
     * Returns the stored PendingIntent, or a new one that starts
     * ReceiveTransitionsIntentService.
     */
    final PendingIntent getPendingIntent() {
        if (pendingIntent != null) {
            return pendingIntent;
        } else {
            // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent for every
            // call, so the remover can cancel the one used here.
            Intent intent = new Intent(context, ReceiveTransitionsIntentService.class);
            return PendingIntent.getService(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        inProgress = false;

        // Broadcast the failure if it cannot be resolved
        if (!connectionResult.hasResolution()) {
            Intent errorBroadcastIntent = new Intent("com.example.android.geofence.ACTION_CONNECTION_ERROR");
            errorBroadcastIntent.addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES")
                    .putExtra("com.example.android.geofence.EXTRA_CONNECTION_ERROR_CODE", connectionResult.getErrorCode());
            LocalBroadcastManager.getInstance(context).sendBroadcast(errorBroadcastIntent);
        }
    }

    /**
     * This class is used to prioritize the near objects.
     * See onConnected().
     */
    final class DistanceComparator implements Comparator {

        private Location location;

        public DistanceComparator(Location location) {
            super();
            this.location = location;
        }

        @Override
        public final int compare(Object first, Object second) {
            GeoNotification gn1 = (GeoNotification) first;
            GeoNotification gn2 = (GeoNotification) second;
            if (gn1 != null && gn2 != null) {
                Geofence g1 = gn1.toGeofence();
                Geofence g2 = gn2.toGeofence();
                //Create the temp locations
                Location firstLocation = new Location(g1.getRequestId());
                firstLocation.setLatitude(gn1.mLat);
                firstLocation.setLongitude(gn1.mLon);

                Location secondLocation = new Location(g2.getRequestId());
                secondLocation.setLatitude(gn2.mLat);
                secondLocation.setLongitude(gn2.mLon);

                //order by distance from the current location
                return Float.compare(location.distanceTo(firstLocation), location.distanceTo(secondLocation));
            } else {
                // A null on either side counts as equal, so nulls stay where they are.
                return 0;
            }
        }
    }
}
