package com.bridania.master;

import android.app.Activity;
import android.content.Context;

import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.permissions.AgeGateLandingActivity;
import com.bridania.master.preferences.PreferencesFactory;

/**
 * Says which screen comes next at start-up.
 */
public class LaunchManager {

    /**
     * The first screen after the festival data is loaded: the age gate until it has been
     * completed, then onboarding.
     */
    public static Class<? extends Activity> getLaunchClass(Context context) {
        // Until the age gate is completed, every start goes to the age gate landing screen,
        // whatever else is stored.
        if (!PreferencesFactory.getGlobalPreferences().isAgeGateCompleted()) {
            return AgeGateLandingActivity.class;
        }
        return getOnboardingClass(context);
    }

    /**
     * Always onboarding; the context is not read.
     */
    public static Class<? extends Activity> getOnboardingClass(Context context) {
        return OnboardingActivity.class;
    }

    /**
     * The screen of one stage (extra StageActivity.EXTRA_STAGE_ID).
     */
    public static Class<? extends Activity> getStageActivity(Context context) {
        // Always StageActivity; the context is not read.
        return StageActivity.class;
    }
}
