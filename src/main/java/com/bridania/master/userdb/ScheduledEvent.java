/*
 * Mirrors one event's scheduled flag, dirty flag and scheduled time in the ScheduledEvents table
 * of the user database. The id constructor loads the row into fields when getEvents lists the id,
 * and the no-arg constructor leaves defaults for getAllScheduledEvents to fill in straight from a
 * cursor. toggleScheduledEvent flips the flags, records the change in the active app preferences,
 * writes the row and then asks ScheduleShareManager to push the schedule. putOnScheduleFromSync
 * writes a scheduled, non-dirty row without any of those side effects. Static helpers list ids by
 * flag, intersect scheduled ids with a time-range query on a separate events database, and build
 * the table's CREATE statement.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ScheduledEvent extends PersonalDataModel {

    public static final String KEY_TABLE_NAME = "ScheduledEvents";

    public static final String KEY_ID = "EventId";
    public static final String KEY_IS_DIRTY = "IsDirty";
    public static final String KEY_IS_SCHEDULED = "IsScheduled";
    public static final String KEY_SCHEDULED_TIME = "ScheduledTime";
    public static final String KEY_ADD1 = "KeyAdd1";
    public static final String KEY_ADD2 = "KeyAdd2";
    public static final String KEY_ADD3 = "KeyAdd3";
    public static final String KEY_ADD4 = "KeyAdd4";

    public static final ScheduledEvent.EventSqlCreator CREATOR = new ScheduledEvent.EventSqlCreator();
    /**
     * As a field initializer this runs for both constructors, so instances built by
     * getAllScheduledEvents also get the user database.
     */
    private Database db = DatabaseFactory.getUserDatabase();
    private long eventId;
    private boolean dirty;
    private boolean scheduled;
    private long scheduledTime;

    @Override
    public long getId() {
        return eventId;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public ScheduledEvent(long eventId) {
        this.eventId = eventId;
        // Loads the whole id list once to decide whether the three column queries are needed.
        List<Long> marked = getEvents(db);

        if (marked.contains(this.eventId)) {
            this.dirty = queryDirty(eventId);
            this.scheduled = queryScheduled(eventId);
            this.scheduledTime = queryScheduledTime(eventId);
        } else {
            // With no row, every field gets its zero value and nothing is written to the table.
            this.scheduled = false;
            this.dirty = false;
            this.scheduledTime = 0;
        }
    }

    public ScheduledEvent() {
    }

    /**
     * Get a database ready ContentValues instance from the given object
     */
    public static ContentValues getContentValues(ScheduledEvent se) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_ID, se.getId());
        cv.put(KEY_IS_DIRTY, se.isDirty());
        cv.put(KEY_IS_SCHEDULED, se.isScheduled());
        cv.put(KEY_SCHEDULED_TIME, se.getScheduledTime());
        return cv;
    }

    public static void clearScheduledEvents(Database db) {
        // Only IsScheduled is set to 0, one update per listed id; IsDirty and ScheduledTime are
        // left as they are.
        List<Long> events = getScheduledEvents(db);

        if (!events.isEmpty()) {
            for (long eventId : events) {
                ContentValues data = new ContentValues();
                data.put(KEY_IS_SCHEDULED, 0);
                DatabaseFactory.getUserDatabase().update(KEY_TABLE_NAME, data, KEY_ID + "=" + eventId);
            }
        }
    }

    public long getScheduledTime() {
        return this.scheduledTime;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void clearDirty() {
        // The field is cleared before the column; if no row matches, only the field changes.
        this.dirty = false;
        ContentValues data = new ContentValues();
        data.put(KEY_IS_DIRTY, 0);
        db.update(KEY_TABLE_NAME, data, KEY_ID + "=" + this.eventId);
    }

    private boolean queryDirty(long eventId) {

        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(KEY_IS_DIRTY);
        sb.append(" FROM ");
        sb.append(KEY_TABLE_NAME);
        sb.append(" WHERE ");
        sb.append(KEY_ID);
        sb.append("=");
        sb.append(eventId);
        final String query = sb.toString();

        Cursor cur = db.rawQuery(query);

        try {
            if (cur.moveToFirst()) {
                // Only a stored 1 is true; when no row matches it returns true, but the
                // constructor calls it only for listed ids.
                return cur.getInt(0) == 1;
            }
        } finally {
            cur.close();
        }
        return true;
    }

    private boolean queryScheduled(long eventId) {

        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(KEY_IS_SCHEDULED);
        sb.append(" FROM ");
        sb.append(KEY_TABLE_NAME);
        sb.append(" WHERE ");
        sb.append(KEY_ID);
        sb.append("=");
        sb.append(eventId);
        final String query = sb.toString();

        Cursor cur = db.rawQuery(query);

        try {
            if (cur.moveToFirst()) {
                return cur.getInt(0) == 1;
            }
        } finally {
            cur.close();
        }
        // When no row matches it returns true, as queryDirty does.
        return true;
    }

    private long queryScheduledTime(long eventId) {

        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(KEY_SCHEDULED_TIME);
        sb.append(" FROM ");
        sb.append(KEY_TABLE_NAME);
        sb.append(" WHERE ");
        sb.append(KEY_ID);
        sb.append("=");
        sb.append(eventId);
        final String query = sb.toString();

        Cursor cur = db.rawQuery(query);

        try {
            if (cur.moveToFirst()) {
                return cur.getInt(0);
            }
        } finally {
            cur.close();
        }

        // A missing row gives 0, the same value the constructor uses for an unknown event.
        return 0;
    }

    public void putOnScheduleFromSync() {
        // Sets scheduled and clears dirty, so getDirtyEvents will not list this id afterwards. The
        // time stored is the current second on this device, not a value passed in, and unlike
        // toggleScheduledEvent it updates no preferences and triggers no push.
        List<Long> eventIds = getEvents(db);
        this.scheduled = true;
        this.dirty = false;
        this.scheduledTime = System.currentTimeMillis() / 1000;

        ContentValues data = new ContentValues();
        data.put(KEY_IS_SCHEDULED, this.scheduled ? 1 : 0);
        data.put(KEY_IS_DIRTY, this.dirty ? 1 : 0);
        data.put(KEY_SCHEDULED_TIME, scheduledTime);

        // EventId is the primary key, so this check routes an existing id to update rather than to
        // an insert that would conflict with the key.
        if (eventIds.contains(eventId)) {
            db.update(KEY_TABLE_NAME, data, KEY_ID + "=" + this.eventId);
        } else {
            data.put(KEY_ID, this.eventId);
            db.insert(KEY_TABLE_NAME, data);
        }
    }

    public void toggleScheduledEvent() {
        // The id list is read before any write, so the choice between insert and update reflects
        // the row state at the time of the call.
        List<Long> eventIds = getEvents(db);
        this.dirty = !this.dirty;
        this.scheduled = !this.scheduled;
        this.scheduledTime = System.currentTimeMillis() / 1000;

        ContentValues data = new ContentValues();
        data.put(KEY_IS_DIRTY, this.dirty ? 1 : 0);
        data.put(KEY_IS_SCHEDULED, this.scheduled ? 1 : 0);
        data.put(KEY_SCHEDULED_TIME, scheduledTime);

        // Branches on the new value of scheduled, so toggling an unscheduled event calls
        // updateScheduleAdded with the id as a decimal string.
        if (this.scheduled) {
            PreferencesFactory.getActiveAppPreferences().updateScheduleAdded(String.valueOf(eventId));
        } else {
            PreferencesFactory.getActiveAppPreferences().updateScheduleRemoved(String.valueOf(eventId));
        }

        if (eventIds.contains(eventId)) {
            db.update(KEY_TABLE_NAME, data, KEY_ID + "=" + this.eventId);
        } else {
            data.put(KEY_ID, this.eventId);
            db.insert(KEY_TABLE_NAME, data);
        }

        // Trigger Share Schedule Upload
        ScheduleShareManager.getInstance().triggerSchedulePush();
    }

    public void remove() {
        // Only the row is deleted; the fields keep their values.
        db.delete(KEY_TABLE_NAME, KEY_ID + "=" + eventId);
    }

    /**
     * Get the ids of all events stored in the table
     */
    public static ArrayList<Long> getEvents(Database db) {
        Cursor cur = db.rawQuery("SELECT " + KEY_ID + " FROM " + ScheduledEvent.KEY_TABLE_NAME);
        return Utils.convertCursorToIds(cur);
    }

    /**
     * Get every stored event row as a ScheduledEvent
     */
    public static List<ScheduledEvent> getAllScheduledEvents(Database db) {
        // Each column is looked up by name with getColumnIndex, so the column order from SELECT *
        // does not matter.
        Cursor cur = db.rawQuery("SELECT * FROM " + KEY_TABLE_NAME);
        List<ScheduledEvent> events = new ArrayList<>();
        try {
            if (cur.moveToFirst()) {
                do {
                    ScheduledEvent se = new ScheduledEvent();
                    se.eventId = cur.getLong(cur.getColumnIndex(KEY_ID));
                    int iScheduled = cur.getInt(cur.getColumnIndex(KEY_IS_SCHEDULED));
                    // Only a stored 1 maps to true, for both flags.
                    se.scheduled = (iScheduled == 1) ? true : false;
                    int iDirty = cur.getInt(cur.getColumnIndex(KEY_IS_DIRTY));
                    se.dirty = (iDirty == 1) ? true : false;
                    se.scheduledTime = cur.getLong(cur.getColumnIndex(KEY_SCHEDULED_TIME));
                    events.add(se);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cur.close();
        }
        return events;
    }


    public static ArrayList<Long> getScheduledEvents(Database db) {
        Cursor cur = db.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_SCHEDULED + "=1");
        return Utils.convertCursorToIds(cur);
    }

    public static ArrayList<Long> getDirtyEvents(Database db) {
        Cursor cur = db.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_DIRTY + "=1");
        return Utils.convertCursorToIds(cur);
    }

    /**
     * Ids of the events in the given time range from eventsDb that are scheduled in db
     */
    public static ArrayList<Long> getScheduledEventsByTimeWithEndTimes(Database db, Database eventsDb, long startTime, long endTime) {
        // Keeps the order of the time-range ids from eventsDb and drops those not scheduled in db;
        // e.g. range ids [7, 3, 9] with scheduled ids [9, 7] give [7, 9]. Each contains call scans
        // the whole scheduled list.
        List<Long> eventIds = ModelQueries.getEventsByTimeWithEndTimes(eventsDb, startTime, endTime);
        List<Long> scheduledIds = getScheduledEvents(db);
        ArrayList<Long> scheduled = new ArrayList<>();

        for (long event : eventIds) {
            if (scheduledIds.contains(event)) {
                scheduled.add(event);
            }
        }

        return scheduled;
    }

    public static class EventSqlCreator implements SqlCreator {

        @Override
        public String getSqlCreateString() {

            StringBuilder sb = new StringBuilder();

            sb.append("CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(");

            // EventId is the primary key, so the table holds at most one row per event.
            sb.append(KEY_ID + " INTEGER PRIMARY KEY,");
            sb.append(KEY_IS_DIRTY + " INTEGER,");
            sb.append(KEY_IS_SCHEDULED + " INTEGER,");
            sb.append(KEY_SCHEDULED_TIME + " INTEGER,");
            // The four spare KeyAdd columns are created, but this class never reads or writes
            // them.
            sb.append(KEY_ADD1 + " TEXT,");
            sb.append(KEY_ADD2 + " TEXT,");
            sb.append(KEY_ADD3 + " TEXT,");
            sb.append(KEY_ADD4 + " TEXT");

            sb.append(")");

            return sb.toString();
        }
    }
}
