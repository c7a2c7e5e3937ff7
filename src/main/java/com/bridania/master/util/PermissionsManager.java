package com.bridania.master.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.bridania.master.R;

/**
 * Checks of the runtime permissions the app asks for.
 */
public class PermissionsManager {

    private static boolean isGranted(Context context, String permission) {
        // ContextCompat also answers on releases before runtime permissions, where install-time
        // permissions count as granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationPermissionGranted(Context context) {
        // Fine location only: a grant of coarse location alone gives false.
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean isCameraPermissionsGranted(Context context) {
        return isGranted(context, Manifest.permission.CAMERA);
    }

    public static boolean isWriteExternalStoragePermissionGranted(Context context) {
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * For a location permission the user refused for good: explains it and offers the app's
     * settings, where it can still be granted.
     */
    public static AlertDialog showLocationDialog(final Activity activity) {
        // The dialog comes back unshown; the caller shows it. The package URI opens this app's own
        // details page in settings.
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.location_permission_settings)
                .setPositiveButton(R.string.settings, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
