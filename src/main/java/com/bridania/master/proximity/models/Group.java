/*
 * Group rows are read from JSON (fromJson) or from the SQLite groups table (fromCursor,
 * retrieveAll, getGroupForId, getGroupsWithRuleId). They are written back through the two
 * ContentValues builders, which the base model pairs with getTableName and getIdKey. fromJson also
 * records each rule link through RuleGroup. The event fields (fired rule ids, reaction, start and
 * finish times, start coordinates) live only in the database row and are dropped from the JSON
 * values. createReport combines the stored start data with a current Location, and the mode
 * round-trips as its text label through Mode.fromString.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.database.sqlite.SQLiteException;

/**
 * Data model for a proximity group: an ordered list of rule ids and a trigger mode
 * (AND, OR or SEQ). It stores the start and finish of a group event and builds the
 * report for it.
 */
public class Group extends ProximityBaseModel {

    private static final String TAG = "Group";
    /**
     * Shared count of Group objects built in this process; each constructor call raises it, so
     * fromCursor adds one for every row it reads.
     */
    public static int groupObjectCount = 0;

    public long id;
    public String name;
    public Mode mode;
    public long interval;
    public List<Long> ruleIds;
    public boolean isRemoved;

    /**
     * -1 marks a time not yet set; fromJson never touches these fields, while fromCursor
     * overwrites them with the stored values. createReport divides by 1000, and integer division
     * truncates toward zero, so an unset -1 is reported as 0.
     */
    public long startTime = -1L;
    public long finishTime = -1L;

    /**
     * ruleIsNextRule uses the size of this list as the index into ruleIds of the rule expected
     * next. It stays null on a group filled only by fromJson, and getAllDeviceContentValues then
     * writes a null column.
     */
    public List<Long> firedRuleIds;
    /* group location and duration */
    public long lastReactionTime;
    /**
     * Set by setLocation and used by createReport as the start point in every mode except OR.
     */
    public double startLatitude;
    public double startLongitude;
    public float startAccuracy;

    // When an object is created, increment the count.
    public static void incrementObjectCountAndPrint()
    {
        groupObjectCount++;
        printLogs();
    }

    // Object count debug message; it is built but not logged.
    public static void printLogs()
    {
        new StringBuilder("Created new GROUP object. Total count = ").append(groupObjectCount);
    }

    public Group() {
        super();
        Group.incrementObjectCountAndPrint();
    }

    /**
     * Fills a group from a JSONObject instance.
     *
     * @param group Group instance to fill
     * @param object JSONObject instance to construct group from
     * @return Group instance, or null if object is null
     */
    public static Group fromJson(Group group, JSONObject object) {
        if (object == null) {
            return null;
        }

        // id is set before the loop below because each rule link is stored with group.id.
        group.id = object.optLong(Columns.KEY_ID, -1L);
        group.name = object.optString(Columns.KEY_NAME, "Unknown");
        group.mode = Mode.fromString(object.optString(Columns.KEY_MODE));
        // The JSON number is multiplied by 1000 before it is kept, so 30 becomes 30000. fromCursor
        // reads the column unchanged, so the database holds the multiplied value.
        group.interval = object.optInt(Columns.KEY_INTERVAL) * 1000;

        // Read the rule IDs and store each rule-group link
        List<Long> ruleIds = new ArrayList<>();
        JSONArray ruleIdsArray = object.optJSONArray("ruleIds");
        if (ruleIdsArray != null && ruleIdsArray.length() > 0) {
            for (int i = 0; i < ruleIdsArray.length(); i++) {
                // An entry equal to -1 is skipped. Each kept id is appended in array order and
                // also written as a rule-group link, so parsing has a database side effect.
                Long ruleId = ruleIdsArray.optLong(i, 1L);
                if (ruleId != -1L) {
                    ruleIds.add(ruleId);
                    RuleGroup.storeRuleGroup(group.id, ruleId);
                }
            }
        }

        // Only ruleIds and isRemoved follow; firedRuleIds, the times and the start coordinates
        // keep whatever the passed-in group already held.
        group.ruleIds = ruleIds;
        group.isRemoved = object.optBoolean(Columns.KEY_REMOVED, false);

        return group;
    }

