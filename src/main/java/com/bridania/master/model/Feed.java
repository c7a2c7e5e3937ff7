/*
 * Feed pairs a numeric id with a name and is stored in the Feeds table. FeedLoader supplies the
 * table name, the CREATE statement, the parser registrations and the conversion of a cursor row
 * into a Feed, using the private no-argument constructor and setting the fields directly.
 * getContentValues goes the other way with the same KEY_ID and KEY_NAME constants, so reading and
 * writing use identical column names.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class Feed extends Model {
    private long mId;
    private String mName;

    /**
     * Used by FeedLoader.loadModel, which sets both fields right after construction.
     */
    private Feed() {   }

    public Feed(long id, String name) {
        this.mId = id;
        this.mName = name;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setName(String name) {
        this.mName = name;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEED;
    }

    public static final ModelLoader LOADER = new FeedLoader();

    public String getName() {
        return mName;
    }

    /**
     * Puts id and name into the given ContentValues and returns that same object; a null name is
     * put as a null value.
     */
    public ContentValues getContentValues(ContentValues values) {
        values.put(FeedLoader.KEY_ID, mId);
        values.put(FeedLoader.KEY_NAME, mName);
        return values;
    }

    static class FeedLoader extends ModelLoader {

        public static final String KEY_ID = "AppFeedId";
        public static final String KEY_NAME = "FeedName";

        private FeedLoader() {
            putParserHelper(KEY_ID, new JsonLongParser(KEY_ID));
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FEED;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("Feeds");
        }

        @Override
        public String getTableName() {
            return "Feeds";
        }

        @Override
        public String getSqlCreateString() {
            // INTEGER PRIMARY KEY makes AppFeedId an alias of SQLite's rowid, so each feed id is a
            // unique integer.
            return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" +
                    KEY_ID + " INTEGER PRIMARY KEY," +
                    KEY_NAME + " TEXT" +
                    ")";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Model loadModel(final Cursor c) {
            final Feed model = new Feed();

            model.mId = readLong(c, KEY_ID);
            model.mName = readString(c, KEY_NAME);

            return model;
        }

        @Override
        public String getIdColumnName() {
            return KEY_ID;
        }
    }
}
