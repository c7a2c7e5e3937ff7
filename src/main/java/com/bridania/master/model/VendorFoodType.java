/*
 * Maps one VendorFoodTypes row that links a vendor id to a food type id. The constructor is
 * private and there are no setters, so instances come only from VendorFoodTypeLoader.loadModel and
 * do not change after loading.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class VendorFoodType extends Model {

    public static final ModelLoader LOADER = new VendorFoodTypeLoader();

    private long mId;
    private long mVendorId;
    private long mFoodTypeId;

    private VendorFoodType(){

    }

    @Override
    public long getId() {
        // This is the row's own VendorFoodTypeId, not the vendor or food type id.
        return mId;
    }

    @Override
    public ModelType getModelType(){
        return ModelType.VENDOR_FOOD_TYPE;
    }

    public long getVendorId(){
        return mVendorId;
    }

    public long getFoodTypeId(){
        return mFoodTypeId;
    }

    /**
     * The JSON keys, table columns and cursor reads use the same three names, so renaming one
     * means changing all three.
     */
    static class VendorFoodTypeLoader extends ModelLoader {

        public VendorFoodTypeLoader(){
            this.putParserHelper("VendorFoodTypeId", new JsonLongParser("VendorFoodTypeId"));
            this.putParserHelper("VendorId", new JsonLongParser("VendorId"));
            this.putParserHelper("FoodTypeId", new JsonLongParser("FoodTypeId"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.VENDOR_FOOD_TYPE;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("VendorFoodTypes");
        }

        @Override
        public String getIdColumnName() {
            return "VendorFoodTypeId";
        }

        @Override
        public String getTableName() {
            return "VendorFoodTypes";
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS VendorFoodTypes(VendorFoodTypeId INTEGER PRIMARY KEY,VendorId INTEGER,FoodTypeId INTEGER)";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Model loadModel(Cursor cursor) {
            VendorFoodType model = new VendorFoodType();

            model.mId = readLong(cursor, "VendorFoodTypeId");
            model.mVendorId = readLong(cursor, "VendorId");
            model.mFoodTypeId = readLong(cursor, "FoodTypeId");

            return model;
        }
    }


}
