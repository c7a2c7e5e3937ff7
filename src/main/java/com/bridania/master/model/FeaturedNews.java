/*
 * Maps rows of the FeaturedNews table to FeaturedNews objects, builds ContentValues for writing
 * them, and flattens them into a Parcel so they can be passed between Android components. The
 * static LOADER, a FeaturedNewsLoader, holds the table name, the CREATE statement, the
 * column-to-parser registrations and the cursor-to-object conversion. getFeaturedNews opens the
 * app database, runs an ordered query and hands each row to that loader. writeToParcel and the
 * Parcel constructor must keep the same field order, because the parcel carries no field names.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class FeaturedNews extends Model implements Parcelable {

    public static final String KEY_TABLE_NAME = "FeaturedNews";

    /**
     * Column keys shared by the query, ContentValues and the loader; KEY_ID is also what
     * getIdColumnName returns, so it names the primary key column.
     */
    public static final String KEY_ID = "FestAppFeaturedNewsId";
        public static final String KEY_NEWS_ID = "NewsId";
        public static final String KEY_NEWS_TYPE_ID = "FeaturedNewsTypeId";
        public static final String KEY_SORT_ORDER = "SortOrder";
        public static final String KEY_IS_REMOVED = "IsRemoved";


    private long mId;
    private long mNewsId;
    private long mFeaturedNewsTypeId;
    private int mSortOrder;
    private boolean mIsRemoved;


    /**
     * Single loader instance that getFeaturedNews uses to turn each cursor row into a
     * FeaturedNews.
     */
    public static final ModelLoader LOADER = new FeaturedNewsLoader();
    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor, which reads
     * fields back in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<FeaturedNews> CREATOR = new Parcelable.Creator<FeaturedNews>() {

        @Override
        public FeaturedNews createFromParcel(Parcel source) {
            return new FeaturedNews(source);
        }

        @Override
        public FeaturedNews[] newArray(int size) {
            return new FeaturedNews[size];
        }
    };

    public FeaturedNews() {

    }

    public void setId(long id) {
        mId = id;
    }

    @Override
    public long getId() {
        return mId;
    }

    public void setNewsId(long newsId) {
        mNewsId = newsId;
    }

    public long getNewsId() {
        return mNewsId;
    }

    public long getFeaturedNewsTypeId() {
        return mFeaturedNewsTypeId;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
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
     * Puts id, news id, sort order and removed flag into the caller's ContentValues under the
     * column keys and returns that same object, so calls can be chained; FeaturedNewsTypeId is not
     * among the values put here.
     */
    public ContentValues getContentValues(ContentValues contentValues) {
        contentValues.put(KEY_ID, mId);
        contentValues.put(KEY_NEWS_ID, mNewsId);
        contentValues.put(KEY_SORT_ORDER, mSortOrder);
        contentValues.put(KEY_IS_REMOVED, mIsRemoved);

        return contentValues;
    }

    /**
     * Returns rows whose SortOrder is not null, lowest SortOrder first. The limit text is appended
     * after LIMIT as it stands, so "3" yields at most three items. An empty table or a null cursor
     * gives an empty list, not null.
     */
    public static ArrayList<FeaturedNews> getFeaturedNews(String limit) {
        ArrayList<FeaturedNews> featuredNews = new ArrayList<>();

        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM "+KEY_TABLE_NAME+" WHERE "+KEY_SORT_ORDER+" NOT null ORDER BY "+KEY_SORT_ORDER+" ASC LIMIT "+limit);

        // The finally block closes the cursor even when loadModel throws partway through the rows.
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // loadModel is declared to return Model; the cast holds because
                    // FeaturedNewsLoader.loadModel always builds a FeaturedNews.
                    FeaturedNews featuredNewsObject = (FeaturedNews) LOADER.loadModel(cursor);
                    featuredNews.add(featuredNewsObject);

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return featuredNews;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mNewsId);
        dest.writeLong(mFeaturedNewsTypeId);
        dest.writeInt(mSortOrder);

        // The flag travels as an int, 1 for true and 0 for false; the reader treats only 1 as
        // true.
        dest.writeInt(mIsRemoved ? 1 : 0);
    }

    /**
     * Reads in exactly the order writeToParcel writes: three longs, then the sort order int, then
     * the flag int. Changing one side without the other shifts every later field.
     */
    public FeaturedNews(Parcel source) {
        mId = source.readLong();
        mNewsId = source.readLong();
        mFeaturedNewsTypeId = source.readLong();
        mSortOrder = source.readInt();
        mIsRemoved = source.readInt() == 1;
    }

    static class FeaturedNewsLoader extends ModelLoader {

        protected FeaturedNewsLoader() {
            // getIdColumnName only returns the KEY_ID constant, so calling it from the constructor
            // gives the same key used everywhere else.
            putParserHelper(getIdColumnName(), new JsonLongParser(getIdColumnName()));
            putParserHelper(KEY_NEWS_ID, new JsonLongParser(KEY_NEWS_ID));
            putParserHelper(KEY_NEWS_TYPE_ID, new JsonLongParser(KEY_NEWS_TYPE_ID));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
            putParserHelper(KEY_IS_REMOVED, new JsonBooleanParser(KEY_IS_REMOVED));
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS lets this run against a database that already has the table without
            // failing. Declared as LONG, the id column gets SQLite's NUMERIC affinity and is not a
            // rowid alias the way an INTEGER PRIMARY KEY column would be.
            return "CREATE TABLE IF NOT EXISTS " + getTableName() +
                    "(" +
                        KEY_ID + " LONG PRIMARY KEY," +
                        KEY_NEWS_ID + " LONG," +
                        KEY_NEWS_TYPE_ID + " LONG," +
                        KEY_SORT_ORDER + " INTEGER," +
                        KEY_IS_REMOVED + " INTEGER" +
                    ")";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // The table name is also the only supported subpackage name.
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FEATURED_EVENT;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Model loadModel(Cursor c) {
            // Builds a new object from the row the cursor currently points at; the type id is not
            // read here, so it stays 0 on loaded objects.
            FeaturedNews model = new FeaturedNews();
            model.mId = readLong(c, getIdColumnName());
            model.mNewsId = readLong(c, KEY_NEWS_ID);
            model.mSortOrder = readInt(c, KEY_SORT_ORDER);
            model.mIsRemoved = readBoolean(c, KEY_IS_REMOVED);

            return model;
        }

        @Override
        public String getIdColumnName() {
            return KEY_ID;
        }
    }
}
