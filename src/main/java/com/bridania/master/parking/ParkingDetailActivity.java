/*
 * Shows one parking's details. It asks ModelCore for the parking model whose id the intent
 * carries, then fills the title and four text views from it.
 */
package com.bridania.master.parking;

import android.os.Bundle;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.Parking;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.profile.ProfileActivity;

/**
 * One parking's profile: name, status, where it is and its description. The parking is the
 * intent's "parking_id"; without one it closes.
 */
public class ParkingDetailActivity extends ProfileActivity {

    public static final String EXTRA_PARKING_ID = "parking_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below find these views.
        setContentView(R.layout.parking_detail_activity);

        Parking parking;
        try {
            // An intent without the extra asks for id -1; any exception from the request logs its
            // stack trace and ends the activity.
            parking = (Parking) ModelCore.getCore().requestModel(Model.ModelType.PARKING, getIntent().getLongExtra(EXTRA_PARKING_ID, -1));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            // Returning here keeps the lines below from running with no parking assigned.
            return;
        }
        setTitle(parking.getName());
        ((TextView) findViewById(R.id.parking_detail_name)).setText(parking.getName());
        ((TextView) findViewById(R.id.parking_detail_status)).setText(parking.getStatus());
        ((TextView) findViewById(R.id.parking_detail_location)).setText(parking.getLocation());
        ((TextView) findViewById(R.id.parking_detail_about)).setText(parking.getAbout());
    }
}
