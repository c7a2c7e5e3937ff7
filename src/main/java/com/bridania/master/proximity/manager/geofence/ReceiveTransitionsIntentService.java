package com.bridania.master.proximity.manager.geofence;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Receives the geofence transitions Location Services sends through GeofenceAdder's PendingIntent
 * and hands them on inside the app as a local broadcast, in the adder's namespace.
 */
public class ReceiveTransitionsIntentService extends IntentService {

    public ReceiveTransitionsIntentService() {
        super("ReceiveTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A restarted IntentService can be handed a null intent; there is nothing to pass on then.
        if (intent == null) {
            return;
        }
        // Action and category must match the local receiver's filter, or the broadcast reaches no
        // one; putExtras carries the geofencing extras over.
        Intent transition = new Intent("com.example.android.geofence.ACTION_GEOFENCE_TRANSITION")
                .addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES")
                .putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(transition);
    }
}
