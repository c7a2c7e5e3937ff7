package com.bridania.master.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.bridania.master.dispatch.DispatchSettings;
import com.google.gson.stream.JsonReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
public class SettingsImportTest {

    @Before
    public void resetFactory() throws Exception {
        // The factory's caches are statics and would keep preferences bound to an earlier test's
        // application.
        for (Field field : PreferencesFactory.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            if (field.getType() == SparseArray.class) {
                ((SparseArray<?>) field.get(null)).clear();
            } else {
                field.set(null, null);
            }
        }
        PreferencesFactory.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsAreStoredInTheActiveAppAndTheReaderEndsAfterThem() throws Exception {
        JsonReader reader = new JsonReader(new StringReader("{\"Settings\": {\"TrackScheduleEnabled\": true,"
                + " \"TimeBetweenSponsors\": 7, \"LiveChatUrl\": \"http://127.0.0.1/chat\", \"Nested\": {\"A\": 1}},"
                + " \"After\": 1}"));
        reader.beginObject();
        assertEquals("Settings", reader.nextName());

        DispatchSettings.LOADER.parseModel(reader, null, false);

        assertEquals("After", reader.nextName());
        AppPreferences prefs = PreferencesFactory.getActiveAppPreferences();
        assertEquals(1, prefs.getAppId());
        assertTrue(prefs.getTrackScheduleEnabled());
        assertEquals(7, prefs.getTimeBetweenSponsors());
        assertEquals("http://127.0.0.1/chat", prefs.getLiveChatUrl());
        assertFalse(prefs.isLineupSponsorsEnabled());
        assertNull(prefs.getUniversalSearchApiUrl());
    }

    @Test
    public void eachScheduledEventIdIsInTheListOfItsLastChange() {
        AppPreferences prefs = PreferencesFactory.getActiveAppPreferences();
        SharedPreferences stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("AppPreferences_1", Context.MODE_PRIVATE);

        prefs.updateScheduleAdded("1");
        prefs.updateScheduleAdded("2");
        prefs.updateScheduleAdded("1");
        prefs.updateScheduleRemoved("1");
        assertEquals("2", stored.getString("AP_SCHEDULE_ADDED", ""));
        assertEquals("1", stored.getString("AP_SCHEDULE_REMOVED", ""));

        prefs.updateScheduleAdded("1");
        assertEquals("2,1", stored.getString("AP_SCHEDULE_ADDED", ""));
        assertEquals("", stored.getString("AP_SCHEDULE_REMOVED", ""));
    }
}
