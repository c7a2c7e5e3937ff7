/*
 * Checks where OnboardingActivity sends the user. With TrackScheduleEnabled on and no category
 * chosen, it opens CategoryListActivity, and after a choice it goes home. Without that setting, it
 * opens HomeActivity as the only activity of a cleared task. onboard builds a fresh onboarding
 * activity on each call, checks that it finishes itself and returns the intent it started.
 */
package com.bridania.master.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bridania.master.AppTestSupport;
import com.bridania.master.categories.CategoryListActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.home.HomeActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.importPackage();
    }

    private static Intent next(Activity activity) {
        // The Robolectric shadow records the activities started and hands back the next one not
        // yet taken.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent onboard() {
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        assertTrue(onboarding.isFinishing());
        return next(onboarding);
    }

    @Test
    public void withTracksAndNoneChosenItAsksForOneStoresOnlyTheChoiceAndItsParentThenGoesHome() throws Exception {
        // The setting is stored as the string "true".
        PreferencesFactory.getActiveAppPreferences().putSetting("TrackScheduleEnabled", "true");
        assertEquals(CategoryListActivity.class.getName(), onboard().getComponent().getClassName());

        CategoryListActivity choice = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
        // Choosing Indie stores Indie (3) together with its parent Music (1); the two are compared
        // as a set because their order is not part of the check.
        AppTestSupport.chooseCategory(choice, "Indie");
        assertEquals(new HashSet<>(Arrays.asList(3L, 1L)), new HashSet<>(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())));
        // The category list returns to onboarding, which now goes home because a category is
        // selected.
        assertEquals(OnboardingActivity.class.getName(), next(choice).getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), onboard().getComponent().getClassName());

        AppTestSupport.chooseCategory(choice, "Comedy");
        // A second choice on the same screen replaces the earlier one, so only Comedy's id 2
        // remains.
        assertEquals(Collections.singletonList(2L), ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));
    }

    @Test
    public void withoutTracksItGoesStraightHomeAsTheOnlyScreen() {
        Intent home = onboard();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK is set, so home replaces every activity below it in the task.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
