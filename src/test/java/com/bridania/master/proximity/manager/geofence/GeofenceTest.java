/*
 * Runs GeofenceAdder and GeofenceRemover against Robolectric's location services and checks the
 * status each one broadcasts and the request ids left registered. setUp records every local
 * broadcast that matches the three geofence actions, and assertBroadcast checks only the newest
 * one. One test walks through an add, a failed add, removal by id list and removal by pending
 * intent, in that order and with shared registered geofences. The other checks that only the fifty
 * places nearest the device are registered out of sixty.
 */
package com.bridania.master.proximity.manager.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridania.master.AppTestSupport;
import com.google.android.gms.location.LocationServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
    /**
     * The three actions are built from this prefix by appending ADDED, ERROR or DELETED.
     */
    private static final String ACTION = "com.example.android.geofence.ACTION_GEOFENCES_";
    private static final String STATUS = "com.example.android.geofence.EXTRA_GEOFENCE_STATUS";

    private Application app;
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        app = AppTestSupport.reset();
        IntentFilter filter = new IntentFilter(ACTION + "ADDED");
        filter.addAction(ACTION + "ERROR");
        filter.addAction(ACTION + "DELETED");
        filter.addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @Test
    public void addsGeofencesReportsFailureAndRemovesByIntentOrIds() {
        GeofenceAdder adder = new GeofenceAdder(app);
        // The ids are registered in list order, as the check below expects.
        adder.setNotifications(notifications("gate", "stage", "bar"));
        assertBroadcast(ACTION + "ADDED", "Added geofences: [gate, stage, bar]");
        assertEquals(List.of("gate", "stage", "bar"), registeredIds());

        // With location turned off, the next add fails and reports an error code and the ids it
        // tried.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        new GeofenceAdder(app).setNotifications(notifications("camp"));
        assertBroadcast(ACTION + "ERROR", "Adding geofences failed with code 1000: [camp]");
        // Location is turned back on before the removal steps.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);

        GeofenceRemover byIds = new GeofenceRemover(app);
        // The remover reads its type and targets from these fields, so they are set before connect
        // starts the removal.
        byIds.removeType = GeofenceUtils.REMOVE_TYPE.LIST;
        byIds.geofenceIds = List.of("stage");
        byIds.getClient().connect();
        assertBroadcast(ACTION + "DELETED", "Removed geofences: [stage]");
        // Only stage is removed; gate and bar keep their order.
        assertEquals(List.of("gate", "bar"), registeredIds());

        GeofenceRemover byIntent = new GeofenceRemover(app);
        byIntent.removeType = GeofenceUtils.REMOVE_TYPE.INTENT;
        // Removing by the first adder's pending intent clears gate and bar, and the intent is
        // cancelled afterwards.
        byIntent.pendingIntent = adder.getPendingIntent();
        byIntent.getClient().connect();
        assertBroadcast(ACTION + "DELETED", "Removed the geofences of the app's intent");
        assertEquals(List.of(), registeredIds());
        assertTrue(shadowOf(byIntent.pendingIntent).isCanceled());
    }

    @Test
    public void overTheCapTheFiftyNearestAreRegistered() {
        // The permission and a simulated fix at 52, 4 give the adder a position to measure
        // distances from.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.0);
        here.setLongitude(4.0);
        here.setTime(1000L);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);

        // Sixty places going north about 0.56 m apart, farthest first.
        ArrayList<GeoNotification> places = new ArrayList<>();
        List<String> nearest = new ArrayList<>();
        for (int i = 59; i >= 0; i--) {
            // Place i lies i steps north, so p0 is nearest and p59 farthest; adding them farthest
            // first means the expected order can only come from sorting by distance.
            places.add(new GeoNotification("p" + i, 52.0 + i * 0.000005, 4.0, 50f));
        }
        for (int i = 0; i < 50; i++) {
            nearest.add("p" + i);
        }
        new GeofenceAdder(app).setNotifications(places);
        shadowOf(Looper.getMainLooper()).idle();

        // Only p0 to p49 remain, nearest first; the ten farthest are dropped.
        assertEquals(nearest, registeredIds());
    }

    private static ArrayList<GeoNotification> notifications(String... ids) {
        ArrayList<GeoNotification> list = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            // The places are 0.01 degrees of latitude apart, so each id has its own spot.
            list.add(new GeoNotification(ids[i], 52.0 + i * 0.01, 4.0, 100f));
        }
        return list;
    }

    private static List<String> registeredIds() {
        return LocationServices.GeofencingApi.getRequestIds();
    }

    private void assertBroadcast(String action, String status) {
        // Idling the main looper first delivers any broadcasts still queued there.
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals(action, last.getAction());
        assertEquals(status, last.getStringExtra(STATUS));
    }
}
