/*
 * Checks that scheduled event ids added and removed through AppPreferences are stored as
 * comma-joined lists, with each id kept only in the list of its latest change.
 */
package com.bridania.master.preferences;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridania.master.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void eachScheduledEventIdIsInTheListOfItsLastChange() {
        AppTestSupport.reset();
        AppPreferences prefs = PreferencesFactory.getActiveAppPreferences();
        // The stored file is read directly, so the test sees the written strings themselves.
        SharedPreferences stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("AppPreferences_1", Context.MODE_PRIVATE);

        prefs.updateScheduleAdded("1");
        prefs.updateScheduleAdded("2");
        prefs.updateScheduleAdded("1");
        prefs.updateScheduleRemoved("1");
        // Adding 1 twice keeps it once, and removing it takes it out of the added list, leaving
        // only 2.
        assertEquals("2", stored.getString("AP_SCHEDULE_ADDED", ""));
        assertEquals("1", stored.getString("AP_SCHEDULE_REMOVED", ""));

        prefs.updateScheduleAdded("1");
        // Adding 1 again appends it after 2 and clears it from the removed list.
        assertEquals("2,1", stored.getString("AP_SCHEDULE_ADDED", ""));
        assertEquals("", stored.getString("AP_SCHEDULE_REMOVED", ""));
    }
}
