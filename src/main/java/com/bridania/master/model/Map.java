/*
 * Holds one map's settings as a plain object and translates it between three forms: parsed JSON, a
 * row of the SQLite "Maps" table, and ContentValues for writing that row. The shared LOADER
 * registers one JSON parser helper per key, rebuilds a Map from a Cursor in loadModel, and
 * supplies the CREATE TABLE statement and id column. getContentValues is the reverse of loadModel:
 * it writes every field under the same key that loadModel reads. Because one set of KEY_ strings
 * names the JSON keys, the columns and the ContentValues entries, a field added here must appear
 * in the parser registration, loadModel, the create string and getContentValues.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * Each instance mirrors one row of the Maps table; until a loader or setter fills them, fields
 * keep Java defaults, so numbers are 0, flags false and strings null.
 */
public class Map extends Model {

    /**
     * Every KEY_ value is used verbatim as the JSON key passed to the parser helper, the SQLite
     * column name and the ContentValues key, so changing a value changes all three at once, while
     * renaming only the constant is harmless.
     */
    public static final String KEY_MAP_ID = "MapId";
    public static final String KEY_DISPLAY_NAME = "DisplayName";
    public static final String KEY_MAP_TYPE = "MapType";
    public static final String KEY_INITIAL_ZOOM = "InitialZoom";
    public static final String KEY_MIN_ZOOM = "MinZoom";
    public static final String KEY_MAX_ZOOM = "MaxZoom";
    public static final String KEY_ASSET_URL = "AssetUrl";
    public static final String KEY_STYLE_URL = "StyleUrl";
    /**
     * Stored in mUpdatedAt; the column name and the field name differ, so search by this constant
     * when tracing the value.
     */
    public static final String KEY_MAP_ASSET_UPDATED_AT = "MapAssetUpdatedAt";
    /**
     * These four keys are the north-east and south-west corners of the map's bounds, kept as REAL
     * columns and doubles.
     */
    public static final String KEY_NE_LAT = "NELat";
    public static final String KEY_NE_LON = "NELon";
    public static final String KEY_SW_LAT = "SWLat";
    public static final String KEY_SW_LON = "SWLon";
    public static final String KEY_IMAGE_URL = "ImageUrl";
    public static final String KEY_KML_URL = "KmlUrl";
    public static final String KEY_IS_RESTRICTED = "IsRestricted";
    public static final String KEY_SEARCH_ENABLED = "SearchEnabled";
    public static final String KEY_USER_LOCATION_ENABLED = "UserLocationEnabled";
    public static final String KEY_DIRECTIONS_ENABLED = "DirectionsEnabled";
    public static final String KEY_LOCATION_SHARING_ENABLED = "LocationSharingEnabled";

    public static final String KEY_FILTERS_ENABLED = "FiltersEnabled";
    public static final String KEY_DEEP_LINK_URI = "DeepLinkUri";
    public static final String KEY_PARENT_MAP_ID = "ParentMapId";
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_NAVIGATION_APP = "NavigationApp";
    public static final String KEY_SAVED_PIN_CATEGORY_ID = "SavedPinCategoryId";
    /**
     * The value is spelled with a capital G; existing tables and incoming JSON use exactly this
     * spelling, so it must not be corrected in place.
     */
    public static final String KEY_MAP_BACKGROUND_COLOR = "MapBackGroundColor";
    public static final String KEY_MIN_GROUP_SIZE = "MinGroupSize";
    public static final String KEY_IS_REMOVED = "IsRemoved";

    /**
     * The CREATE TABLE string spells the same name out as a literal, so a rename has to touch both
     * places.
     */
    public static final String KEY_TABLE_NAME = "Maps";

    /**
     * These strings are candidate values for the MapType column; nothing in this class compares
     * mMapType against them, so any string read from JSON or the database is kept as is.
     */
    public static final String BASIC_MAP = "basic";
    public static final String GPS_MAP = "gps";
    public static final String DEEP_LINK_MAP = "deeplink";
    public static final String PARKING_MAP = "parking";

    public static final String MULTI_LEVEL_MAP = "multi_level";

    /**
     * This is the only MapLoader instance. Its constructor is private, so other
     * code cannot build a second one.
     */
    public static final ModelLoader LOADER = new MapLoader();

