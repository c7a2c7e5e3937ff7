/*
 * Describes one kind of map pin: its names, category, marker and symbol images, symbol placement
 * and sort settings, stored as a row of the MapPinTypes table. The nested loader is the only code
 * that fills the private fields. It registers a JSON parser per field, builds an instance from a
 * cursor row, and supplies the table name, id column and CREATE TABLE statement. getContentValues
 * goes the other way but carries only a few columns. LOADER is the single shared loader instance
 * that MasterModelLoader registers under this table name.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class MapPinTypes extends Model {

    /**
     * Each key is both a column name in the CREATE TABLE statement and the name the loader parses
     * and reads by. Fields without a constant use the same strings written as literals in the
     * loader.
     */
    public static final String KEY_MAP_PIN_TYPE_ID = "MapPinTypeId";
    public static final String KEY_MAP_PIN_TYPE_NAME = "MapPinTypeName";
    public static final String KEY_MAP_PIN_TYPE_DISPLAY_NAME = "MapPinTypeDisplayName";
    public static final String KEY_MAP_PIN_CATEGORY_ID = "MapPinCategoryId";
    public static final String KEY_MARKER_IMAGE_COLOR = "MarkerImageColor";
    public static final String KEY_MARKER_IMAGE_URL = "MarkerImageUrl";
    public static final String KEY_SYMBOL_IMAGE_COLOR = "SymbolImageColor";
    public static final String KEY_SYMBOL_IMAGE_PLACEMENT_X = "SymbolImagePlacementX";
    public static final String KEY_SYMBOL_IMAGE_PLACEMENT_Y = "SymbolImagePlacementY";
    public static final String KEY_SYMBOL_IMAGE_URL = "SymbolImageUrl";
    public static final String KEY_START_SORT_TYPE_ID = "StartSortTypeId";
    public static final String KEY_SORT_ORDER = "SortOrder";

    /**
     * Built once when the class initialises. MasterModelLoader finds it both by MAP_PIN_TYPE and
     * by the subpackage name MapPinTypes.
     */
    public static final ModelLoader LOADER = new MapPinTypeLoader();

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_TYPE;
    }

    @Override
    public long getId() {
        return mId;
    }

    //region Getters and Setters
    public void setId(final long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(final String displayName) {
        mDisplayName = displayName;
    }

    public boolean isGeneric() {
        return mIsGeneric;
    }

    public boolean isRemoved() {
        return mIsRemoved;
    }

    public boolean isReviewable() {
        return mIsReviewable;
    }

    public boolean isAlwaysVisible() {
        return mIsAlwaysVisible;
    }

    public long getMapPinCategoryId() {
        return mPinCategoryId;
    }

    public void setMapPinCategoryId(final long mapPinCategoryId) {
        mPinCategoryId = mapPinCategoryId;
    }

    public String getMapPinTypeImage() {
        return mMapPinTypeImage;
    }

    public String getMarkerImageColor() {
        return mMarkerImageColor;
    }

    public String getMarkerImageUrl() {
        return mMarkerImageUrl;
    }

    public String getSymbolImageColor() {
        return mSymbolImageColor;
    }

    public String getSymbolImageUrl() {
        return mSymbolImageUrl;
    }

    /**
     * X and Y come from INTEGER columns read with readLong, and from JSON through long parsers.
     */
    public long getSymbolPlacementX() {
        return mSymbolImagePlacementX;
    }

    public long getSymbolPlacementY() {
        return mSymbolImagePlacementY;
    }

    /**
     * Read from the cursor with readInt, although the JSON side registers a long parser for
     * StartSortTypeId.
     */
    public int getStartSortTypeId() {
        return mStartSortTypeId;
    }

    public void setStartSortTypeId(final int startSortTypeId) {
        mStartSortTypeId = startSortTypeId;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(final int sortOrder) {
        mSortOrder = sortOrder;
    }

    //endregion

    public ContentValues getContentValues() {
        // Only the id, name, display name and sort order are put. The category, visibility flags,
        // image and placement fields are left out of the returned values.
        final ContentValues cv = new ContentValues();
        // KEY_MAP_PIN_TYPE_ID is the primary key column, so the values carry the row's identity.
        cv.put(KEY_MAP_PIN_TYPE_ID, mId);
        cv.put(KEY_MAP_PIN_TYPE_NAME, mName);
        cv.put(KEY_MAP_PIN_TYPE_DISPLAY_NAME, mDisplayName);

        cv.put(KEY_SORT_ORDER, mSortOrder);
        return cv;
    }

    /**
     * These fields are written straight from the cursor by MapPinTypeLoader.loadModel. Most have
     * getters only, so loaded values change only through the few setters above.
     */
    private long mId;
    private String mName;
    private String mDisplayName;
    private boolean mIsGeneric;
    private boolean mIsRemoved;
    private boolean mIsReviewable;
    private long mPinCategoryId;
    private boolean mIsAlwaysVisible;
    private String mMapPinTypeImage;
    private String mMarkerImageColor;
    private String mMarkerImageUrl;
    private String mSymbolImageColor;
    private String mSymbolImageUrl;
    private long mSymbolImagePlacementX;
    private long mSymbolImagePlacementY;
    private int mStartSortTypeId;
    private int mSortOrder;

    static class MapPinTypeLoader extends ModelLoader {

        /**
         * Registers one parser per JSON field, keyed by the same name as the column. IsRemoved and
         * MapPinTypeImage have columns but no parser here, yet loadModel still reads IsRemoved
         * back.
         */
        private MapPinTypeLoader() {
            putParserHelper(KEY_MAP_PIN_TYPE_ID, new JsonLongParser(KEY_MAP_PIN_TYPE_ID));
            putParserHelper(KEY_MAP_PIN_TYPE_NAME, new JsonStringParser(KEY_MAP_PIN_TYPE_NAME));
            putParserHelper(KEY_MAP_PIN_TYPE_DISPLAY_NAME, new JsonStringParser(KEY_MAP_PIN_TYPE_DISPLAY_NAME));
            putParserHelper("IsGeneric", new JsonBooleanParser("IsGeneric"));
            putParserHelper("IsReviewable", new JsonBooleanParser("IsReviewable"));
            putParserHelper("MapPinCategoryId", new JsonLongParser("MapPinCategoryId"));
            putParserHelper("IsAlwaysVisible", new JsonBooleanParser("IsAlwaysVisible"));
            putParserHelper("MarkerImageColor", new JsonStringParser("MarkerImageColor"));
            putParserHelper("MarkerImageUrl", new JsonStringParser("MarkerImageUrl"));
            putParserHelper("SymbolImageColor", new JsonStringParser("SymbolImageColor"));
            putParserHelper("SymbolImagePlacementX", new JsonLongParser("SymbolImagePlacementX"));
            putParserHelper("SymbolImagePlacementY", new JsonLongParser("SymbolImagePlacementY"));
            putParserHelper("SymbolImageUrl", new JsonStringParser("SymbolImageUrl"));
            putParserHelper("StartSortTypeId", new JsonLongParser("StartSortTypeId"));
            putParserHelper("SortOrder", new JsonLongParser("SortOrder"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP_PIN_TYPE;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // The name MasterModelLoader uses as a key in its name map to find this loader.
            return Arrays.asList("MapPinTypes");
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Expects the cursor already placed on a row, as MasterModelLoader does with
            // moveToFirst before calling. Each field is read by its column name.
            final MapPinTypes mapPinType = new MapPinTypes();

            mapPinType.mId = readLong(cursor, KEY_MAP_PIN_TYPE_ID);
            mapPinType.mName = readString(cursor, KEY_MAP_PIN_TYPE_NAME);
            mapPinType.mDisplayName = readString(cursor, KEY_MAP_PIN_TYPE_DISPLAY_NAME);
            mapPinType.mIsGeneric = readBoolean(cursor, "IsGeneric");
            mapPinType.mIsRemoved = readBoolean(cursor, "IsRemoved");
            mapPinType.mIsReviewable = readBoolean(cursor, "IsReviewable");
            mapPinType.mPinCategoryId = readLong(cursor, "MapPinCategoryId");
            mapPinType.mIsAlwaysVisible = readBoolean(cursor, "IsAlwaysVisible");
            mapPinType.mMarkerImageColor = readString(cursor, "MarkerImageColor");
            mapPinType.mMarkerImageUrl = readString(cursor, "MarkerImageUrl");
            mapPinType.mSymbolImageColor = readString(cursor, "SymbolImageColor");
            mapPinType.mSymbolImagePlacementX = readLong(cursor, "SymbolImagePlacementX");
            mapPinType.mSymbolImagePlacementY = readLong(cursor, "SymbolImagePlacementY");
            mapPinType.mSymbolImageUrl = readString(cursor, "SymbolImageUrl");
            mapPinType.mStartSortTypeId = readInt(cursor, "StartSortTypeId");
            mapPinType.mSortOrder = readInt(cursor, "SortOrder");

            return mapPinType;
        }

        @Override
        public String getIdColumnName() {
            return KEY_MAP_PIN_TYPE_ID;
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS lets the statement run again on an existing database without error.
            // MapPinTypeId, declared INTEGER PRIMARY KEY, is the SQLite rowid alias. SQLite has no
            // separate boolean type, so the BOOLEAN columns get numeric affinity and hold the
            // values readBoolean reads back.
            return "CREATE TABLE IF NOT EXISTS MapPinTypes(" +
                    "MapPinTypeId INTEGER PRIMARY KEY," +
                    "MapPinTypeName TEXT," +
                    "MapPinTypeDisplayName TEXT," +
                    "IsGeneric BOOLEAN," +
                    "IsRemoved BOOLEAN," +
                    "IsReviewable BOOLEAN," +
                    "MapPinCategoryId INTEGER," +
                    "IsAlwaysVisible BOOLEAN," +
                    "MapPinTypeImage TEXT," +
                    "MarkerImageColor TEXT," +
                    "MarkerImageUrl TEXT," +
                    "SymbolImageColor TEXT," +
                    "SymbolImagePlacementX INTEGER," +
                    "SymbolImagePlacementY INTEGER," +
                    "SymbolImageUrl TEXT," +
                    "StartSortTypeId INTEGER," +
                    "SortOrder INTEGER)";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // Returns null, so callers get no column map for this table.
            return null;
        }

        @Override
        public String getTableName() {
            // Must match the table in getSqlCreateString. MasterModelLoader.loadModel builds its
            // SELECT from this name and getIdColumnName.
            return "MapPinTypes";
        }
    }

}
