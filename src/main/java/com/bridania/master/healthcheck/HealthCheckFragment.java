/*
 * Shows a checklist dialog for Bluetooth, the device location setting and the fine location
 * permission. Once a row's condition holds, the row turns grey, shows a checkmark and stops taking
 * clicks. The arguments pick which rows appear. updateStatus is the shared refresh: it re-reads
 * the device state and marks the rows that are satisfied. It runs when the view is built, on every
 * resume, on each Bluetooth state broadcast and after a granted permission. Rows are only ever
 * marked done and never reverted, and the OK button can store a preference to stop the on-site
 * alert before it closes the dialog.
 */
package com.bridania.master.healthcheck;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bridania.master.R;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestTextView;

public class HealthCheckFragment extends BaseDialogFragment {

    public static String TAG = "HealthCheckFragment";
    /**
     * Argument keys for the Bluetooth and location rows. A missing key reads as true, so a row is
     * hidden only when its key is explicitly false.
     */
    public static String CHECK_BLUETOOTH = "check_bluetooth";
    public static String CHECK_LOCATION = "check_location";

    private RelativeLayout bluetoothButton;
    private RelativeLayout locationButton;
    private RelativeLayout locationPermissionButton;
    private ImageView bluetoothIcon;
    private ImageView locationIcon;
    private ImageView locationPermissionIcon;
    private FestTextView bluetoothText;
    private FestTextView locationText;
    private FestTextView locationPermissionText;
    /**
     * Copied from the arguments in onViewCreated and read by updateStatus, so a disabled check is
     * never marked even though its row still exists in the layout.
     */
    boolean bluetoothCheck;
    boolean locationCheck;
    private CheckBox onsiteAlertCheckbox;

    /**
     * The radio takes longer to turn on than the checks after the tap wait, so each change of its
     * state brings the rows up to date.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateStatus();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.health_check_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments must not be null here, so the fragment has to be created with a Bundle,
        // even an empty one.
        bluetoothCheck = getArguments().getBoolean(CHECK_BLUETOOTH, true);
        locationCheck = getArguments().getBoolean(CHECK_LOCATION, true);

        bluetoothButton = view.findViewById(R.id.enable_bluetooth_btn);
        locationButton = view.findViewById(R.id.enable_location_btn);
        locationPermissionButton = view.findViewById(R.id.grant_location_permission_btn);
        onsiteAlertCheckbox = view.findViewById(R.id.onsite_alert_checkbox);
        bluetoothText = view.findViewById(R.id.bluetooth_text);
        locationText = view.findViewById(R.id.location_text);
        locationPermissionText = view.findViewById(R.id.location_permission_text);

        bluetoothIcon = view.findViewById(R.id.bluetooth_icon);
        locationIcon = view.findViewById(R.id.location_icon);
        locationPermissionIcon = view.findViewById(R.id.location_permission_icon);

        // Hidden rows stay in the layout as GONE views, and updateStatus skips them through the
        // flags rather than through their visibility.
        if (!bluetoothCheck) {
            bluetoothButton.setVisibility(View.GONE);
        }

        if (!locationCheck) {
            locationButton.setVisibility(View.GONE);
            locationPermissionButton.setVisibility(View.GONE);
        }

        // Runs once at creation so that rows already satisfied when the dialog opens start out
        // disabled.
        updateStatus();

        registerForClickListener(new int[]{R.id.enable_bluetooth_btn});
        registerForClickListener(new int[]{R.id.enable_location_btn});
        registerForClickListener(new int[]{R.id.grant_location_permission_btn});
        registerForClickListener(new int[]{R.id.onsite_alert_ok_btn});
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        if (viewId == R.id.enable_bluetooth_btn){
            // enable() only starts switching the radio on and returns before it is on. The check
            // below runs once right away and once more after 100 ms. If both are too early, the
            // state receiver marks the row when the radio finishes.
            BluetoothAdapter.getDefaultAdapter().enable();
            Handler myHandler = new Handler();
            Runnable getBluetooth = new Runnable() {
                @Override
                public void run() {
                    if (Utils.hasBluetoothOn()) {
                        markBluetoothEnabled();
                    }
                }
            };

            myHandler.postDelayed(getBluetooth, 100);
            getBluetooth.run();
        } else if (viewId == R.id.enable_location_btn) {
            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(myIntent);
        } else if (viewId == R.id.grant_location_permission_btn) {
            requestLocationPermission();
        }else if (viewId == R.id.onsite_alert_ok_btn) {
            onClickOkay();
        }
        super.onClick(view);
    }

    /**
     * Each condition is read fresh from the system on every call. A false result leaves the row as
     * it is, so a row already marked stays marked.
     */
    void updateStatus() {
        if (bluetoothCheck && Utils.hasBluetoothOn()) {
            markBluetoothEnabled();
        }
        if (locationCheck){
            if (isLocationServiceOn()) {
                markLocationEnabled();
            }
            if (isLocationPermissionGranted()) {
                markLocationPermissionGranted();
            }
        }
    }