    private static Group fromCursor(Cursor cursor) {
        if (cursor == null)
            return null;

        // getColumnIndex looks columns up by name, so the cursor must carry every column made by
        // getSqlCreateString, as the SELECT * queries here do.
        Group group = new Group();
        group.id = cursor.getLong(cursor.getColumnIndex(Columns.KEY_ID));
        group.name = cursor.getString(cursor.getColumnIndex(Columns.KEY_NAME));
        group.mode = Mode.fromString(cursor.getString(cursor.getColumnIndex(Columns.KEY_MODE)));
        group.interval = cursor.getLong(cursor.getColumnIndex(Columns.KEY_INTERVAL));

        group.ruleIds = fromCommaList(cursor.getString(
                cursor.getColumnIndex(Columns.KEY_RULE_IDS)));

        group.firedRuleIds = fromCommaList(cursor.getString(
                cursor.getColumnIndex(Columns.KEY_FIRED_RULE_IDS)));

        group.lastReactionTime = cursor.getLong(cursor.getColumnIndex(Columns.KEY_LAST_REACTION_TIME));
        group.startTime = cursor.getLong(cursor.getColumnIndex(Columns.KEY_START_TIME));
        group.finishTime = cursor.getLong(cursor.getColumnIndex(Columns.KEY_FINISH_TIME));

        group.startLatitude = cursor.getDouble(cursor.getColumnIndex(Columns.KEY_START_GEO_LAT));
        group.startLongitude = cursor.getDouble(cursor.getColumnIndex(Columns.KEY_START_GEO_LON));
        group.startAccuracy = cursor.getFloat(cursor.getColumnIndex(Columns.KEY_START_GEO_ACC));

        return group;
    }

    /**
     * A null location returns early and keeps the previous start coordinates.
     */
    public void setLocation(Location location) {
        if (location == null) {
            return;
        }

        this.startLatitude = location.getLatitude();
        this.startLongitude = location.getLongitude();
        this.startAccuracy = location.getAccuracy();
    }

    @Override
    public JSONObject createReport(Location location) {
        JSONObject json = new JSONObject();
        // If any put throws, the exception is caught and the object built so far is still
        // returned.
        try {
            json.put("id", this.id);

            json.put("deviceId", PreferencesFactory.getGlobalPreferences().getDeviceId());

            JSONObject start = new JSONObject();
            JSONObject finish = new JSONObject();

            // Times are kept in milliseconds and reported in whole seconds: a startTime of 1500
            // gives 1.
            start.put("timestamp", this.startTime/1000);
            finish.put("timestamp", this.finishTime/1000);

            // In OR mode, start and finish both carry the current location. In AND, SEQ or unknown
            // mode, start uses the coordinates saved by setLocation, and only finish uses the
            // current one.
            if (this.mode == Mode.or) {
                putLocation(start, location);
                putLocation(finish, location);
            } else {
                putCoordinates(start, this.startLatitude, this.startLongitude, this.startAccuracy);
                putLocation(finish, location);
            }
            json.put("start", start);
            json.put("finish", finish);

        } catch (JSONException e) {
            // Debug message; it is built but not logged
            new StringBuilder("Failed to create group report, id: ").append(this.id);
            e.printStackTrace();
        }
        // Debug message; it is built but not logged
        new StringBuilder("Group ").append(this.name).append(" Log: ").append(json.toString());
        return json;
    }

    private void putLocation(JSONObject json, Location location) {
        // With no location, the keys are still written, with 0 for latitude, longitude and
        // accuracy.
        if (location == null) {
            putCoordinates(json, 0d, 0d, 0);
        } else {
            putCoordinates(json, location.getLatitude(), location.getLongitude(), location.getAccuracy());
        }
    }

