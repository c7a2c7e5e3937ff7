/*
 * Holds map pin categories (name, sort order, color, grouping flag and icon URL) and reads and
 * writes them in the MapPinCategories SQLite table. MapPinCategoryLoader registers JSON parsers
 * per column and builds instances from a cursor through loadModel. loadCategories, loadCategory
 * and getCategoryIdsInOrder query the app database from DatabaseFactory directly. The two direct
 * loaders fill only id, name, sort order and color, so CanGroup and IconUrl come back only through
 * loadModel. getContentValues writes every field under the column names used by the CREATE TABLE
 * string.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MapPinCategories extends Model {

    /**
     * The KEY_ constants below serve both as column names and as the JSON keys registered with the
     * loader.
     */
    public static final String TABLE_NAME = "MapPinCategories";
    
    public static final String KEY_CATEGORY_NAME = "MapPinCategoryName";
    public static final String KEY_CATEGORY_ID = "MapPinCategoryId";
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_CATEGORY_COLOR = "CategoryColor";
    public static final String KEY_CAN_GROUP = "CanGroup";
    public static final String KEY_ICON_URL = "IconUrl";

    /**
     * Because the loader's constructor is private, this is the only instance available outside
     * this class.
     */
    public final static MapPinCategoryLoader LOADER = new MapPinCategoryLoader();
    
    private long mId;
    private String mName;
    private int mSortOrder;
    private String mColor;
    private String mIconUrl;
    private boolean mCanGroup;

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_CATEGORY;
    }

    public void setId(long id) { this.mId = id; }
    @Override
    public long getId() { return mId; }

    public void setName(String name) { this.mName = name; }
    public String getName() { return mName; }
    
    public void setSortOrder(int sortOrder) { this.mSortOrder = sortOrder; }
    public int getSortOrder() { return mSortOrder; }
    
    /**
     * There is no setter, so mColor is set only by the loaders in this file.
     */
    public String getColor() { return mColor; }
    
    public void setCanGroup(boolean canGroup) { mCanGroup = canGroup; }
    public boolean canGroup() { return mCanGroup; }
    
    public void setIconUrl(String iconUrl) { this.mIconUrl = iconUrl; }
    public String getIconUrl() { return mIconUrl; }

    /**
     * Writes all six fields into the supplied ContentValues and returns the same object. CanGroup
     * is stored in an INTEGER column.
     */
    @Override
    public ContentValues getContentValues(ContentValues values) {
        values.put(KEY_CATEGORY_ID, mId);
        values.put(KEY_CATEGORY_NAME, mName);
        values.put(KEY_SORT_ORDER, mSortOrder);
        values.put(KEY_CATEGORY_COLOR, mColor);
        values.put(KEY_CAN_GROUP, mCanGroup);
        values.put(KEY_ICON_URL, mIconUrl);
        return values;
    }

    public static class MapPinCategoryLoader extends ModelLoader {
        /**
         * Registers one typed JSON parser per column, keyed by the column name, so incoming JSON
         * maps directly onto the table.
         */
        private MapPinCategoryLoader() {
            putParserHelper(KEY_CATEGORY_ID, new JsonLongParser(KEY_CATEGORY_ID));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
            putParserHelper(KEY_CATEGORY_NAME, new JsonStringParser(KEY_CATEGORY_NAME));
            putParserHelper(KEY_CATEGORY_COLOR, new JsonStringParser(KEY_CATEGORY_COLOR));
            putParserHelper(KEY_CAN_GROUP, new JsonBooleanParser(KEY_CAN_GROUP));
            putParserHelper(KEY_ICON_URL, new JsonStringParser(KEY_ICON_URL));
        }
        
        @Override
        public ModelType getModelType() {
            return ModelType.MAP_PIN_CATEGORY;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(new String[] {"MapPinCategory"});
        }

        @Override
        public Model loadModel(Cursor cursor) {
            MapPinCategories model = new MapPinCategories();

            model.mId = readLong(cursor, KEY_CATEGORY_ID);
            model.mName = readString(cursor, KEY_CATEGORY_NAME);
            model.mSortOrder = optInt(cursor, KEY_SORT_ORDER);
            model.mColor = optString(cursor, KEY_CATEGORY_COLOR);
            // This is the only loader in the class that fills CanGroup and IconUrl.
            model.mCanGroup = optBoolean(cursor, KEY_CAN_GROUP);
            model.mIconUrl = optString(cursor, KEY_ICON_URL);
            
            return model;
        }
        
        /**
         * Returns every row of the table in whatever order the query yields, since there is no
         * ORDER BY. An empty table or a null cursor gives an empty list. Id and name are required:
         * getColumnIndexOrThrow throws IllegalArgumentException if either column is missing.
         * CanGroup and IconUrl are not read, so they stay false and null.
         */
        public List<MapPinCategories> loadCategories() {
            List<MapPinCategories> categories = new ArrayList<>();
            Cursor cursor = DatabaseFactory.getAppDatabase().query(TABLE_NAME,
                    null, null, null, null, null, null);
            
            if (cursor != null) {
                try {
                    while(cursor.moveToNext()) {
                        MapPinCategories category = new MapPinCategories();
                        category.mId = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_CATEGORY_ID));
                        category.mName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CATEGORY_NAME));
                        
                        // getColumnIndex returns -1 when the column is not in the result. In that
                        // case sort order stays 0 and color stays null instead of the load
                        // failing.
                        final int sortOrderIndex = cursor.getColumnIndex(KEY_SORT_ORDER);
                        if (sortOrderIndex != -1) {
                            category.mSortOrder = cursor.getInt(sortOrderIndex);
                        }
                        
                        final int categoryColorIndex = cursor.getColumnIndex(KEY_CATEGORY_COLOR);
                        if (categoryColorIndex != -1) {
                            category.mColor = cursor.getString(categoryColorIndex);
                        }
                        
                        categories.add(category);
                    }
                } finally {
                    // Closing in finally releases the cursor even when getColumnIndexOrThrow
                    // throws partway through the loop.
                    cursor.close();
                }
            }
            
            return categories;
        }
        
        /**
         * Returns category ids sorted by SortOrder ascending. Rows with equal sort order have no
         * defined relative order, and SQLite sorts NULL sort orders first. Turning the cursor into
         * the list is left to Utils.convertCursorToIds.
         */
        public List<Long> getCategoryIdsInOrder() {
            Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(
                    "SELECT " + KEY_CATEGORY_ID + " FROM " + TABLE_NAME + " ORDER BY " + KEY_SORT_ORDER);
            return Utils.convertCursorToIds(cursor);
        }
        
        /**
         * Looks up one category by primary key, passing the id as a bound argument. It returns
         * null when no row matches or no cursor comes back. Like loadCategories, it fills only id,
         * name, sort order and color.
         */
        public MapPinCategories loadCategory(long id) {
            Cursor cursor = DatabaseFactory.getAppDatabase().query(TABLE_NAME, null, 
                    KEY_CATEGORY_ID + "=?", new String[] { Long.toString(id) }, null, null, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        MapPinCategories category = new MapPinCategories();
                        category.mId = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_CATEGORY_ID));
                        category.mName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CATEGORY_NAME));
                        
                        final int sortOrderIndex = cursor.getColumnIndex(KEY_SORT_ORDER);
                        if (sortOrderIndex != -1) {
                            category.mSortOrder = cursor.getInt(sortOrderIndex);
                        }
                        
                        final int categoryColorIndex = cursor.getColumnIndex(KEY_CATEGORY_COLOR);
                        if (categoryColorIndex != -1) {
                            category.mColor = cursor.getString(categoryColorIndex);
                        }
                        
                        return category;
                    } else {
                        return null;
                    }
                } finally {
                    cursor.close();
                }
            }

            return null;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_CATEGORY_ID;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getSqlCreateString() {
            // Column types follow the field types, with the boolean CanGroup kept as INTEGER.
            return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" +
                    KEY_CATEGORY_ID + " INTEGER PRIMARY KEY, " +
                    KEY_SORT_ORDER + " INTEGER, " +
                    KEY_CATEGORY_NAME + " TEXT, " +
                    KEY_CATEGORY_COLOR + " TEXT, " +
                    KEY_CAN_GROUP + " INTEGER, " +
                    KEY_ICON_URL + " TEXT)";
        }
    }
}
