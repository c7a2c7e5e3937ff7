/*
 * Holds one map point and builds it in one of two ways: from an API item's JSON through the
 * constructor, or from a POI table row through the shared LOADER. LOADER also turns package rows
 * into ContentValues, and getContentValues writes the same nine columns back. Each KEY_ constant
 * serves as both a JSON key and a column name, so the constructor, the loader and the table all
 * agree. MapIds is kept as JSON array text, which getAllPoisForMap expands with SQLite json_each
 * to pick the pins on one map. The nested address exists only on objects built from JSON; it is
 * neither stored in the table nor reloaded from it.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * A point of interest on the festival maps (table POI). Package rows come inside the MapPins
 * wrapper, tagged with their map pin type name.
 */
public class POI extends Model implements FestModel, Searchable {
    public static final String KEY_TABLE_NAME = "POI";
    public static final String KEY_ID = "MapPinId";
    public static final String KEY_NAME = "MapPinName";
    public static final String KEY_DESCRIPTION = "MapPinDescription";
    public static final String KEY_LIST_VIEW_IMAGE_URL = "ListViewImageUrl";
    public static final String KEY_LAT = "Lat";
    public static final String KEY_LONG = "Long";
    public static final String KEY_MAP_PIN_CATEGORY_ID = "MapPinCategoryId";
    public static final String KEY_MAP_PIN_TYPE_ID = "MapPinTypeId";
    public static final String KEY_MAP_IDS = "MapIds";

    /**
     * One loader instance shared by all callers; its constructor registers the JSON parsers for
     * every stored column.
     */
    public static final ModelLoader LOADER = new POILoader();

    private long mId;
    private String mName;
    private String mDescription;
    private String mListViewImageUrl;
    private double mLat;
    private double mLong;
    private long mMapPinCategoryId;
    private long mMapPinTypeId;
    private String mMapIds;
    /**
     * Only the JSON constructor sets this, so it stays null for objects read from the database.
     */
    private MapPinAddress mMapPinAddress;

    public POI() {
    }