    private void putCoordinates(JSONObject json, double lat, double lon, float acc) {
        try {
            json.put("geoLat", lat);
            json.put("geoLon", lon);
            json.put("geoAccuracy", acc);
        } catch (JSONException e) {
            // Debug message; it is built but not logged
            new StringBuilder("Failed to create group location report, id: ").append(this.id);
            e.printStackTrace();
        }
    }

    @Override
    protected ContentValues getAllDeviceContentValues()
    {
        final ContentValues values = new ContentValues();

        values.put(Columns.KEY_ID, id);
        values.put(Columns.KEY_NAME, name);
        // The mode is saved as its label, such as "SEQ", which Mode.fromString reads back
        // regardless of case.
        values.put(Columns.KEY_MODE, mode.label);
        values.put(Columns.KEY_INTERVAL, interval);
        values.put(Columns.KEY_RULE_IDS, toCommaList(ruleIds));
        // firedRuleIds is null on a group filled only by fromJson, so null is written instead of
        // calling toCommaList.
        values.put(Columns.KEY_FIRED_RULE_IDS, firedRuleIds == null ? null : toCommaList(firedRuleIds));
        values.put(Columns.KEY_REMOVED, isRemoved);
        values.put(Columns.KEY_LAST_REACTION_TIME, lastReactionTime);
        values.put(Columns.KEY_START_TIME, startTime);
        values.put(Columns.KEY_FINISH_TIME, finishTime);
        values.put(Columns.KEY_START_GEO_LAT, startLatitude);
        values.put(Columns.KEY_START_GEO_LON, startLongitude);
        values.put(Columns.KEY_START_GEO_ACC, startAccuracy);

        return values;
    }

    @Override
    public ContentValues getJSONContentValues() {
        // Starts from the full row and removes the event-state columns. That leaves id, name,
        // mode, interval, ruleIds and isRemoved, the same fields fromJson fills.
        final ContentValues values = getAllDeviceContentValues();

        values.remove(Columns.KEY_FIRED_RULE_IDS);
        values.remove(Columns.KEY_LAST_REACTION_TIME);
        values.remove(Columns.KEY_START_TIME);
        values.remove(Columns.KEY_FINISH_TIME);
        values.remove(Columns.KEY_START_GEO_LAT);
        values.remove(Columns.KEY_START_GEO_LON);
        values.remove(Columns.KEY_START_GEO_ACC);

        return values;
    }

