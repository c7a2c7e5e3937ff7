/*
 * Robolectric tests of the health check screen, opened from the home menu, with a Bluetooth row, a
 * location-services row and a location-permission row. setUp resets and imports the package, turns
 * location on in the shadow location manager, and opens home on the Tracks tab. The tests tap the
 * rows' buttons, answer the permission request by hand through answerPermission, and press OK to
 * close the screen, checking whether the don't-show-again flag lands in GlobalPreferences.
 * SlowBluetooth replaces the adapter's enable() for one test, so there the radio only counts as on
 * once a state broadcast arrives.
 */
package com.bridania.master.healthcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppTestSupport;
import com.bridania.master.R;
import com.bridania.master.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HealthCheckTest {
    private Application app;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.reset();
        AppTestSupport.importPackage();
        // Location services must be on before home opens, so the location row reads on from the
        // start.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        home = AppTestSupport.openHomeTab("Tracks");
    }

    /**
     * Picks Health check in the home menu and returns the first HealthCheckFragment among home's
     * fragments; if there is none, it fails with an AssertionError.
     */
    private HealthCheckFragment openHealthCheck() {
        AppTestSupport.chooseHomeMenu(home, "Health check");
        for (Object fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HealthCheckFragment) {
                return (HealthCheckFragment) fragment;
            }
        }
        throw new AssertionError("no health check shown");
    }

    /**
     * Row texts in a fixed order: Bluetooth, location services, location permission.
     */
    private static List<String> rows(HealthCheckFragment check) {
        View view = check.requireView();
        return Arrays.asList(((TextView) view.findViewById(R.id.bluetooth_text)).getText().toString(),
                ((TextView) view.findViewById(R.id.location_text)).getText().toString(),
                ((TextView) view.findViewById(R.id.location_permission_text)).getText().toString());
    }

    /** Taps the permission row and answers the request as the system would. */
    private void answerPermission(HealthCheckFragment check, int result) {
        check.requireView().findViewById(R.id.grant_location_permission_btn).performClick();
        // Robolectric records the request without answering it; the test checks that it named fine
        // location alone.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
        // Granting in the shadow application keeps later permission checks in line with the
        // answer; a denial leaves the permission ungranted.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Feeds the answer back with the request's own code, as the system would once the user had
        // chosen.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
    }

    @Test
    public void rowsShowTheirStateGrantingMarksThePermissionDoneAndOkWithDontShowAgainStoresItAndCloses() {
        HealthCheckFragment check = openHealthCheck();
        assertEquals(Arrays.asList("Turn on Bluetooth", "Location services are on", "Allow location access"), rows(check));

        // With the stock shadow adapter the tap turns Bluetooth on at once, so the row reads on
        // without any broadcast.
        check.requireView().findViewById(R.id.enable_bluetooth_btn).performClick();
        answerPermission(check, PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("Bluetooth is on", "Location services are on", "Location access allowed"), rows(check));
        // Once granted, the permission button stops taking clicks.
        assertFalse(check.requireView().findViewById(R.id.grant_location_permission_btn).isClickable());

        // Ticking don't-show-again before OK stores the flag as false; idling the main looper lets
        // the fragment's removal finish.
        check.requireView().findViewById(R.id.onsite_alert_checkbox).performClick();
        check.requireView().findViewById(R.id.onsite_alert_ok_btn).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertFalse(check.isAdded());
        SharedPreferences global = app.getSharedPreferences("GlobalPreferences", Context.MODE_PRIVATE);
        assertFalse(global.getBoolean("GP_SHOULD_SHOW_ONSITE_ALERT", true));
    }

    /** A radio that is still turning on when enable() returns. */
    @Implements(BluetoothAdapter.class)
    public static class SlowBluetooth extends ShadowBluetoothAdapter {
        /**
         * Leaves the adapter in the turning-on state and reports success, so enabling never
         * completes by itself.
         */
        @Implementation
        @Override
        protected boolean enable() {
            setState(BluetoothAdapter.STATE_TURNING_ON);
            return true;
        }
    }

    @Test
    @Config(shadows = SlowBluetooth.class)
    public void theBluetoothRowTurnsOnWhenTheRadioHasFinishedTurningOn() {
        HealthCheckFragment check = openHealthCheck();
        // After the tap and a looper idle the row still reads Turn on Bluetooth, because the radio
        // is only turning on.
        check.requireView().findViewById(R.id.enable_bluetooth_btn).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertEquals("Turn on Bluetooth", rows(check).get(0));

        // Sets the shadow state to on and sends the state-change broadcast, as the system would
        // once the radio is ready; the row follows the broadcast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(home.getMainLooper()).idle();
        assertEquals("Bluetooth is on", rows(check).get(0));
    }

    @Test
    public void aRefusedPermissionToastsOrOffersTheSettingsOnceRefusedForGoodAndOkAloneStoresNothing() {
        HealthCheckFragment check = openHealthCheck();
        // While a rationale should still be shown, a denial only shows a toast and opens no
        // dialog.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        answerPermission(check, PackageManager.PERMISSION_DENIED);
        assertEquals("Location access was not allowed", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With no rationale to show after a denial, the refusal counts as for good: the screen
        // offers the settings dialog and the row keeps asking for access.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        answerPermission(check, PackageManager.PERMISSION_DENIED);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());
        assertEquals("Allow location access", ((TextView) check.requireView().findViewById(R.id.location_permission_text)).getText().toString());

        // OK without the checkbox closes the screen and writes no key at all.
        check.requireView().findViewById(R.id.onsite_alert_ok_btn).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertFalse(check.isAdded());
        assertFalse(app.getSharedPreferences("GlobalPreferences", Context.MODE_PRIVATE).contains("GP_SHOULD_SHOW_ONSITE_ALERT"));
    }
}
