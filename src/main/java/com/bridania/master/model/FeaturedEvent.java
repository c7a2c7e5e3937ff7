/*
 * Models an event placed in the featured list, stored in the FeaturedEvents table with its event
 * id, a featured-type id, a sort position and a removed flag. The nested loader defines the schema
 * and parser helpers and rebuilds instances from cursor rows. Two static queries read the whole
 * table in SortOrder order. One returns the models, and the other returns only the event ids that
 * ModelQueries.getEventIsFeatured confirms. The class also implements Parcelable, so writeToParcel
 * and the Parcel constructor must handle the fields in the same order.
 */
package com.bridania.master.model;

import android.content.ContentValues;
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
import java.util.HashMap;

public class FeaturedEvent extends Model implements Parcelable {

    public static final long NO_ID = -1;

    public static final ModelLoader LOADER = new FeaturedEventLoader();

    public static final String KEY_TABLE_NAME = "FeaturedEvents";
    public static final String KEY_ID = "FestAppFeaturedEventId";
    public static final String KEY_EVENT_ID = "EventId";
    public static final String KEY_EVENT_TYPE_ID = "FeaturedEventTypeId";
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_IS_REMOVED = "IsRemoved";

    private long mId;
    private long mEventId;
    private long mFeaturedEventTypeId;
    private int mSortOrder;
    private boolean mIsRemoved;

    public FeaturedEvent() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, event id, type id, sort
     * order, then the removed flag as an int where 1 means true.
     */
    public FeaturedEvent(Parcel in) {
        mId = in.readLong();
        mEventId = in.readLong();
        mFeaturedEventTypeId = in.readLong();
        mSortOrder = in.readInt();
        mIsRemoved = (in.readInt() == 1);
    }

    @Override
    public long getId() {
        return mId;
    }

    public long getEventId() {
        return mEventId;
    }

    public long getFeaturedEventTypeId() {
        return mFeaturedEventTypeId;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public boolean isRemoved() {
        return mIsRemoved;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEATURED_EVENT;
    }


    /**
     * Fills and returns the caller's ContentValues instead of a new one. Values already in it are
     * kept unless one of these keys replaces them.
     */
    public ContentValues getContentValues(ContentValues contentValues) {

        contentValues.put(KEY_ID, mId);
        contentValues.put(KEY_EVENT_ID, mEventId);
        contentValues.put(KEY_SORT_ORDER, mSortOrder);
        contentValues.put(KEY_IS_REMOVED, mIsRemoved);

        return contentValues;
    }

    public static ArrayList<Long> getAllFeaturedEvents() {

        ArrayList<Long> eventIds = new ArrayList<>();

        Database appDatabase = DatabaseFactory.getAppDatabase();

        // Rows come back in ascending SortOrder, so the returned ids keep the featured ordering.
        Cursor cursor = appDatabase.rawQuery("SELECT * FROM " + KEY_TABLE_NAME + " ORDER BY " + KEY_SORT_ORDER + " ASC");

        if (cursor != null) {

            try {

                if (cursor.moveToFirst()) {
                    do {

                        FeaturedEvent model = (FeaturedEvent) LOADER.loadModel(cursor);

                        // A row is kept only when ModelQueries.getEventIsFeatured returns true for
                        // its event id. Two kept rows with the same event id add that id twice.
                        if (ModelQueries.getEventIsFeatured(appDatabase, model.getEventId()))
                            eventIds.add(model.getEventId());

                    } while (cursor.moveToNext());
                }

            } finally {
                // Closing the cursor in finally releases it even if loadModel or the featured
                // check throws. A null cursor skips the loop and yields an empty list.
                cursor.close();
            }
        }

        return eventIds;
    }

    public static ArrayList<FeaturedEvent> getFeaturedEvents() {

        ArrayList<FeaturedEvent> events = new ArrayList<>();
        Database appDatabase = DatabaseFactory.getAppDatabase();

        Cursor cursor = appDatabase.rawQuery("SELECT * FROM " + KEY_TABLE_NAME + " ORDER BY " + KEY_SORT_ORDER + " ASC");

        if (cursor != null) {

            try {

                if (cursor.moveToFirst()) {
                    do {
                        // Unlike getAllFeaturedEvents, every row is returned, including rows whose
                        // IsRemoved flag is set.
                        FeaturedEvent model = (FeaturedEvent) LOADER.loadModel(cursor);
                        events.add(model);
                    } while (cursor.moveToNext());
                }

            } finally {
                cursor.close();
            }
        }

        return events;
    }


    static class FeaturedEventLoader extends ModelLoader {

        protected FeaturedEventLoader() {
            // getIdColumnName just returns KEY_ID, so this registers the helper under
            // FestAppFeaturedEventId.
            putParserHelper(getIdColumnName(), new JsonLongParser(getIdColumnName()));
            putParserHelper(KEY_EVENT_ID, new JsonLongParser(KEY_EVENT_ID));
            putParserHelper(KEY_EVENT_TYPE_ID, new JsonLongParser(KEY_EVENT_TYPE_ID));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
            putParserHelper(KEY_IS_REMOVED, new JsonBooleanParser(KEY_IS_REMOVED));
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getSqlCreateString() {

            // Because the key type is spelled LONG rather than INTEGER, SQLite does not treat this
            // primary key as an alias of the rowid.
            return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" +

                    getIdColumnName() + " LONG PRIMARY KEY," +
                    KEY_EVENT_ID + " LONG," +
                    KEY_EVENT_TYPE_ID + " LONG," +

                    //Cell Ordering
                    KEY_SORT_ORDER + " INTEGER," +

                    //Boolean value if Cell has been removed.
                    KEY_IS_REMOVED + " INTEGER" +

                    ")";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FEATURED_EVENT;
        }

        @Override
        public Model loadModel(Cursor cursor) {
            FeaturedEvent model = new FeaturedEvent();

            model.mId = readLong(cursor, getIdColumnName());
            model.mEventId = readLong(cursor, KEY_EVENT_ID);
            model.mSortOrder = readInt(cursor, KEY_SORT_ORDER);
            model.mIsRemoved = readBoolean(cursor, KEY_IS_REMOVED);

            return model;
        }

        @Override
        public String getIdColumnName() {
            return KEY_ID;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(getTableName());
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mEventId);
        dest.writeLong(mFeaturedEventTypeId);
        dest.writeInt(mSortOrder);
        // The removed flag is written as 1 or 0, and the Parcel constructor maps 1 back to true.
        dest.writeInt(mIsRemoved ? 1 : 0);
    }

    /**
     * CREATOR lets Android rebuild instances from a Parcel through the Parcel constructor, and
     * newArray supplies typed arrays of the requested size.
     */
    public static final Parcelable.Creator<FeaturedEvent> CREATOR
            = new Parcelable.Creator<FeaturedEvent>() {

        public FeaturedEvent createFromParcel(Parcel in) {
            return new FeaturedEvent(in);
        }

        public FeaturedEvent[] newArray(int size) {
            return new FeaturedEvent[size];
        }
    };
}