    /**
     * Primary key of the row, returned through getId and written explicitly by getContentValues.
     */
    private long mMapId;
    private String mDisplayName;
    private String mMapType;
    /**
     * The three zoom levels are ints in memory and INTEGER columns, and no setter checks that min
     * is at most initial and at most max.
     */
    private int mInitialZoom;
    private int mMinZoom;
    private int mMaxZoom;
    private String mAssetUrl;
    private String mStyleUrl;
    private double mNELat;
    private double mNELon;
    private double mSWLat;
    private double mSWLon;
    private String mKmlUrl;
    private long mUpdatedAt;
    private String mImageUrl;
    private boolean mIsRestricted;
    private boolean mSearchEnabled;
    private boolean mUserLocationEnabled;
    private boolean mDirectionsEnabled;
    private boolean mLocationSharingEnabled;

    private boolean mFiltersEnabled;
    private String mDeepLinkUri;
    /**
     * Stays 0 when no parent is set, because long fields default to 0 and loadModel copies
     * whatever the column holds.
     */
    private long mParentMapId;
    private int mSortOrder;
    private String mNavigationApp;
    private long mSavedPinCategoryId;
    private String mMapBackgroundColor;
    private int mMinGroupSize;
    private boolean mIsRemoved;

    /**
     * Overrides the Model id accessor; the column behind it is named by MapLoader.getIdColumnName.
     */
    @Override
    public long getId() {
        return mMapId;
    }

