/*
 * Represents a named sub-type with an id, a removal flag and a sort order, loaded from the SubType
 * table by SubTypesLoader and compared by id alone. The loader also finds the sub-types linked to
 * a POI id or to a map pin item. In both cases it first collects SubTypeId values from the
 * database, then asks the ModelCore singleton for each model and drops any that fail to load.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SubTypes extends Model implements FilterableType {

    /**
     * Objects do not start at this value: mSortOrder stays 0 unless setSortOrder or loadModel sets
     * it.
     */
    public static final int UNSORTED = 999;

    private long mSubTypeId;
    private String mSubTypeName;
    private boolean mIsRemoved;
    private int mSortOrder;

    public static final SubTypesLoader LOADER = new SubTypesLoader();

    /**
     * Used only by the loader, which fills every field straight from a cursor.
     */
    private SubTypes(){

    }

    /**
     * mSortOrder is left at 0 here.
     */
    public SubTypes(long subTypeId, String subTypeName, boolean isRemoved){
        this.mSubTypeId = subTypeId;
        this.mSubTypeName = subTypeName;
        this.mIsRemoved = isRemoved;
    }

    @Override
    public ModelType getModelType(){
        return ModelType.SUB_TYPE;
    }

    @Override
    public long getId() {
        return mSubTypeId;
    }

    @Override
    public void setId(long id) {
        mSubTypeId = id;
    }

    @Override
    public String getName() {
        return mSubTypeName;
    }

    @Override
    public void setName(String name){
        mSubTypeName = name;
    }

    @Override
    public void setSortOrder(int sortOrder){
        mSortOrder = sortOrder;
    }

    @Override
    public int getSortOrder(){
        return mSortOrder;
    }

    public boolean getIsRemoved(){
        return mIsRemoved;
    }


    /**
     * Compares by id alone; null and other types are not equal. hashCode matches it.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SubTypes && ((SubTypes) o).getId() == mSubTypeId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mSubTypeId);
    }


    public static class SubTypesLoader extends ModelLoader{

        /**
         * Private, so LOADER is the only instance of this loader.
         */
        private SubTypesLoader(){
            this.putParserHelper("SubTypeId", new JsonLongParser("SubTypeId"));
            this.putParserHelper("SubTypeName", new JsonStringParser("SubTypeName"));
            this.putParserHelper("IsRemoved", new JsonBooleanParser("IsRemoved"));
            this.putParserHelper("SortOrder", new JsonLongParser("SortOrder"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.SUB_TYPE;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("SubTypes");
        }

        @Override
        public String getIdColumnName() {
            return "SubTypeId";
        }

        @Override
        public String getTableName() {
            return "SubType";
        }

        @Override
        public String getSqlCreateString() {
            // IsRemoved is declared BOOLEAN and converted back by readBoolean in loadModel.
            return "CREATE TABLE IF NOT EXISTS SubType(SubTypeId INTEGER PRIMARY KEY,SubTypeName TEXT,IsRemoved BOOLEAN,SortOrder INTEGER)";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Model loadModel(Cursor cursor) {
            SubTypes model = new SubTypes();

            model.mSubTypeId = readLong(cursor, "SubTypeId");
            model.mSubTypeName = readString(cursor, "SubTypeName");
            model.mIsRemoved = readBoolean(cursor, "IsRemoved");
            model.mSortOrder = readInt(cursor, "SortOrder");

            return model;
        }

        /**
         * The result keeps the order of the ids from ModelQueries. Any id whose request throws,
         * including a failed cast to SubTypes, is left out without notice, so the list can be
         * shorter than the id list, or empty but never null.
         */
        public List<SubTypes> getSubTypesFromPOIId(Database db, long poiId){
            final List<Long> subTypeIds = ModelQueries.getAllSubTypeIdsForPoiId(db, poiId);
            List<SubTypes> subTypes = new ArrayList<SubTypes>();

            ModelCore modelCore = ModelCore.getCore();
            for(int i = 0; i < subTypeIds.size(); i++){
                try {
                    SubTypes subType = (SubTypes) modelCore.requestModel(ModelType.SUB_TYPE, subTypeIds.get(i));
                    subTypes.add(subType);
                } catch (Exception e) {
                    // Sub types that fail to load are skipped
                }
            }

            return subTypes;
        }

        /**
         * Looks up in two steps: first the map pin item type ids for the item, then one query per
         * type id for its SubTypeId values. Ids are not de-duplicated, so a sub-type reached
         * through two item types appears twice.
         */
        public List<SubTypes> getSubTypesFromMapPinItemId(Database db, long mapPinItemId){
            List<SubTypes> result = new ArrayList<>();

            List<Long> mapPinItemTypeIds = MapPinItemTypes.LOADER.getMapPinItemTypeIdsFromItemId(db, mapPinItemId);
            List<Long> subTypeIds = new ArrayList<>();
            for(Long itemTypeId : mapPinItemTypeIds) {
                // The type id is passed as a bound argument; only the table name is concatenated
                // into the SQL.
                Cursor cursor = db.rawQuery("SELECT SubTypeId FROM " + MapPinItemTypes.LOADER.getTableName()
                        + " WHERE MapPinItemTypeId=?", new String[]{String.valueOf(itemTypeId)});

                List<Long> subIds = Utils.convertCursorToIds(cursor);
                subTypeIds.addAll(subIds);
            }

            for(int i = 0; i < subTypeIds.size(); i++){
                try {
                    ModelCore modelCore = ModelCore.getCore();
                    SubTypes model = (SubTypes) modelCore.requestModel(
                            ModelType.SUB_TYPE, subTypeIds.get(i));
                    result.add(model);
                } catch (Exception e) {
                    // A sub-type that fails to load is printed and skipped; the others are still
                    // returned.
                    e.printStackTrace();
                }
            }

            return result;
        }

    }


}
