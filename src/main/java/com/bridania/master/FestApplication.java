/*
 * Runs once per process, before any activity: it hands the application context to the helpers,
 * readies preferences, gives ModelCore a MasterModelLoader, starts analytics and sets up
 * CitizenManager with three values from string resources.
 */
package com.bridania.master;

import android.app.Application;

import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.model.MasterModelLoader;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;

/**
 * Sets up the app-wide singletons before any screen starts.
 */
public class FestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Goes first, since DatabaseFactory and CameraUtils read the application context through
        // ContextHelper.
        ContextHelper.init(this);
        PreferencesFactory.init(this);
        ModelCore.initialize(new MasterModelLoader());
        AnalyticsManagerVersion4.initAnalytics(this);
        CitizenManager.initialize(getString(R.string.citizen_app_id), getString(R.string.citizen_secret),
                getString(R.string.citizen_app_token), () -> { });
    }
}