    /**
     * Called by Database to create Group table
     *
     * @return table creation sql string
     */
    public static String getSqlCreateString() {
        // IF NOT EXISTS lets this run when the table is already there; an existing table keeps its
        // old columns.
        return new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ").append(Columns.TABLE_NAME).append("(")
                .append(Columns.KEY_ID).append(" INTEGER PRIMARY KEY,")
                .append(Columns.KEY_NAME).append(" TEXT,")
                .append(Columns.KEY_MODE).append(" TEXT,")
                .append(Columns.KEY_INTERVAL).append(" INTEGER,")
                .append(Columns.KEY_RULE_IDS).append(" TEXT,")
                .append(Columns.KEY_FIRED_RULE_IDS).append(" TEXT,")
                .append(Columns.KEY_REMOVED).append(" INTEGER,")
                .append(Columns.KEY_LAST_REACTION_TIME).append(" INTEGER,")
                .append(Columns.KEY_START_TIME).append(" INTEGER,")
                .append(Columns.KEY_FINISH_TIME).append(" INTEGER,")
                .append(Columns.KEY_START_GEO_LAT).append(" DOUBLE,")
                .append(Columns.KEY_START_GEO_LON).append(" DOUBLE,")
                .append(Columns.KEY_START_GEO_ACC).append(" REAL")
                .append(")")
                .toString();
    }

    /**
     * Retrieves all group instances located in database
     *
     * @return List of group instances
     */
    public static List<Group> retrieveAll() {
        List<Group> groups = new ArrayList<>();

        Database database = DatabaseFactory.getProximityDatabase();
        String selectQuery = "SELECT * FROM " + Columns.TABLE_NAME;
        Cursor c = database.rawQuery(selectQuery);

        try {
            // moveToFirst is false for an empty table, which returns an empty list.
            if (c.moveToFirst()) {
                do {
                    Group group = Group.fromCursor(c);
                    groups.add(group);
                } while(c.moveToNext());
            }
        } catch (SQLiteException e) {
            // ignored; the groups read so far are returned
        } finally {
            c.close();
        }

        return groups;
    }

    /**
     * Returns 0 when no row has this id or the query throws; the start and finish lookups below
     * work the same way on their own columns.
     */
    public static long getLastReactionTimeFromGroupId(final long groupId) {
        long time = 0;

        Database database = DatabaseFactory.getProximityDatabase();
        String selectQuery = "SELECT " + Columns.KEY_LAST_REACTION_TIME + " FROM " + Columns.TABLE_NAME +
                " WHERE " + Columns.KEY_ID + "=" + String.valueOf(groupId);
        Cursor c = database.rawQuery(selectQuery);

        try {
            if (c.moveToFirst()) {
                time = c.getLong(c.getColumnIndex(Columns.KEY_LAST_REACTION_TIME));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }

        return time;
    }

    public static long getStartTimeFromGroupId(final long groupId) {
        long startTime = 0;

        Database database = DatabaseFactory.getProximityDatabase();
        String selectQuery = "SELECT " + Columns.KEY_START_TIME + " FROM " + Columns.TABLE_NAME +
                " WHERE " + Columns.KEY_ID + "=" + String.valueOf(groupId);
        Cursor c = database.rawQuery(selectQuery);

        try {
            if (c.moveToFirst()) {
                startTime = c.getLong(c.getColumnIndex(Columns.KEY_START_TIME));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }

        return startTime;
    }

    public static long getFinishTimeFromGroupId(final long groupId) {
        long finishTime = 0;

        Database database = DatabaseFactory.getProximityDatabase();
        String selectQuery = "SELECT " + Columns.KEY_FINISH_TIME + " FROM " + Columns.TABLE_NAME +
                " WHERE " + Columns.KEY_ID + "=" + String.valueOf(groupId);
        Cursor c = database.rawQuery(selectQuery);

        try {
            if (c.moveToFirst()) {
                finishTime = c.getLong(c.getColumnIndex(Columns.KEY_FINISH_TIME));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }

        return finishTime;
    }

    @Override
    public boolean equals(Object comparison) {
        boolean objectsAreEqual = false;

        // A group equals another group, a Long or a numeric String with the same id
        if (comparison instanceof Group) {

            objectsAreEqual = (this.id == ((Group) comparison).id);

        } else if (comparison instanceof Long) {

            objectsAreEqual = (this.id == (Long) comparison);

        } else if (comparison instanceof String) {

            try {

                // For id 7, the text "7" is equal. Long.valueOf throws NumberFormatException on
                // text such as "abc", and that case falls back to super.equals.
                objectsAreEqual = this.id == Long.valueOf((String) comparison);

            } catch (Exception e) {

                objectsAreEqual = super.equals(comparison);

            }
        } else {
            objectsAreEqual = super.equals(comparison);
        }

        return objectsAreEqual;
    }

    public boolean ruleIsNextRule (long ruleId) {
        try {
            // The size of firedRuleIds is the index of the rule due next. With ruleIds [4, 9, 2]
            // and one fired id, only 9 matches. The Long from the list is unboxed, so the ids are
            // compared by value. A null firedRuleIds, or every rule already fired, throws inside
            // the try and returns false.
            return this.ruleIds.get(this.firedRuleIds.size()) == ruleId;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Retrieves a Group with a given group id
     * @param groupID - The group id to search for
     * @return The group, which may be null if the groupID wasn't found
     */
    public static Group getGroupForId(long groupID) {

        Database database = DatabaseFactory.getProximityDatabase();

        Cursor c = database.rawQuery(
                "SELECT * FROM " + Columns.TABLE_NAME + " WHERE " + Columns.KEY_ID + "=" + String.valueOf(groupID));

        Group result = null;

        if ( c != null ) {
            try {

                // id is the primary key, so at most one row matches; with no row, result stays
                // null.
                while (c.moveToNext()) {
                    result = Group.fromCursor(c);
                }
            } finally {
                c.close();
            }
        }

        return result;
    }

    /**
     * Returns a list of groups that are related to given rule id from rule_group table(pivot table)
     *
     * @param ruleId the id of the rule that is tied to the returned groups
     * @return a list of groups related to the given rule
     */
    public static List<Group> getGroupsWithRuleId(long ruleId) {
        List<Group> groups = new ArrayList<>();
        Database database = DatabaseFactory.getProximityDatabase();
        // Works in two steps: the rule_group table gives the group ids, and each id is then looked
        // up in groups, the same name as Columns.TABLE_NAME. A group id with no row there is
        // skipped. Any exception ends the scan, and the groups found so far are returned.
        Cursor cursor = database.rawQuery("SELECT group_id FROM rule_group WHERE rule_id = " + String.valueOf(ruleId));
        try {
            if (cursor.moveToFirst()) {
                do {
                    long groupId = cursor.getLong(cursor.getColumnIndex("group_id"));
                    Cursor c = database.rawQuery("SELECT * FROM groups WHERE id = " + String.valueOf(groupId));
                    try {
                        if (c.moveToFirst()) {
                            Group group = fromCursor(c);
                            if (group != null) {
                                groups.add(group);
                            }
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cursor.close();
        }

        return groups;
    }

    @Override
    protected String getIdKey() {
        return Columns.KEY_ID;
    }

    @Override
    protected String getTableName() {
        return Columns.TABLE_NAME;
    }

    /**
     * Each label is the text stored in the mode column and read from the JSON mode field.
     */
    public enum Mode {
        and("AND"),
        or("OR"),
        sequence("SEQ"),
        unknown("NULL");

        private String label;

        Mode(String modeLabel) {
            label = modeLabel;
        }

        /**
         * Matching ignores case, so "seq" gives sequence. Null or unmatched text gives unknown,
         * and so does "NULL".
         */
        public static Mode fromString(String label) {
            if (label != null) {
                for (Mode mode : Mode.values()) {
                    if (label.equalsIgnoreCase(mode.label)) {
                        return mode;
                    }
                }
            }

            return unknown;
        }
    }

    /**
     * The same keys name both the SQL columns and the JSON fields that fromJson reads. The
     * "ruleIds" literal in fromJson equals KEY_RULE_IDS.
     */
    public static final class Columns {
        public static final String TABLE_NAME = "groups";

        public static final String KEY_ID = "id";
        public static final String KEY_NAME = "name";
        public static final String KEY_MODE = "mode";
        public static final String KEY_INTERVAL = "interval";
        public static final String KEY_RULE_IDS = "ruleIds";
        public static final String KEY_REMOVED = "isRemoved";

        public static final String KEY_FIRED_RULE_IDS = "firedRuleIds";

        public static final String KEY_LAST_REACTION_TIME = "lastReactionTime";
        public static final String KEY_START_TIME = "startTime";
        public static final String KEY_FINISH_TIME = "finishTime";

        public static final String KEY_START_GEO_LAT = "startGeoLat";
        public static final String KEY_START_GEO_LON = "startGeoLon";
        public static final String KEY_START_GEO_ACC = "startGeoAcc";
    }
}