    /**
     * Builds a POI from the item JSON of the API, with its address when one is nested.
     */
    public POI(String json) {
        // Any failure, such as malformed JSON or a missing or non-numeric MapPinId, is caught and
        // printed, leaving the fields parsed so far; if MapPinId fails, every field keeps its
        // default (ids 0, strings null).
        try {
            JSONObject object = new JSONObject(json);
            mId = object.getLong(KEY_ID);
            mName = object.optString(KEY_NAME, null);
            mDescription = object.optString(KEY_DESCRIPTION, null);
            mListViewImageUrl = object.optString(KEY_LIST_VIEW_IMAGE_URL, null);
            // A missing or non-numeric Lat or Long becomes 0.0.
            mLat = object.optDouble(KEY_LAT, 0);
            mLong = object.optDouble(KEY_LONG, 0);
            // A missing category or type id becomes 0.
            mMapPinCategoryId = object.optLong(KEY_MAP_PIN_CATEGORY_ID);
            mMapPinTypeId = object.optLong(KEY_MAP_PIN_TYPE_ID);
            // Kept as compact array text, for example [3,7], the same form JsonLongArrayParser
            // writes, so json_each queries work on rows from either source.
            mMapIds = object.has(KEY_MAP_IDS) ? object.getJSONArray(KEY_MAP_IDS).toString() : null;
            // isNull is true both when the key is absent and when it holds JSON null, and in both
            // cases the address stays null.
            if (!object.isNull(MapPinAddress.KEY_OBJECT_NAME)) {
                mMapPinAddress = new MapPinAddress(object.getJSONObject(MapPinAddress.KEY_OBJECT_NAME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.POI;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public String getListViewImageUrl() {
        return mListViewImageUrl;
    }

    @Override
    public long getMapPinCategoryId() {
        return mMapPinCategoryId;
    }

    public MapPinAddress getMapPinAddress() {
        return mMapPinAddress;
    }

    @Override
    public String getTableName() {
        return KEY_TABLE_NAME;
    }

    @Override
    public String getModelName() {
        return "mappin";
    }

    @Override
    public ContentValues getContentValues(ContentValues values) {
        // Fills and returns the caller's ContentValues, one entry per table column; the address is
        // left out because the table has no column for it.
        values.put(KEY_ID, mId);
        values.put(KEY_NAME, mName);
        values.put(KEY_DESCRIPTION, mDescription);
        values.put(KEY_LIST_VIEW_IMAGE_URL, mListViewImageUrl);
        values.put(KEY_LAT, mLat);
        values.put(KEY_LONG, mLong);
        values.put(KEY_MAP_PIN_CATEGORY_ID, mMapPinCategoryId);
        values.put(KEY_MAP_PIN_TYPE_ID, mMapPinTypeId);
        values.put(KEY_MAP_IDS, mMapIds);
        return values;
    }

    /**
     * @param poiIds comma separated POI ids, for example 10002,10003
     */
    public static List<Searchable> getAllPoisForMap(long mapId, Database db, String poiIds) {
        List<Searchable> pois = new ArrayList<>();
        // The outer json_each keeps rows whose MapIds contains mapId, and the inner one turns
        // poiIds into a list. For example, mapId 5 with poiIds "10002,10003" binds
        // "[10002,10003]", and a row with MapIds [3,5] and MapPinId 10002 matches. An empty poiIds
        // binds "[]" and yields an empty list.
        Cursor c = db.rawQuery("SELECT * FROM POI, json_each(MapIds) WHERE json_each.value = CAST(? AS INTEGER) AND MapPinId IN (SELECT value FROM json_each(?))",
                new String[]{String.valueOf(mapId), "[" + poiIds + "]"});
        // The finally block closes the cursor even when loading a row throws.
        try {
            while (c.moveToNext()) {
                // loadModel reads columns by name, so the extra columns that json_each adds to
                // SELECT * are ignored.
                pois.add((POI) LOADER.loadModel(c));
            }
        } finally {
            c.close();
        }
        return pois;
    }

    /**
     * The private constructor means only the LOADER field creates this loader.
     */
    static class POILoader extends ModelLoader {
        private POILoader() {
            putParserHelper(KEY_ID, new JsonLongParser(KEY_ID));
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            putParserHelper(KEY_DESCRIPTION, new JsonStringParser(KEY_DESCRIPTION));
            putParserHelper(KEY_LIST_VIEW_IMAGE_URL, new JsonStringParser(KEY_LIST_VIEW_IMAGE_URL));
            putParserHelper(KEY_LAT, new JsonDoubleParser(KEY_LAT));
            putParserHelper(KEY_LONG, new JsonDoubleParser(KEY_LONG));
            putParserHelper(KEY_MAP_PIN_CATEGORY_ID, new JsonLongParser(KEY_MAP_PIN_CATEGORY_ID));
            putParserHelper(KEY_MAP_PIN_TYPE_ID, new JsonLongParser(KEY_MAP_PIN_TYPE_ID));
            // The MapIds array is turned into its JSON text, which fills the TEXT column below.
            putParserHelper(KEY_MAP_IDS, new JsonLongArrayParser(KEY_MAP_IDS));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.POI;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(ModelType.POI.name());
        }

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
            // MapIds is TEXT because it holds JSON array text.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY, "
                    + KEY_NAME + " TEXT, " + KEY_DESCRIPTION + " TEXT, " + KEY_LIST_VIEW_IMAGE_URL + " TEXT, "
                    + KEY_LAT + " REAL, " + KEY_LONG + " REAL, " + KEY_MAP_PIN_CATEGORY_ID + " INTEGER, "
                    + KEY_MAP_PIN_TYPE_ID + " INTEGER, " + KEY_MAP_IDS + " TEXT)";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Model loadModel(Cursor c) {
            // The address is not restored here, so getMapPinAddress returns null for POIs loaded
            // from a cursor.
            POI poi = new POI();
            poi.mId = readLong(c, KEY_ID);
            poi.mName = readString(c, KEY_NAME);
            poi.mDescription = readString(c, KEY_DESCRIPTION);
            poi.mListViewImageUrl = readString(c, KEY_LIST_VIEW_IMAGE_URL);
            poi.mLat = readDouble(c, KEY_LAT);
            poi.mLong = readDouble(c, KEY_LONG);
            poi.mMapPinCategoryId = readLong(c, KEY_MAP_PIN_CATEGORY_ID);
            poi.mMapPinTypeId = readLong(c, KEY_MAP_PIN_TYPE_ID);
            poi.mMapIds = readString(c, KEY_MAP_IDS);
            return poi;
        }
    }
}
