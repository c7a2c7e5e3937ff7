/*
 * Models rows that link a map pin item to a subtype id, each row identified by its own
 * MapPinItemType id. The model has a private constructor and no setters, so instances come only
 * from MapPinItemTypesLoader.loadModel. The loader also registers JSON parsers for the three
 * columns and can list the link ids for one item.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.util.Utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MapPinItemTypes extends Model {

    public final static MapPinItemTypesLoader LOADER = new MapPinItemTypesLoader();

    public static final String KEY_TABLE_NAME = "MapPinItemType";
    public static final String KEY_MAP_PIN_ITEM_TYPE_ID = "MapPinItemTypeId";
    public static final String KEY_MAP_PIN_ITEM_ID = "MapPinItemId";
    public static final String KEY_SUBTYPE_ID = "SubTypeId";

    private long mMapPinItemTypeId;
    private long mMapPinItemId;
    private long mSubTypeId;

    /**
     * Private, so only the nested loader can create instances.
     */
    private MapPinItemTypes() {}

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_ITEM_TYPE;
    }

    @Override
    public long getId() {
        return mMapPinItemTypeId;
    }

    public long getMapPinItemId() {
        return mMapPinItemId;
    }

    public long getSubTypeId() {
        return mSubTypeId;
    }

    public static class MapPinItemTypesLoader extends ModelLoader {
        private MapPinItemTypesLoader() {
            putParserHelper(KEY_MAP_PIN_ITEM_TYPE_ID, new JsonLongParser(KEY_MAP_PIN_ITEM_TYPE_ID));
            putParserHelper(KEY_MAP_PIN_ITEM_ID, new JsonLongParser(KEY_MAP_PIN_ITEM_ID));
            putParserHelper(KEY_SUBTYPE_ID, new JsonLongParser(KEY_SUBTYPE_ID));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP_PIN_ITEM_TYPE;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(new String[] {"MapPinItemTypes"});
        }

        @Override
        public Model loadModel(Cursor cursor) {
            MapPinItemTypes model = new MapPinItemTypes();

            // Columns are read by name, so this works regardless of column order in the query.
            model.mMapPinItemTypeId = readLong(cursor, KEY_MAP_PIN_ITEM_TYPE_ID);
            model.mMapPinItemId = readLong(cursor, KEY_MAP_PIN_ITEM_ID);
            model.mSubTypeId = readLong(cursor, KEY_SUBTYPE_ID);

            return model;
        }

        /**
         * Uses the database passed in rather than a shared one, and binds itemId as a query
         * argument. It returns the ids of every link row for that item, in whatever order the
         * database yields.
         */
        public List<Long> getMapPinItemTypeIdsFromItemId(Database database, long itemId) {
            Cursor cursor = database.rawQuery(
                    "SELECT " + KEY_MAP_PIN_ITEM_TYPE_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_MAP_PIN_ITEM_ID + "=?",
                    new String[] { String.valueOf(itemId) });
            return Utils.convertCursorToIds(cursor);
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getIdColumnName() {
            return KEY_MAP_PIN_ITEM_TYPE_ID;
        }

        /**
         * Only the type id is the primary key, so the same item id can appear in many rows, each
         * with a different subtype.
         */
        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + getTableName() + "("
                    + getIdColumnName() + " INTEGER PRIMARY KEY,"
                    + KEY_MAP_PIN_ITEM_ID + " INTEGER,"
                    + KEY_SUBTYPE_ID + " INTEGER"
                    + ")";
        }
    }
}
