/*
 * Tests CitizenManager's push-token posting and its handling of users and permissions, built on
 * the Citizen singleton. Each test resets the app and first logs the singleton out, so no user
 * carries over between tests. Results are read from the AppPreferences_1 shared preferences and
 * from CitizenManager's getters.
 */
package com.bridania.master.citizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridania.citizen.Citizen;
import com.bridania.master.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CitizenManagerTest {
    private SharedPreferences appPreferences;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        Citizen.getInstance().logout();
        appPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("AppPreferences_1", Context.MODE_PRIVATE);
    }

    @Test
    public void pushTokenIsPostedOnlyForASignedInUserAndItsResultRecorded() {
        // With no user signed in, posting does nothing and the posted flag stays unset.
        CitizenManager.postPushToken("push-1");
        assertNull(appPreferences.getString("AP_POSTED_PUSH_TOKEN_TO_CITIZEN", null));

        CitizenManager.createAnonymousUser(new NoOp());
        // Even with a user, an empty token is skipped.
        CitizenManager.postPushToken("");
        assertNull(appPreferences.getString("AP_POSTED_PUSH_TOKEN_TO_CITIZEN", null));
        CitizenManager.postPushToken("push-1");
        // The flag is stored as the string true, not as a boolean preference.
        assertEquals("true", appPreferences.getString("AP_POSTED_PUSH_TOKEN_TO_CITIZEN", null));
    }

    @Test
    public void permissionsComeFromTheCacheAndLogoutClearsTheUser() {
        // With no user, loginIfNeeded creates an anonymous one, which starts without the OVER_13
        // permission.
        CitizenManager.loginIfNeeded(new NoOp());
        assertNotNull(CitizenManager.getUserToken());
        assertTrue(CitizenManager.isUserAnonymous());
        assertFalse(CitizenManager.hasCitizenPermission("OVER_13"));

        // The group is joined through Citizen directly, and CitizenManager then sees it from its
        // cache. Permission names match case-sensitively.
        Citizen.getInstance().joinPermissionsGroup("OVER_13").blockingAwait();
        assertTrue(CitizenManager.hasCitizenPermission("OVER_13"));
        assertFalse(CitizenManager.hasCitizenPermission("over_13"));

        // Logout clears the token, the user id and the cached permissions together.
        CitizenManager.logout();
        assertNull(CitizenManager.getUserToken());
        assertNull(CitizenManager.getCitizenUserId());
        assertFalse(CitizenManager.hasCitizenPermission("OVER_13"));
    }

    /**
     * Listener that ignores both outcomes. The assertions right after each call don't wait for it.
     */
    private static class NoOp implements CitizenManager.OnCompleteListener {
        @Override
        public void onComplete() {
        }

        @Override
        public void onError() {
        }
    }
}
