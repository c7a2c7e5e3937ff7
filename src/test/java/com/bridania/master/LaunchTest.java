/*
 * Robolectric tests of where the launcher sends the user. Each test resets app state through
 * AppTestSupport and starts a local backend, which is stopped afterwards. The launch helper builds
 * LaunchActivity, waits until it is finishing and reads which activity it started. The test
 * expects the age gate first, with the package imported, and onboarding once the age-gate flag is
 * set.
 */
package com.bridania.master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.permissions.AgeGateLandingActivity;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private LocalBackend backend;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        backend = AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns the class name of the activity the launcher started. The started intent is read only
     * after the launcher reports isFinishing, so a recorded start is expected to be there.
     */
    private static String launch() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AppTestSupport.waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherImportsThePackageThenShowsTheAgeGateUntilItIsCompleted() throws Exception {
        assertEquals(AgeGateLandingActivity.class.getName(), launch());
        // Three categories with parents in the app database show that the first launch imported
        // the package from the backend.
        assertEquals(3, ModelQueries.getAllCategoriesWithParents(DatabaseFactory.getAppDatabase()).size());

        // Setting the flag directly changes the launcher's route on the next launch, with no
        // age-gate screen involved.
        PreferencesFactory.getGlobalPreferences().setAgeGateCompleted(true);
        assertEquals(OnboardingActivity.class.getName(), launch());
    }
}
