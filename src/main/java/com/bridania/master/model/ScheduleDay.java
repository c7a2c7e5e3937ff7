/*
 * Holds one schedule day (id, name, title, start and end times in seconds, color) that is rebuilt
 * from the ScheduleDays table through LOADER and passed between Android components as a
 * Parcelable. Each static getDays* method loads every stored day, runs one event query per day
 * over the half-open range [start, end), and keeps the days that match. Duplicates are removed
 * through equals, which treats days with the same id, or with the same month and day of month, as
 * one day. The nested loader defines the table, maps incoming JSON fields to columns and turns
 * cursor rows into instances. Every query goes through the shared app database from
 * DatabaseFactory.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScheduleDay extends Model implements Parcelable {

    public static final String TAG = "ScheduleDay";

    public static final String KEY_TABLE_NAME = "ScheduleDays";
    public static final String KEY_ID = "ScheduleDayId";
    public static final String KEY_NAME = "ScheduleDayName";
    public static final String KEY_TITLE = "ScheduleDayTitle";
    public static final String KEY_END = "ScheduleDayEnd";
    public static final String KEY_COLOR = "ScheduleDayColor";

    /**
     * Single shared loader. getScheduleDayForEvent uses it to turn a cursor row into a
     * ScheduleDay, and its constructor registers the JSON field mappings once, when the class
     * initialises.
     */
    public static final ModelLoader LOADER = new ScheduleDayLoader();

    private long mId;
    private String mName;
    private String mTitle;
    /**
     * Start and end are Unix times in seconds: equals multiplies the start by 1000 to build a
     * Date, and the event queries compare both values with event StartTime.
     */
    private long mStart;
    private long mEnd;
    private String mColor;
    /**
     * Only the parcel round trip carries this flag. loadModel never sets it, so days read from the
     * database have it false.
     */
    private boolean mIsRemoved;

    /**
     * Leaves every field at its default until loadModel assigns them.
     */
    public ScheduleDay() {
        //used by ModelLoader
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field in
     * one method without the other shifts every later value.
     */
    private ScheduleDay(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mTitle = in.readString();
        mStart = in.readLong();
        mEnd = in.readLong();
        mColor = in.readString();
        mIsRemoved = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeString(mTitle);
        dest.writeLong(mStart);
        dest.writeLong(mEnd);
        dest.writeString(mColor);
        // The boolean travels as an int, 1 for true and 0 for false, which matches the
        // constructor's == 1 check.
        dest.writeInt(mIsRemoved ? 1 : 0);
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SCHEDULE_DAY;
    }

    public String getName() {
        return mName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getColor() {
        return mColor;
    }

    public long getStart() {
        return mStart;
    }

    public long getEnd() {
        return mEnd;
    }
    
    @Override
    public boolean equals(Object o) {
        // Two days are equal when their ids match, or when their start times fall in the same
        // month and on the same day of month. For example, ids 3 and 7 that both start on 12 July
        // of different years compare equal.
        if (o instanceof ScheduleDay) {
            ScheduleDay otherDay = (ScheduleDay) o;
            // Start is in seconds, so it is scaled to milliseconds. getMonth and getDate then read
            // the month and day of month in the default time zone; the year is not compared.
            Date otherDayDate = new Date(otherDay.getStart() * 1000);
            Date thisDate = new Date(this.getStart() * 1000);

            if (this.mId == otherDay.mId) {
                return true;
            }
            else if (otherDayDate.getMonth() == thisDate.getMonth() && otherDayDate.getDate() == thisDate.getDate()) {
                return true;
            }
        }

        // Other kinds of object, and days that match on neither test, fall back to Model's
        // equality.
        return super.equals(o);
    }

    public static List<ScheduleDay> getDays() {
        return ModelQueries.getAllScheduleDays(DatabaseFactory.getAppDatabase());
    }

    /**
     * Runs one scheduleDayHasEvents query per stored day. The contains check relies on equals, so
     * a later day that shares an id, or a month and day, with a day already kept is dropped. For
     * example, with days 1, 2 and 3, where only days 2 and 3 have events and both fall on the same
     * date, the result holds only day 2.
     */
    public static List<ScheduleDay> getDaysWithEvents() {
        Database database = DatabaseFactory.getAppDatabase();
        List<ScheduleDay> days = ModelQueries.getAllScheduleDays(database);
        List<ScheduleDay> daysWithEvents = new ArrayList<ScheduleDay>();

        for (ScheduleDay day: days) {
            if (scheduleDayHasEvents(day.getStart(), day.getEnd()) && !daysWithEvents.contains(day)) {
                daysWithEvents.add(day);
            }
        }

        return daysWithEvents;
    }

    /**
     * Filters the same way as getDaysWithEvents, but an event counts only when its EndTime is not
     * 0.
     */
    public static List<ScheduleDay> getDaysWithEventsWithEndTimes() {
        Database database = DatabaseFactory.getAppDatabase();
        List<ScheduleDay> days = ModelQueries.getAllScheduleDays(database);
        List<ScheduleDay> daysWithEvents = new ArrayList<ScheduleDay>();

        for (ScheduleDay day: days) {
            if (scheduleDayHasEventsWithEndTimes(day.getStart(), day.getEnd()) && !daysWithEvents.contains(day)) {
                daysWithEvents.add(day);
            }
        }

        return daysWithEvents;
    }

    /**
     * Keeps the days that have at least one event at the given stage, with duplicates removed
     * through equals as above.
     */
    public static List<ScheduleDay> getDaysWithEventsAtStage(long stageId) {
        Database database = DatabaseFactory.getAppDatabase();
        List<ScheduleDay> days = ModelQueries.getAllScheduleDays(database);
        List<ScheduleDay> daysWithEvents = new ArrayList<>();

        for (ScheduleDay day: days) {
            if (scheduleDayHasEventsAtStage(stageId, day.getStart(), day.getEnd()) && !daysWithEvents.contains(day)) {
                daysWithEvents.add(day);
            }
        }

        return daysWithEvents;
    }

    /**
     * eventTypes is placed as is inside the SQL IN list. For example, "2,5" keeps the days that
     * have an event of type 2 or 5.
     */
    public static List<ScheduleDay> getDaysWithEventsWithEventTypes(String eventTypes) {
        Database database = DatabaseFactory.getAppDatabase();
        List<ScheduleDay> days = ModelQueries.getAllScheduleDays(database);
        List<ScheduleDay> daysWithEvents = new ArrayList<ScheduleDay>();

        for (ScheduleDay day: days) {
            if (scheduleDayHasEventsWithEventTypeId(eventTypes, day.getStart(), day.getEnd()) && !daysWithEvents.contains(day)) {
                daysWithEvents.add(day);
            }
        }

        return daysWithEvents;
    }

    public static List<ScheduleDay> getDaysWithEventsWithEventTypesWithEndTimes(String eventTypes) {
        Database database = DatabaseFactory.getAppDatabase();
        List<ScheduleDay> days = ModelQueries.getAllScheduleDays(database);
        List<ScheduleDay> daysWithEvents = new ArrayList<ScheduleDay>();

        for (ScheduleDay day: days) {
            if (scheduleDayHasEventsWithEventTypeIdWithEndTimes(eventTypes, day.getStart(), day.getEnd()) && !daysWithEvents.contains(day)) {
                daysWithEvents.add(day);
            }
        }

        return daysWithEvents;
    }

    /**
     * Keeps the days that have at least one event whose type is not in the list. A day with only
     * listed types is left out; a day with one listed and one unlisted event is kept.
     */
    public static List<ScheduleDay> getDaysWithEventsNotWithEventTypes(String eventTypes) {
        Database database = DatabaseFactory.getAppDatabase();
        List<ScheduleDay> days = ModelQueries.getAllScheduleDays(database);
        List<ScheduleDay> daysWithEvents = new ArrayList<ScheduleDay>();

        for (ScheduleDay day: days) {
            if (scheduleDayDoesNotHaveEventsWithEventTypeId(eventTypes, day.getStart(), day.getEnd()) && !daysWithEvents.contains(day)) {
                daysWithEvents.add(day);
            }
        }

        return daysWithEvents;
    }

    public static List<ScheduleDay> getDaysWithEventsNotWithEventTypesWithEndTimes(String eventTypes) {
        Database database = DatabaseFactory.getAppDatabase();
        List<ScheduleDay> days = ModelQueries.getAllScheduleDays(database);
        List<ScheduleDay> daysWithEvents = new ArrayList<ScheduleDay>();

        for (ScheduleDay day: days) {
            if (scheduleDayDoesNotHaveEventsWithEventTypeIdWithEndTimes(eventTypes, day.getStart(), day.getEnd()) && !daysWithEvents.contains(day)) {
                daysWithEvents.add(day);
            }
        }

        return daysWithEvents;
    }

    /**
     * The range is half-open, so an event starting exactly at dayEnd belongs to the next day. Only
     * the existence of a first row matters, and the finally block closes the cursor whether
     * moveToFirst returns or throws.
     */
    public static boolean scheduleDayHasEvents(long dayStart, long dayEnd) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ?";

        Database database = DatabaseFactory.getAppDatabase();
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(dayStart), String.valueOf(dayEnd)});

        try {
            return cursor.moveToFirst();
        }
        finally {
            cursor.close();
        }
    }

    public static boolean scheduleDayHasEventsWithEndTimes(long dayStart, long dayEnd) {
        // Events whose EndTime is 0 are excluded here, in addition to the range test.
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EndTime != ?";

        Database database = DatabaseFactory.getAppDatabase();
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(dayStart), String.valueOf(dayEnd), "0"});

        try {
            return cursor.moveToFirst();
        }
        finally {
            cursor.close();
        }
    }

    public static boolean scheduleDayHasEventsAtStage(long stageId, long dayStart, long dayEnd) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND StageId=?";

        Database database = DatabaseFactory.getAppDatabase();
        Cursor cursor = database.rawQuery(query, new String[]{
                String.valueOf(dayStart),
                String.valueOf(dayEnd),
                String.valueOf(stageId)
        });

        try {
            return cursor.moveToFirst();
        }
        finally {
            cursor.close();
        }
    }

    /**
     * The id list is concatenated into the SQL text instead of being bound, because one
     * placeholder cannot stand for several IN values. Callers must pass a comma-separated list of
     * ids.
     */
    public static boolean scheduleDayHasEventsWithEventTypeId(String eventTypeIds, long dayStart, long dayEnd) {
        String query = "SELECT EventId " +
                "FROM Events " +
                "WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN (" + eventTypeIds + ")";

        Database database = DatabaseFactory.getAppDatabase();
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(dayStart), String.valueOf(dayEnd)});

        try {
            return cursor.moveToFirst();
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Same as scheduleDayHasEventsWithEventTypeId, with the EndTime != 0 test written directly
     * into the SQL.
     */
    public static boolean scheduleDayHasEventsWithEventTypeIdWithEndTimes(String eventTypeIds, long dayStart, long dayEnd) {
        String query = "SELECT EventId " +
                "FROM Events " +
                "WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN (" + eventTypeIds + ") AND EndTime != 0";

        Database database = DatabaseFactory.getAppDatabase();
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(dayStart), String.valueOf(dayEnd)});

        try {
            return cursor.moveToFirst();
        }
        finally {
            cursor.close();
        }
    }

    /**
     * NOT IN keeps only events whose type matches none of the listed ids.
     */
    public static boolean scheduleDayDoesNotHaveEventsWithEventTypeId(String eventTypeIds, long dayStart, long dayEnd) {
        String query = "SELECT EventId " +
                "FROM Events " +
                "WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN (" + eventTypeIds + ")";

        Database database = DatabaseFactory.getAppDatabase();
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(dayStart), String.valueOf(dayEnd)});

        try {
            return cursor.moveToFirst();
        }
        finally {
            cursor.close();
        }
    }

    public static boolean scheduleDayDoesNotHaveEventsWithEventTypeIdWithEndTimes(String eventTypeIds, long dayStart, long dayEnd) {
        String query = "SELECT EventId " +
                "FROM Events " +
                "WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN (" + eventTypeIds + ") AND EndTime != 0";

        Database database = DatabaseFactory.getAppDatabase();
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(dayStart), String.valueOf(dayEnd)});

        try {
            return cursor.moveToFirst();
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Column name of the start time. The schema, the loader and the JSON mapping read it from
     * here, while getScheduleDayForEvent writes the same name directly in its SQL.
     */
    public static String getKeyStart() {
        return "ScheduleDayStart";
    }

    /**
     * Finds a day whose range covers the whole event: the day starts at or before sStart and ends
     * at or after sEnd. There is no ORDER BY, so when several days qualify, whichever row the
     * database returns first wins. Returns null when no day covers the span, for example an event
     * that crosses from one day into the next.
     */
    public static ScheduleDay getScheduleDayForEvent(long sStart, long sEnd){
        Database database = DatabaseFactory.getAppDatabase();
        Cursor cursor= database.rawQuery("SELECT * FROM ScheduleDays WHERE ScheduleDayStart <= ? AND ScheduleDayEnd >= ?", new String[]{String.valueOf(sStart),String.valueOf(sEnd)});
        try {
            if (cursor.moveToFirst()) {
                return (ScheduleDay)LOADER.loadModel(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * No file descriptors are written to the parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this creator to rebuild instances from a parcel and to allocate typed
     * arrays.
     */
    public static final Parcelable.Creator<ScheduleDay> CREATOR = new Parcelable.Creator<ScheduleDay>() {
        public final ScheduleDay createFromParcel(Parcel in) {
            return new ScheduleDay(in);
        }

        public final ScheduleDay[] newArray(int size) {
            return new ScheduleDay[size];
        }
    };

    static class ScheduleDayLoader extends ModelLoader {

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_ID;
        }

        @Override
        public String getSqlCreateString() {
            // Column types match the reads in loadModel: the id and both times are INTEGER, the
            // rest TEXT. IF NOT EXISTS lets the statement run again against an existing table.
            return "CREATE TABLE IF NOT EXISTS " +
                    KEY_TABLE_NAME + "(" +
                    KEY_ID + " INTEGER PRIMARY KEY," +
                    KEY_NAME + " TEXT," +
                    getKeyStart() + " INTEGER," +
                    KEY_END + " INTEGER," +
                    KEY_COLOR + " TEXT," +
                    KEY_TITLE + " TEXT)";
        }

        /**
         * Each call pairs an incoming JSON field name with the column given to its parser. Only
         * the start differs by name: the ScheduleDayBegin field fills the ScheduleDayStart column.
         */
        private ScheduleDayLoader() {
            putParserHelper("ScheduleDayId", new JsonLongParser(KEY_ID));
            putParserHelper("ScheduleDayName", new JsonStringParser(KEY_NAME));
            putParserHelper("ScheduleDayTitle", new JsonStringParser(KEY_TITLE));
            putParserHelper("ScheduleDayBegin", new JsonLongParser(getKeyStart()));
            putParserHelper("ScheduleDayEnd", new JsonLongParser(KEY_END));
            putParserHelper("ScheduleDayColor", new JsonStringParser(KEY_COLOR));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.SCHEDULE_DAY;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // ScheduleDays is the only subpackage name this loader declares.
            return Arrays.asList("ScheduleDays");
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Model loadModel(Cursor cursor) {
            ScheduleDay scheduleDay = new ScheduleDay();
            scheduleDay.mId = readLong(cursor, KEY_ID);
            scheduleDay.mName = readString(cursor, KEY_NAME);
            scheduleDay.mStart = readLong(cursor, getKeyStart());
            scheduleDay.mEnd = readLong(cursor, KEY_END);
            scheduleDay.mColor = readString(cursor, KEY_COLOR);
            scheduleDay.mTitle = readString(cursor, KEY_TITLE);

            return scheduleDay;
        }
    }
}
