/*
 * Holds one parking type, with an id, a name and a color, and converts it between a JSON object
 * and a row of the ParkingTypes SQLite table. ParkingTypeLoader registers the three JSON parsers,
 * builds the table and rebuilds objects from cursor rows. getColor adds a leading # to a
 * six-character color and saves the result in the field. getContentValues writes the color in
 * whatever form the field holds at that moment.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

public class ParkingTypes extends Model {

    /**
     * Nested loader whose constructor is private, so LOADER is its only instance.
     */
    static class ParkingTypeLoader extends ModelLoader {


        private ParkingTypeLoader() {
            putParserHelper(PARKING_TYPE_ID, new JsonLongParser(PARKING_TYPE_ID));
            putParserHelper(PARKING_TYPE_NAME, new JsonStringParser(PARKING_TYPE_NAME));
            putParserHelper(PARKING_TYPE_COLOR, new JsonStringParser(PARKING_TYPE_COLOR));
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PARKING_TYPE;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(new String[] {TABLE_NAME});
        }

        @Override
        public String getSqlCreateString() {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(")
                    .append(PARKING_TYPE_ID).append(" INTEGER PRIMARY KEY,")
                    .append(PARKING_TYPE_NAME).append(" TEXT,")
                    .append(PARKING_TYPE_COLOR).append(" TEXT")
                    .append(")");

            return sb.toString();
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        /**
         * Reads the color exactly as stored, without the # prefix that getColor may add.
         */
        @Override
        public Model loadModel(Cursor cursor) {
            ParkingTypes  parkingType = new ParkingTypes();

            parkingType.mId = readLong(cursor, PARKING_TYPE_ID);
            parkingType.mName = readString(cursor, PARKING_TYPE_NAME);
            parkingType.mColor = readString(cursor, PARKING_TYPE_COLOR);

            return parkingType;
        }

        @Override
        public String getIdColumnName() {
            return PARKING_TYPE_ID;
        }

    }


    public static final ModelLoader LOADER = new ParkingTypeLoader();

    public static final String TABLE_NAME="ParkingTypes";
    public static final String PARKING_TYPE_ID = "ParkingTypeId";
    public static final String PARKING_TYPE_NAME = "ParkingTypeName";
    public static final String PARKING_TYPE_COLOR = "ParkingTypeColor";

    private long mId;
    private String mName;
    private String mColor;

    public ParkingTypes() {}

    /**
     * All three keys are required. An exception is printed and swallowed, and fields after the
     * failing key keep their defaults.
     */
    public ParkingTypes(String jsonString) {

        try {
            JSONObject jObject = new JSONObject(jsonString);

            mId = jObject.getLong(PARKING_TYPE_ID);
            mName = jObject.getString(PARKING_TYPE_NAME);
            mColor = jObject.getString(PARKING_TYPE_COLOR);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PARKING_TYPE;
    }

    @Override
    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Requires a non-null color, because length() is called first. A six-character value without #
     * is prefixed and stored, so "FF8800" becomes "#FF8800" on this and every later call.
     * "#FF8800" has length 7 and is returned unchanged, and so is "F80".
     */
    public String getColor() {
        int colorLength = mColor.length();
        if (colorLength == 6 && !mColor.contains("#")) {
            mColor = "#" + mColor;
        }
        return mColor;
    }

    public void setColor(String color) {
        mColor = color;
    }

    /**
     * Writes mColor as currently held, so the # appears in the row only if getColor already ran on
     * this object.
     */
    public ContentValues getContentValues() {

        ContentValues values = new ContentValues();

        values.put(PARKING_TYPE_ID, mId);
        values.put(PARKING_TYPE_NAME, mName);
        values.put(PARKING_TYPE_COLOR, mColor);

        return values;
    }
}
