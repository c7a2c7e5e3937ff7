package com.bridania.master.proximity.manager.geofence;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridania.master.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationStatusCodes;

import java.util.List;

/**
 * Removes location geofences, either by PendingIntent or by a list of geofence request IDs,
 * and broadcasts the result.
 */
class GeofenceRemover
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "GeofenceRemover";

    /** Stores the context of the caller. Needed for creating the GoogleApiClient. */
    Context context;

    /** Stores the PendingIntent used to send geofence transitions back to the app. */
    PendingIntent pendingIntent;

    /** Stores the list of geofence request IDs to remove. */
    List<String> geofenceIds;

    /** Stores how the geofences are to be removed: by intent or by list of IDs. */
    GeofenceUtils.REMOVE_TYPE removeType;

    private GoogleApiClient googleApiClient;

    /** A flag that indicates whether a Location Services request is already underway. */
    boolean inProgress;

    /**
     * Construct a GeofenceRemover ready to remove geofences.
     *
     * @param context The Context calling the GeofenceRemover.
     */
    public GeofenceRemover(Context context) {

        this.context = context;

        geofenceIds = null;
        googleApiClient = null;
        inProgress = false;
    }

    /**
     * Get the current GoogleApiClient, creating it on first use.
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
     * Clear the in-progress flag, disconnect the client and, when removing by intent,
     * cancel the PendingIntent.
     */
    final void finish() {
        // The flag is cleared before disconnecting so a caller can start a new removal even if
        // disconnect triggers further callbacks.
        inProgress = false;
        // getClient() builds a fresh client if the old one was dropped (and disconnected) in
        // onConnectionSuspended; disconnecting that new, unconnected client has no effect.
        getClient().disconnect();
        if (removeType == GeofenceUtils.REMOVE_TYPE.INTENT) {
            // Only reached for INTENT removals, so pendingIntent must be set before that mode is
            // used. Cancelling it stops any later geofence transition from reaching the app
            // through this intent.
            pendingIntent.cancel();
        }
    }

    /**
     * Called by Location Services once the location client is connected.
     * Continue by removing the geofences in the background.
     */
    @Override
    public void onConnected(Bundle dataBundle) {
        // Status text is loaded but not shown
        context.getString(R.string.connected);
        // removeType must be set before connecting. A null value throws a NullPointerException
        // here, since switching on an enum calls ordinal(). Any other value sends no request, so
        // inProgress stays true.
        switch (removeType) {
            case INTENT:
                LocationServices.GeofencingApi.removeGeofences(googleApiClient,
                        pendingIntent).setResultCallback(new ResultCallback() {
                    @Override
                    public final void onResult(Result result) {
                        // The geofencing API returns a Status, so the cast holds for this
                        // callback.
                        Status status = (Status) result;

                        String statusMessage;
                        int statusCode = status.getStatusCode();
                        Intent broadcastIntent = new Intent();
                        // Success broadcasts ACTION_GEOFENCES_DELETED and any other code
                        // broadcasts ACTION_GEOFENCES_ERROR. Receivers tell the outcome apart by
                        // action, not by extras.
                        if (statusCode == LocationStatusCodes.SUCCESS) {
                            statusMessage = context.getString(R.string.remove_geofences_intent_success);
                            broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_DELETED");
                            broadcastIntent.putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS",
                                    context.getString(R.string.remove_geofences_intent_success));

                        } else {
                            // The failure text is formatted with the numeric status code, so the
                            // string resource must accept one argument.
                            statusMessage = context.getString(
                                    R.string.remove_geofences_intent_failure,
                                    statusCode);
                            // The INTENT branch adds no category, unlike the LIST branch. A
                            // receiver filtering on CATEGORY_LOCATION_SERVICES will not match
                            // these broadcasts.
                            broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_ERROR");
                            broadcastIntent.putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS",
                                    context.getString(
                                            R.string.remove_geofences_intent_failure,
                                            statusCode));
                        }

                        // Broadcast status
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

                        // Runs for both success and failure, so the client is always disconnected
                        // after a result arrives.
                        finish();
                    }
                });
                break;

            case LIST:
                LocationServices.GeofencingApi.removeGeofences(googleApiClient,
                        geofenceIds).setResultCallback(new ResultCallback() {
                    @Override
                    public final void onResult(Result result) {
                        Status status = (Status) result;

                        String statusMessage;
                        int statusCode = status.getStatusCode();
                        // Reads the field when the result arrives, not when the request was sent.
                        // If the list is replaced in between, the message names the new list.
                        List<String> geofenceRequestIds = GeofenceRemover.this.geofenceIds;
                        Intent broadcastIntent = new Intent();
                        if (statusCode == LocationStatusCodes.SUCCESS) {
                            // The list is passed as a format argument, so its toString() ends up
                            // in the broadcast text.
                            statusMessage = context.getString(
                                    R.string.remove_geofences_id_success,
                                    geofenceRequestIds);
                            broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_DELETED")
                                    .addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES")
                                    .putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS",
                                            statusMessage);

                        } else {
                            // The failure text takes the status code and then the ID list, in that
                            // order.
                            statusMessage = context.getString(
                                    R.string.remove_geofences_id_failure,
                                    statusCode,
                                    geofenceRequestIds);
                            broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_ERROR")
                                    .addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES")
                                    .putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS",
                                            statusMessage);
                        }

                        // Broadcast status
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

                        // Runs on both outcomes; the INTENT cancel in finish() is skipped because
                        // removeType is LIST here.
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Clearing the flag lets a new request start after the connection drops mid-request.
        inProgress = false;

        // Status text is loaded but not shown
        context.getString(R.string.disconnected);

        // The old client is disconnected, so it does not reconnect to a remover that dropped it,
        // and the next getClient() builds a new one.
        this.googleApiClient.disconnect();
        this.googleApiClient = null;
    }

    /**
     * Called by Location Services if the attempt to connect to
     * Location Services fails.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The flag is cleared before any resolution, so a retry after the user fixes the problem
        // must call connect again.
        inProgress = false;

        // Try to resolve the failure; otherwise broadcast it
        if (connectionResult.hasResolution()) {

            // If the connection has a resolution, try to fix it.
            try {
                // The cast needs the context to be an Activity. A service or application context
                // throws ClassCastException here. The result comes back to that Activity under
                // request code 9000.
                connectionResult.startResolutionForResult(
                        (Activity) context,
                        9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // Only unresolvable failures are broadcast; a failed resolution attempt is only
            // printed.
            Intent errorBroadcastIntent = new Intent("com.example.android.geofence.ACTION_CONNECTION_ERROR");
            errorBroadcastIntent.addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES")
                    .putExtra("com.example.android.geofence.EXTRA_CONNECTION_ERROR_CODE", connectionResult.getErrorCode());
            LocalBroadcastManager.getInstance(context).sendBroadcast(errorBroadcastIntent);
        }
    }
}
