/*
 * Represents one user review of an event, stored as a row of the EventReviews SQLite table and
 * exposed through the ReviewModel getters. Instances come only from the nested loader, which gives
 * the table schema, registers JSON parser helpers for the synced columns and copies each cursor
 * column into a private field. clearDirty resets the IsDirty flag both in memory and in the stored
 * row, matching the row by the review id.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class EventReview extends Model implements ReviewModel {

    /**
     * Shared loader instance. Within this class only the loader calls the private constructor, so
     * every review is built from a cursor row.
     */
    static final public ModelLoader LOADER = new EventReviewLoader();

    public static final String KEY_TABLE = "EventReviews";
    public static final String KEY_ID = "ReviewId";
    public static final String KEY_TITLE = "ReviewTitle";
    public static final String KEY_TEXT = "ReviewText";
    public static final String KEY_TIME = "CreatedOn";
    public static final String KEY_RATING = "Rating";
    public static final String KEY_EVENT_ID = "EventId";
    public static final String KEY_EXTRA_A = "ExtraA";
    public static final String KEY_EXTRA_B = "ExtraB";
    public static final String KEY_EXTRA_C = "ExtraC";
    public static final String KEY_EXTRA_D = "ExtraD";
    public static final String KEY_IS_DIRTY = "IsDirty";

    private long mId;
    private long mEventId;
    private int mRating;
    private String mReviewTitle;
    private String mReviewText;
    private long mReviewDateTime;
    private boolean mIsDirty;

    private EventReview() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_REVIEW;
    }

    /**
     * Always 0 because an event review carries only an event id; getMapPinId and getVendorId
     * return 0 for the same reason.
     */
    @Override
    public long getMenuItemId() {
        return 0;
    }

    @Override
    public long getMapPinId() {
        return 0;
    }

    @Override
    public long getVendorId() {
        return 0;
    }

    @Override
    public long getEventId() {
        return mEventId;
    }

    @Override
    public long getReviewDateTime() {
        return mReviewDateTime;
    }

    @Override
    public int getRating() {
        return mRating;
    }

    @Override
    public String getTitle() {
        return mReviewTitle;
    }

    @Override
    public String getReviewText() {
        return mReviewText;
    }

    public boolean isDirty() {
        return mIsDirty;
    }

    /**
     * Clears the in-memory flag, then writes IsDirty = 0 to this review's EventReviews row.
     */
    public void clearDirty() {
        mIsDirty = false;

        ContentValues values = new ContentValues();
        values.put(KEY_IS_DIRTY, 0);
        Database db = DatabaseFactory.getAppDatabase();

        // The where clause is built by joining the numeric id, so mId 42 gives "ReviewId=42". The
        // in-memory flag is cleared before the update runs, so it reads false even if the update
        // throws or matches no row.
        db.update(KEY_TABLE, values, KEY_ID + "=" + mId);
    }

    static class EventReviewLoader extends ModelLoader {

        /**
         * Parser helpers are registered only for event id, rating, title, text and time. ReviewId
         * and IsDirty have no helper here.
         */
        private EventReviewLoader() {
            putParserHelper(EventReview.KEY_EVENT_ID, new JsonLongParser(EventReview.KEY_EVENT_ID));
            putParserHelper(EventReview.KEY_RATING, new JsonLongParser(EventReview.KEY_RATING));
            putParserHelper(EventReview.KEY_TITLE, new JsonStringParser(EventReview.KEY_TITLE));
            putParserHelper(EventReview.KEY_TEXT, new JsonStringParser(EventReview.KEY_TEXT));
            putParserHelper(EventReview.KEY_TIME, new JsonLongParser(EventReview.KEY_TIME));
        }

        @Override
        public String getTableName() {
            return KEY_TABLE;
        }

        @Override
        public String getSqlCreateString() {

            // ReviewId is an AUTOINCREMENT primary key, so SQLite assigns ids on insert and does
            // not reuse the ids of deleted rows. IsDirty is stored as an INTEGER and read back as
            // a boolean in loadModel.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE + "("

                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_EVENT_ID + " INTEGER,"
                    + KEY_RATING + " INTEGER,"
                    + KEY_TITLE + " TEXT,"
                    + KEY_TEXT + " TEXT,"
                    + KEY_TIME + " INTEGER,"
                    + KEY_IS_DIRTY + " INTEGER"

                    + ")";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE);
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT_REVIEW;
        }

        @Override
        public Model loadModel(Cursor cursor) {
            EventReview review = new EventReview();

            // Each field is read by column name through the ModelLoader helpers, so the order of
            // columns in the cursor does not matter.
            review.mId = this.readLong(cursor, KEY_ID);
            review.mEventId = this.readLong(cursor, KEY_EVENT_ID);
            review.mRating = this.readInt(cursor, KEY_RATING);
            review.mReviewTitle = this.readString(cursor, KEY_TITLE);
            review.mReviewText = this.readString(cursor, KEY_TEXT);
            review.mReviewDateTime = this.readLong(cursor, KEY_TIME);
            review.mIsDirty = this.readBoolean(cursor, KEY_IS_DIRTY);

            return review;
        }

        @Override
        public String getIdColumnName() {
            return KEY_ID;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }
    }
}