    private void markBluetoothEnabled() {
        // The null check covers calls before onViewCreated has bound the views. The other views of
        // the row are bound in the same step, so the button stands for all of them.
        if (bluetoothButton != null){
            bluetoothButton.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.text_field, null));
            // Disabling clicks stops a second enable request once Bluetooth is already on.
            bluetoothButton.setClickable(false);
            bluetoothIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checkmark_circle_ic, null));
            bluetoothText.setTextColor(getActivity().getResources().getColor(R.color.medium_gray));
            bluetoothText.setText(getString(R.string.bluetooth_enabled));
        }
    }

    private void markLocationEnabled() {
        if (locationButton != null) {
            locationButton.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.text_field, null));
            // Once location is on, the row no longer opens the location settings screen.
            locationButton.setClickable(false);
            locationIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checkmark_circle_ic, null));
            locationText.setTextColor(getActivity().getResources().getColor(R.color.medium_gray));
            locationText.setText(getString(R.string.location_services_enabled));
        }
    }

    private void markLocationPermissionGranted() {
        if (locationPermissionButton != null) {
            locationPermissionButton.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.text_field, null));
            // Once the permission is held, the row no longer asks for it again.
            locationPermissionButton.setClickable(false);
            locationPermissionIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checkmark_circle_ic, null));
            locationPermissionText.setTextColor(getActivity().getResources().getColor(R.color.medium_gray));
            locationPermissionText.setText(getString(R.string.location_permission_granted));
        }
    }

    public boolean isLocationPermissionGranted() {
        // Checks ACCESS_FINE_LOCATION against the hosting activity, so the fragment must be
        // attached when this is called.
        return (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public void requestLocationPermission() {
        // request the ACCESS_FINE_LOCATION permission only if not already granted
        if (!PermissionsManager.isLocationPermissionGranted(getActivity().getApplicationContext())) {
            // The result arrives in onRequestPermissionsResult under request code 123, which that
            // method uses to tell this request apart from others.
            this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results for any other request code go to the superclass untouched.
        if (requestCode != 123) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty grantResults, which the platform returns when the request is interrupted,
        // counts as denied and falls through to the checks below.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            markLocationPermissionGranted();
            updateStatus();
            return;
        }

        // The rationale flag is false after the user has chosen not to be asked again, and then no
        // system prompt would appear, so the dialog from PermissionsManager is shown instead.
        // While the flag is true, a short toast is enough.
        if (!this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionsManager.showLocationDialog(getActivity()).show();
            return;
        }

        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
    }

    private boolean isLocationServiceOn() {
        try {
            // Any mode other than LOCATION_MODE_OFF counts as on. If the setting cannot be read,
            // the service is taken as off.
            int locationMode = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void onClickOkay(){
        // Ticking the box turns the on-site alert off globally before closing. Leaving it unticked
        // changes no preference.
        if (onsiteAlertCheckbox.isChecked()){
            PreferencesFactory.getGlobalPreferences().setShouldShowOnsiteAlert(false);
        }
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on resume and removed on pause, so broadcasts reach the
        // dialog only while it is in the foreground. The two calls must stay paired, because
        // unregistering a receiver that was never registered throws. The updateStatus call also
        // picks up changes made in the settings screen opened by the location row.
        getActivity().registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        updateStatus();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(bluetoothStateReceiver);
        super.onPause();
    }
}
