package com.bridania.master.onboarding;

import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.categories.CategoryListActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.home.HomeActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;

/**
 * Onboarding: asks for a schedule track when the festival has tracks and none is chosen yet, else
 * opens the home screen as the only screen left. Choosing a track comes back here.
 */
public class OnboardingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Track choice comes first only when tracks are on and the user database has no selected
        // category yet.
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()
                && ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()).isEmpty()) {
            startActivity(new Intent(this, CategoryListActivity.class));
        } else {
            // Clearing the task makes home the root, so Back cannot reach onboarding.
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        // Finished in both cases, so this screen never stays in the back stack.
        finish();
    }
}
