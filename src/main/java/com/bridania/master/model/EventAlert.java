/*
 * Stores one alert setting per event, with the event id as primary key, so an event has at most
 * one row. Instances come from EventAlertLoader cursor rows or from setters. save writes them
 * through ModelCore, and delete sets IsRemoved and saves again instead of removing the row.
 * getEventAlertFromId looks an alert up through ModelCore, and dropDBTable passes the table name
 * to Database.delete with a null filter.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class EventAlert extends Model {

    public static final String KEY_TABLE_NAME = "EventAlert";

    public static final String KEY_EVENT_ID = "EventId";
    public static final String KEY_EVENT_START_TIME = "EventStartTime";
    public static final String KEY_HOURS_BEFORE = "HoursBefore";
    public static final String KEY_MINUTES_BEFORE = "MinutesBefore";
    public static final String KEY_ARTIST_ID = "ArtistId";
    public static final String KEY_STAGE_ID = "StageId";
    public static final String KEY_IS_REMOVED = "IsRemoved";

    /**
     * Shared loader that reads rows and creates the table for this type.
     */
    public static final ModelLoader LOADER = new EventAlertLoader();

    /**
     * Also serves as the model id: getId and setId read and write this field.
     */
    private long mEventId;
    private long mEventStartTime;
    /**
     * Hours and minutes are kept in separate columns and are not combined into one offset here.
     */
    private int mHoursBefore;
    private int mMinutesBefore;
    private long mArtistId;
    private long mStageId;
    private boolean mIsRemoved;

    @Override
    public long getId() {
        return mEventId;
    }

    public void setId(long id) {
        mEventId = id;
    }

    public long getEventStartTime() {
        return mEventStartTime;
    }

    public void setEventStartTime(long eventStartTime) {
        mEventStartTime = eventStartTime;
    }

    public int getHoursBefore() {
        return mHoursBefore;
    }

    public void setHoursBefore(int hoursBefore) {
        mHoursBefore = hoursBefore;
    }

    public int getMinutesBefore() {
        return mMinutesBefore;
    }

    public void setMinutesBefore(int minutesBefore) {
        mMinutesBefore = minutesBefore;
    }

    public long getArtistId() {
        return mArtistId;
    }

    public void setArtistId(long artistId) {
        mArtistId = artistId;
    }

    public long getStageId() {
        return mStageId;
    }

    public void setStageId(long stageId) {
        mStageId = stageId;
    }

    public boolean isRemoved() {
        return mIsRemoved;
    }

    public void setIsRemoved(boolean isRemoved) {
        mIsRemoved = isRemoved;
    }

    public void save() {
        // Unlike Categories, this builds a fresh ContentValues on each call.
        ModelCore.getCore().persistData(DatabaseFactory.getAppDatabase(), KEY_TABLE_NAME, KEY_EVENT_ID, getContentValues());
    }

    /**
     * Soft delete: the row is rewritten with IsRemoved true.
     */
    public void delete() {
        setIsRemoved(true);
        save();
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put(KEY_EVENT_ID, mEventId);
        values.put(KEY_EVENT_START_TIME, mEventStartTime);
        values.put(KEY_HOURS_BEFORE, mHoursBefore);
        values.put(KEY_MINUTES_BEFORE, mMinutesBefore);
        values.put(KEY_ARTIST_ID, mArtistId);
        values.put(KEY_STAGE_ID, mStageId);
        values.put(KEY_IS_REMOVED, mIsRemoved);

        return values;
    }

    /**
     * Any exception from requestModel, including a failed cast to EventAlert, is logged and yields
     * null, so callers must handle a null result.
     */
    public static EventAlert getEventAlertFromId(long eventId) {
        EventAlert eventAlert = null;
        try {
            eventAlert = (EventAlert) ModelCore.getCore().requestModel(ModelType.EVENT_ALERT, eventId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return eventAlert;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_ALERT;
    }

    public static void dropDBTable(Database database) {
        // Passes only the table name and a null filter to Database.delete.
        database.delete(KEY_TABLE_NAME, null);
    }

    static class EventAlertLoader extends ModelLoader {
        /**
         * Registers no JSON parsers, unlike CategoriesLoader and EventArtistLoader, so this type
         * is only built from cursor rows.
         */
        private EventAlertLoader() {
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT_ALERT;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Each field is read by column name and set through the setters; the id comes from the
            // EventId column.
            EventAlert eventAlert = new EventAlert();
            eventAlert.setId(readLong(cursor, KEY_EVENT_ID));
            eventAlert.setEventStartTime(readLong(cursor, KEY_EVENT_START_TIME));
            eventAlert.setHoursBefore(readInt(cursor, KEY_HOURS_BEFORE));
            eventAlert.setMinutesBefore(readInt(cursor, KEY_MINUTES_BEFORE));
            eventAlert.setArtistId(readLong(cursor, KEY_ARTIST_ID));
            eventAlert.setStageId(readLong(cursor, KEY_STAGE_ID));
            eventAlert.setIsRemoved(readBoolean(cursor, KEY_IS_REMOVED));

            return eventAlert;
        }

        @Override
        public String getIdColumnName() {
            return KEY_EVENT_ID;
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getSqlCreateString() {
            // EventId is the INTEGER PRIMARY KEY, so saving an alert for an event that already has
            // one targets the same key.
            return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" +
                    KEY_EVENT_ID + " INTEGER PRIMARY KEY," +
                    KEY_EVENT_START_TIME + " INTEGER," +
                    KEY_HOURS_BEFORE + " INTEGER," +
                    KEY_MINUTES_BEFORE + " INTEGER," +
                    KEY_ARTIST_ID + " INTEGER," +
                    KEY_STAGE_ID + " INTEGER," +
                    KEY_IS_REMOVED + " INTEGER)";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }
    }
}
