/*
 * Hosts the age gate screen: it sets the layout and title, puts an AgeGateLandingFragment in the
 * container, and reports a screen view on each resume.
 */
package com.bridania.master.permissions;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;

public class AgeGateLandingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age_gate);
        setTitle(R.string.age_gate_header_text);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace runs on every onCreate, so after a recreation a new fragment takes the place of
        // any restored one.
        fragmentTransaction.replace(R.id.container, new AgeGateLandingFragment());
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManagerVersion4.trackScreenView(getApplicationContext(), this.getClass());
    }

}