    public void setId(long id) {
        mMapId = id;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public String getMapType(){
        return mMapType;
    }

    public void setMapType(String mapType){
        this.mMapType = mapType;
    }

    public int getInitialZoom() {
        return mInitialZoom;
    }

    public void setInitialZoom(int initialZoom) {
        this.mInitialZoom = initialZoom;
    }

    public int getMinZoom() {
        return mMinZoom;
    }

    public void setMinZoom(int minZoom) {
        this.mMinZoom = minZoom;
    }

    public int getMaxZoom() {
        return mMaxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        this.mMaxZoom = maxZoom;
    }

    public String getAssetUrl() {
        return mAssetUrl;
    }

    public void setAssetUrl(String assetUrl) {
        this.mAssetUrl = assetUrl;
    }

    public String getStyleUrl() {
        return mStyleUrl;
    }

    public void setStyleUrl(String styleUrl) {
        this.mStyleUrl = styleUrl;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.mUpdatedAt = updatedAt;
    }

    public double getNELat() {
        return mNELat;
    }

    public void setNELat(double nELat) {
        this.mNELat = nELat;
    }

    public double getNELon() {
        return mNELon;
    }

    public void setNELon(double nELon) {
        this.mNELon = nELon;
    }

    public double getSWLat() {
        return mSWLat;
    }

    public void setSWLat(double sWLat) {
        this.mSWLat = sWLat;
    }

    public double getSWLon() {
        return mSWLon;
    }

    public void setSWLon(double sWLon) {
        this.mSWLon = sWLon;
    }

    public String getKmlUrl() {
        return mKmlUrl;
    }

    public void setKmlUrl(String kmlUrl) {
        this.mKmlUrl = kmlUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String url) {
        mImageUrl = url;
    }

    public boolean isRestricted() {
        return mIsRestricted;
    }

    public void setIsRestricted(boolean isRestricted) {
        this.mIsRestricted = isRestricted;
    }

    public boolean isSearchEnabled() {
        return mSearchEnabled;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.mSearchEnabled = searchEnabled;
    }

    public boolean isUserLocationEnabled() {
        return mUserLocationEnabled;
    }

    public void setUserLocationEnabled(boolean userLocationEnabled) {
        this.mUserLocationEnabled = userLocationEnabled;
    }

    public boolean isDirectionsEnabled() {
        return mDirectionsEnabled;
    }

    public void setDirectionsEnabled(boolean directionsEnabled) {
        this.mDirectionsEnabled = directionsEnabled;
    }

    public boolean isLocationSharingEnabled() {
        return mLocationSharingEnabled;
    }

    public void setLocationSharingEnabled(boolean locationSharingOn) {
        this.mLocationSharingEnabled = locationSharingOn;
    }

    public boolean isFiltersEnabled() {
        return mFiltersEnabled;
    }

    public void setFiltersEnabled(boolean filtersEnabled){
        this.mFiltersEnabled = filtersEnabled;
    }

    public String getDeepLinkUri() {
        return mDeepLinkUri;
    }

    public void setDeepLinkUri(String deepLinkUri) {
        this.mDeepLinkUri = deepLinkUri;
    }

    public long getParentMapId(){
        return mParentMapId;
    }

    public void setParentMapId(long parentMapId){
        this.mParentMapId = parentMapId;
    }

    public int getSortOrder(){
        return mSortOrder;
    }

    public void setSortOrder(int sortOrder){
        this.mSortOrder = sortOrder;
    }

    public String getNavigationApp(){
        return mNavigationApp;
    }

    public void setNavigationApp(String navigationApp){
        this.mNavigationApp = navigationApp;
    }

    public long getSavedPinCategoryId(){
        return mSavedPinCategoryId;
    }

    public void setSavedPinCategoryId(long savedPinCategoryId){
        this.mSavedPinCategoryId = savedPinCategoryId;
    }

    public String getMapBackgroundColor() {
        return mMapBackgroundColor;
    }

    public void setMapBackgroundColor(String color) {
        mMapBackgroundColor = color;
    }

    public int getMinGroupSize() {
        return mMinGroupSize;
    }

    public void setMinGroupSize(int minGroupSize) {
        mMinGroupSize = minGroupSize;
    }

    public boolean isRemoved(){
        return mIsRemoved;
    }

    public void setIsRemoved(boolean removed){
        mIsRemoved = removed;
    }

    /**
     * Translates between JSON, cursor rows and the table schema for Map; Map.LOADER holds the
     * instance other code uses, and it owns no per-map state, only the parser helpers registered
     * in its constructor.
     */
    static class MapLoader extends ModelLoader {

        /**
         * Registers exactly one parser helper for each of the 29 KEY_ columns, each built with the
         * same key it is stored under, so the lookup key and the JSON key read by the helper
         * always match.
         */
        private MapLoader() {
            putParserHelper(KEY_MAP_ID, new JsonLongParser(KEY_MAP_ID));
            putParserHelper(KEY_DISPLAY_NAME, new JsonStringParser(KEY_DISPLAY_NAME));
            putParserHelper(KEY_MAP_TYPE, new JsonStringParser(KEY_MAP_TYPE));
            putParserHelper(KEY_INITIAL_ZOOM, new JsonDoubleParser(KEY_INITIAL_ZOOM));
            putParserHelper(KEY_MIN_ZOOM, new JsonDoubleParser(KEY_MIN_ZOOM));
            putParserHelper(KEY_MAX_ZOOM, new JsonDoubleParser(KEY_MAX_ZOOM));
            putParserHelper(KEY_ASSET_URL, new JsonStringParser(KEY_ASSET_URL));
            putParserHelper(KEY_STYLE_URL, new JsonStringParser(KEY_STYLE_URL));
            putParserHelper(KEY_MAP_ASSET_UPDATED_AT, new JsonLongParser(KEY_MAP_ASSET_UPDATED_AT));
            putParserHelper(KEY_NE_LAT, new JsonDoubleParser(KEY_NE_LAT));
            putParserHelper(KEY_NE_LON, new JsonDoubleParser(KEY_NE_LON));
            putParserHelper(KEY_SW_LAT, new JsonDoubleParser(KEY_SW_LAT));
            putParserHelper(KEY_SW_LON, new JsonDoubleParser(KEY_SW_LON));
            putParserHelper(KEY_IMAGE_URL, new JsonStringParser(KEY_IMAGE_URL));
            putParserHelper(KEY_KML_URL, new JsonStringParser(KEY_KML_URL));
            putParserHelper(KEY_IS_RESTRICTED, new JsonBooleanParser(KEY_IS_RESTRICTED));
            putParserHelper(KEY_SEARCH_ENABLED, new JsonBooleanParser(KEY_SEARCH_ENABLED));
            putParserHelper(KEY_USER_LOCATION_ENABLED, new JsonBooleanParser(KEY_USER_LOCATION_ENABLED));
            putParserHelper(KEY_DIRECTIONS_ENABLED, new JsonBooleanParser(KEY_DIRECTIONS_ENABLED));
            putParserHelper(KEY_LOCATION_SHARING_ENABLED, new JsonBooleanParser(KEY_LOCATION_SHARING_ENABLED));
            putParserHelper(KEY_FILTERS_ENABLED, new JsonBooleanParser(KEY_FILTERS_ENABLED));
            putParserHelper(KEY_DEEP_LINK_URI, new JsonStringParser(KEY_DEEP_LINK_URI));
            putParserHelper(KEY_PARENT_MAP_ID, new JsonLongParser(KEY_PARENT_MAP_ID));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
            putParserHelper(KEY_NAVIGATION_APP, new JsonStringParser(KEY_NAVIGATION_APP));
            putParserHelper(KEY_SAVED_PIN_CATEGORY_ID, new JsonLongParser(KEY_SAVED_PIN_CATEGORY_ID));
            putParserHelper(KEY_MAP_BACKGROUND_COLOR, new JsonStringParser(KEY_MAP_BACKGROUND_COLOR));
            putParserHelper(KEY_MIN_GROUP_SIZE, new JsonLongParser(KEY_MIN_GROUP_SIZE));
            putParserHelper(KEY_IS_REMOVED, new JsonBooleanParser(KEY_IS_REMOVED));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            Map map = new Map();
            map.setId(readLong(cursor, KEY_MAP_ID));
            map.setDisplayName(readString(cursor, KEY_DISPLAY_NAME));
            map.setMapType(readString(cursor, KEY_MAP_TYPE));
            map.setInitialZoom(readInt(cursor, KEY_INITIAL_ZOOM));
            // Max is read before min here, but each setter only assigns its own field, so the
            // order has no effect and an inverted range is kept unchanged.
            map.setMaxZoom(readInt(cursor, KEY_MAX_ZOOM));
            map.setMinZoom(readInt(cursor, KEY_MIN_ZOOM));
            map.setAssetUrl(readString(cursor, KEY_ASSET_URL));
            map.setStyleUrl(readString(cursor, KEY_STYLE_URL));
            map.setUpdatedAt(readLong(cursor, KEY_MAP_ASSET_UPDATED_AT));
            map.setNELat(readDouble(cursor, KEY_NE_LAT));
            map.setNELon(readDouble(cursor, KEY_NE_LON));
            map.setSWLat(readDouble(cursor, KEY_SW_LAT));
            map.setSWLon(readDouble(cursor, KEY_SW_LON));
            map.setKmlUrl(readString(cursor, KEY_KML_URL));
            map.setImageUrl(readString(cursor, KEY_IMAGE_URL));
            // SQLite has no boolean type; the flag columns are declared INTEGER and each is turned
            // back into a boolean by readBoolean.
            map.setIsRestricted(readBoolean(cursor, KEY_IS_RESTRICTED));
            map.setSearchEnabled(readBoolean(cursor, KEY_SEARCH_ENABLED));
            map.setUserLocationEnabled(readBoolean(cursor, KEY_USER_LOCATION_ENABLED));
            map.setDirectionsEnabled(readBoolean(cursor, KEY_DIRECTIONS_ENABLED));
            map.setLocationSharingEnabled(readBoolean(cursor, KEY_LOCATION_SHARING_ENABLED));
            map.setFiltersEnabled(readBoolean(cursor, KEY_FILTERS_ENABLED));
            map.setDeepLinkUri(readString(cursor, KEY_DEEP_LINK_URI));
            map.setParentMapId(readLong(cursor, KEY_PARENT_MAP_ID));
            // SortOrder and MinGroupSize are INTEGER columns read back as ints to match their int
            // setters.
            map.setSortOrder(readInt(cursor, KEY_SORT_ORDER));
            map.setNavigationApp(readString(cursor, KEY_NAVIGATION_APP));
            map.setSavedPinCategoryId(readLong(cursor, KEY_SAVED_PIN_CATEGORY_ID));
            map.setMapBackgroundColor(readString(cursor, KEY_MAP_BACKGROUND_COLOR));
            map.setMinGroupSize(readInt(cursor, KEY_MIN_GROUP_SIZE));
            map.setIsRemoved(readBoolean(cursor, KEY_IS_REMOVED));
            return map;
        }

        @Override
        public String getIdColumnName() {
            return KEY_MAP_ID;
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS Maps("
                    + KEY_MAP_ID + " INTEGER PRIMARY KEY,"
                    + KEY_DISPLAY_NAME + " TEXT,"
                    + KEY_MAP_TYPE + " TEXT,"
                    + KEY_INITIAL_ZOOM + " INTEGER,"
                    + KEY_MIN_ZOOM + " INTEGER,"
                    + KEY_MAX_ZOOM + " INTEGER,"
                    + KEY_ASSET_URL + " TEXT,"
                    + KEY_STYLE_URL + " TEXT,"
                    + KEY_MAP_ASSET_UPDATED_AT + " INTEGER,"
                    + KEY_NE_LAT + " REAL,"
                    + KEY_NE_LON + " REAL,"
                    + KEY_SW_LAT + " REAL,"
                    + KEY_SW_LON + " REAL,"
                    + KEY_KML_URL + " TEXT,"
                    + KEY_IMAGE_URL + " TEXT,"
                    + KEY_IS_RESTRICTED + " INTEGER,"
                    + KEY_SEARCH_ENABLED + " INTEGER,"
                    + KEY_USER_LOCATION_ENABLED + " INTEGER,"
                    + KEY_DIRECTIONS_ENABLED + " INTEGER,"
                    + KEY_LOCATION_SHARING_ENABLED + " INTEGER,"
                    + KEY_FILTERS_ENABLED + " INTEGER,"
                    + KEY_DEEP_LINK_URI + " TEXT,"
                    + KEY_PARENT_MAP_ID + " INTEGER,"
                    + KEY_SORT_ORDER + " INTEGER,"
                    + KEY_NAVIGATION_APP + " TEXT,"
                    + KEY_SAVED_PIN_CATEGORY_ID + " INTEGER,"
                    + KEY_MAP_BACKGROUND_COLOR + " TEXT,"
                    + KEY_IS_REMOVED + " INTEGER,"
                    + KEY_MIN_GROUP_SIZE + " INTEGER)";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }
    }

    /**
     * Writes all 29 fields, including the id, so a row built from these values keeps this map's id
     * instead of one chosen by SQLite for the INTEGER PRIMARY KEY. Entries are keyed by column
     * name, so their order here does not have to match the create string. Null strings go in as
     * SQL NULL.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // The id is part of the values, so for an update the caller must make sure it matches the
        // row being changed.
        values.put(KEY_MAP_ID, mMapId);
        values.put(KEY_DISPLAY_NAME, mDisplayName);
        values.put(KEY_MAP_TYPE, mMapType);
        values.put(KEY_INITIAL_ZOOM, mInitialZoom);
        values.put(KEY_MAX_ZOOM, mMaxZoom);
        values.put(KEY_MIN_ZOOM, mMinZoom);
        values.put(KEY_ASSET_URL, mAssetUrl);
        values.put(KEY_STYLE_URL, mStyleUrl);
        values.put(KEY_MAP_ASSET_UPDATED_AT, mUpdatedAt);
        values.put(KEY_NE_LAT, mNELat);
        values.put(KEY_NE_LON, mNELon);
        values.put(KEY_SW_LAT, mSWLat);
        values.put(KEY_SW_LON, mSWLon);
        values.put(KEY_KML_URL, mKmlUrl);
        values.put(KEY_IMAGE_URL, mImageUrl);
        // The flags go through the Boolean overload of put and land in INTEGER columns, where
        // readBoolean in loadModel reads them back.
        values.put(KEY_IS_RESTRICTED, mIsRestricted);
        values.put(KEY_SEARCH_ENABLED, mSearchEnabled);
        values.put(KEY_USER_LOCATION_ENABLED, mUserLocationEnabled);
        values.put(KEY_DIRECTIONS_ENABLED, mDirectionsEnabled);
        values.put(KEY_LOCATION_SHARING_ENABLED, mLocationSharingEnabled);
        values.put(KEY_FILTERS_ENABLED, mFiltersEnabled);
        values.put(KEY_DEEP_LINK_URI, mDeepLinkUri);
        values.put(KEY_PARENT_MAP_ID, mParentMapId);
        values.put(KEY_SORT_ORDER, mSortOrder);
        values.put(KEY_NAVIGATION_APP, mNavigationApp);
        values.put(KEY_SAVED_PIN_CATEGORY_ID, mSavedPinCategoryId);
        values.put(KEY_MAP_BACKGROUND_COLOR, mMapBackgroundColor);
        // MinGroupSize is put before IsRemoved while the create string lists them the other way
        // round, which is fine because ContentValues is matched by key.
        values.put(KEY_MIN_GROUP_SIZE, mMinGroupSize);
        values.put(KEY_IS_REMOVED, mIsRemoved);

        return values;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP;
    }

}
