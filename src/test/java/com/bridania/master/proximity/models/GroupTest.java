/*
 * Reads a Group from JSON, stores it, and checks lookup by rule id, the order of rules in SEQ mode
 * and that stored start and finish data survive a fresh import. It also checks the report built
 * from that data. The steps run in order on one stored group with id 5.
 */
package com.bridania.master.proximity.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.bridania.master.AppTestSupport;
import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @Test
    public void groupFromJsonIsStoredFoundByRuleAndReportsItsStartAndFinish() throws Exception {
        JSONObject json = new JSONObject(
                "{\"id\":5,\"name\":\"Main gate\",\"mode\":\"SEQ\",\"interval\":30,\"ruleIds\":[4,7,9],\"isRemoved\":false}");
        // fromJson fills the group it is passed, which saveJson then stores.
        Group.fromJson(new Group(), json).saveJson();

        List<Group> found = Group.getGroupsWithRuleId(7);
        assertEquals(1, found.size());
        Group group = found.get(0);
        assertEquals("Main gate", group.name);
        assertEquals(List.of(4L, 7L, 9L), group.ruleIds);
        // The interval of 30 in the JSON is kept as 30000, in milliseconds.
        assertEquals(30000L, group.interval);
        assertTrue(Group.getGroupsWithRuleId(8).isEmpty());

        // In SEQ mode the next rule is the first one not yet fired: 4 at first, then 7 once 4 is
        // in firedRuleIds.
        assertTrue(group.ruleIsNextRule(4));
        assertFalse(group.ruleIsNextRule(7));
        group.firedRuleIds.add(4L);
        assertTrue(group.ruleIsNextRule(7));

        group.startTime = 1_816_974_000_000L;
        group.finishTime = 1_816_974_090_000L;
        group.setLocation(location(52.1, 4.3, 10f));
        // save stores the times and the start location set on the device.
        group.save();
        // Reading the group from JSON again keeps what the device stored.
        Group.fromJson(new Group(), json).saveJson();
        assertEquals(1_816_974_000_000L, Group.getStartTimeFromGroupId(5));
        assertEquals(1_816_974_090_000L, Group.getFinishTimeFromGroupId(5));
        assertEquals(1, Group.getGroupsWithRuleId(7).size());

        JSONObject report = Group.getGroupForId(5).createReport(location(52.2, 4.4, 5f));
        assertEquals(5, report.getLong("id"));
        assertEquals(PreferencesFactory.getGlobalPreferences().getDeviceId(), report.getString("deviceId"));
        JSONObject start = report.getJSONObject("start");
        // Report timestamps are in seconds: the stored 1816974000000 milliseconds come out as
        // 1816974000.
        assertEquals(1_816_974_000L, start.getLong("timestamp"));
        assertEquals(52.1, start.getDouble("geoLat"), 1e-9);
        assertEquals(10.0, start.getDouble("geoAccuracy"), 1e-9);
        // The finish position comes from the location passed to createReport, not the one set with
        // setLocation.
        JSONObject finish = report.getJSONObject("finish");
        assertEquals(1_816_974_090L, finish.getLong("timestamp"));
        assertEquals(4.4, finish.getDouble("geoLon"), 1e-9);

        // A -1 in the rule ids is left out and the ids after it are kept.
        Group skipped = Group.fromJson(new Group(), new JSONObject("{\"id\":6,\"mode\":\"SEQ\",\"ruleIds\":[-1,4,7]}"));
        assertEquals(List.of(4L, 7L), skipped.ruleIds);
    }

    private static Location location(double lat, double lon, float accuracy) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        return location;
    }
}
