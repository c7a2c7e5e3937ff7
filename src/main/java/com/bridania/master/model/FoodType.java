/*
 * FoodType is an id and name pair kept in the FoodTypes table. FoodTypeLoader creates that table,
 * registers a long parser for FoodTypeId and a string parser for FoodTypeName, and builds objects
 * from cursor rows through the private constructor by setting the fields directly; getId and
 * getName give read access.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class FoodType extends Model {

    private long mId;
    private String mName;

    private FoodType() { }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FOOD_TYPE;
    }

    public static final ModelLoader LOADER = new FoodTypeLoader();

    public String getName() {
        return mName;
    }

    static class FoodTypeLoader extends ModelLoader {

        public static final String KEY_ID = "FoodTypeId";
        public static final String KEY_NAME = "FoodTypeName";

        private FoodTypeLoader() {
            putParserHelper(KEY_ID, new JsonLongParser(KEY_ID));
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FOOD_TYPE;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("FoodTypes");
        }

        @Override
        public String getTableName() {
            return "FoodTypes";
        }

        @Override
        public String getSqlCreateString() {
            // FoodTypeId as INTEGER PRIMARY KEY is SQLite's rowid alias; IF NOT EXISTS leaves an
            // existing table untouched.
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
            // Creates one new object per call, filled from the row the cursor currently points at.
            final FoodType model = new FoodType();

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
