/*
 * Holds one address record, which also carries a StageId, and moves it between three forms: a
 * server JSON object (read by the JSON constructor), a local SQLite row (read by
 * StageAddressLoader.loadModel), and ContentValues for writing (from getContentValues). The shared
 * KEY_ constants are used unchanged as JSON keys, column names and ContentValues keys, which keeps
 * the three forms aligned. createAddressLine1 and createAddressLine2 turn the stored parts into
 * two display lines. Instance getTableName defers to LOADER, so the model and its loader report
 * the same table.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.api.FestModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

public class StageAddress extends Model implements FestModel {

    /**
     * Shared loader instance; getTableName on any StageAddress reads the table name from here.
     */
    public static final ModelLoader LOADER = new StageAddressLoader();

    public static final String KEY_OBJECT_NAME = "Address";
    /**
     * The table name is the object name, so the SQLite table, the one subpackage the loader
     * declares and KEY_OBJECT_NAME are all the same string.
     */
    public static final String KEY_TABLE_NAME = KEY_OBJECT_NAME;

    /**
     * Each KEY_ value is at once a JSON key, a column name and a ContentValues key, so changing
     * one string changes all three and no longer matches tables created under the old name.
     */
    public static final String KEY_StageId = "StageId";
    public static final String KEY_AddressId = "AddressId";
    public static final String KEY_AddressName = "AddressName";
    public static final String KEY_Address1 = "Address1";
    public static final String KEY_Address2 = "Address2";
    public static final String KEY_Address3 = "Address3";
    public static final String KEY_City = "City";
    public static final String KEY_Zip = "Zip";
    public static final String KEY_StateId = "StateId";
    public static final String KEY_StateAbbr = "StateAbbr";
    public static final String KEY_StateName = "StateName";
    public static final String KEY_CountryId = "CountryId";
    public static final String KEY_CountryAbbr = "CountryAbbr";
    public static final String KEY_CountryName = "CountryName";
    public static final String KEY_Lat = "Lat";
    public static final String KEY_Long = "Long";
    public static final String KEY_IsRemoved = "IsRemoved";
    public static final String KEY_AddDate = "AddDate";
    /**
     * ExtraA to ExtraC appear only in the CREATE TABLE statement; no parser, cursor read or
     * ContentValues entry in this class uses them.
     */
    public static final String KEY_ExtraA = "ExtraA";
    public static final String KEY_ExtraB = "ExtraB";
    public static final String KEY_ExtraC = "ExtraC";

    public static Long PARENT_ID;

    /**
     * The JSON constructor does not read this, so an object built from JSON holds 0 here until
     * setStageId is called; loadModel fills it from the cursor.
     */
    private long mStageId;
    private long mAddressId;
    private String mAddressName;
    private String mAddress1;
    private String mAddress2;
    private String mAddress3;
    private String mCity;
    private String mZip;
    private long mStateId;
    private String mStateAbbr;
    private String mStateName;
    private long mCountryId;
    private String mCountryAbbr;
    private String mCountryName;
    private double mLat;
    private double mLong;
    private boolean mIsRemoved;
    private long mAddDate;

    public StageAddress() { }

    /**
     * Reads every field except mStageId. The getString and getLong calls throw when a key is
     * missing, and the exception is caught below, so the object is still built but that field and
     * every later one keep their defaults (null, 0 or false).
     */
    public StageAddress(JSONObject jsonObject) {
        try {
            mAddressId = jsonObject.getLong(KEY_AddressId);
            mAddressName = jsonObject.getString(KEY_AddressName);
            mAddress1 = jsonObject.getString(KEY_Address1);
            mAddress2 = jsonObject.getString(KEY_Address2);
            mAddress3 = jsonObject.getString(KEY_Address3);
            mCity = jsonObject.getString(KEY_City);
            mZip = jsonObject.getString(KEY_Zip);
            mStateId = jsonObject.getLong(KEY_StateId);
            mStateAbbr = jsonObject.getString(KEY_StateAbbr);
            mStateName = jsonObject.getString(KEY_StateName);
            mCountryId = jsonObject.getLong(KEY_CountryId);
            mCountryAbbr = jsonObject.getString(KEY_CountryAbbr);
            mCountryName = jsonObject.getString(KEY_CountryName);

            // Lat, Long, IsRemoved and AddDate accept a missing or JSON-null value: isNull is true
            // for both, and the field falls back to 0.0, false or 0 instead of throwing.
            if (jsonObject.isNull(KEY_Lat)) {
                mLat = 0.0d;
            } else {
                mLat = jsonObject.getDouble(KEY_Lat);
            }

            if (jsonObject.isNull(KEY_Long)) {
                mLong = 0.0d;
            } else {
                mLong = jsonObject.getDouble(KEY_Long);
            }

            if (jsonObject.isNull(KEY_IsRemoved)) {
                mIsRemoved = false;
            } else {
                mIsRemoved = jsonObject.getBoolean(KEY_IsRemoved);
            }

            if (jsonObject.isNull(KEY_AddDate)) {
                mAddDate = 0;
            } else {
                mAddDate = jsonObject.getLong(KEY_AddDate);
            }

        } catch (Exception e) {
            // A failure is only printed; the constructor still returns normally with whatever
            // fields were read before it.
            e.printStackTrace();
        }
    }

    /**
     * The id is the AddressId, the same column the loader uses as primary key, not the StageId.
     */
    public long getId() {
        return mAddressId;
    }

    public ModelType getModelType() {
        return ModelType.STAGE_ADDRESS;
    }

    /**
     * Chains the street parts with ", ": Address2 is added only when Address1 is non-null, and
     * Address3 only when Address2 is as well. Example: Address1 "A", Address2 null, Address3 "C"
     * gives "A"; all three null give "".
     */
    public String createAddressLine1() {
        String line1 = "";
        if (mAddress1 != null) {
            line1 += mAddress1;

            if (mAddress2 != null) {
                line1 += ", " + mAddress2;

                if (mAddress3 != null) {
                    line1 += ", " + mAddress3;
                }
            }
        }
        return line1;
    }

    /**
     * Each part is checked on its own and uses StateName rather than StateAbbr. Example: City "X",
     * StateName "Y", Zip "1" gives "X, Y 1"; with City null the same values give ", Y 1".
     */
    public String createAddressLine2() {
        String line2 = "";

        if (mCity != null) {
            line2 += mCity;
        }
        if (mStateName != null) {
            line2 += ", " + mStateName;
        }
        if (mZip != null) {
            line2 += " " + mZip;
        }

        return line2;
    }


    /**
     * This differs from the table name "Address" that getTableName reports.
     */
    @Override
    public String getModelName() {
        return "StageAddress";
    }

    @Override
    public String getTableName() {
        return LOADER.getTableName();
    }

    /**
     * Fills the caller's ContentValues in place and returns that same object. Every mapped column
     * is written, including the AddressId primary key and StageId, except the three Extra columns.
     */
    @Override
    public ContentValues getContentValues(ContentValues contentValues) {
        contentValues.put(KEY_AddDate, mAddDate);
        contentValues.put(KEY_Address1, mAddress1);
        contentValues.put(KEY_Address2, mAddress2);
        contentValues.put(KEY_Address3, mAddress3);
        contentValues.put(KEY_AddressId, mAddressId);
        contentValues.put(KEY_AddressName, mAddressName);
        contentValues.put(KEY_City, mCity);
        contentValues.put(KEY_CountryAbbr, mCountryAbbr);
        contentValues.put(KEY_CountryId, mCountryId);
        contentValues.put(KEY_CountryName, mCountryName);
        contentValues.put(KEY_IsRemoved, mIsRemoved);
        contentValues.put(KEY_Lat, mLat);
        contentValues.put(KEY_Long, mLong);
        contentValues.put(KEY_StageId, mStageId);
        contentValues.put(KEY_StateAbbr, mStateAbbr);
        contentValues.put(KEY_StateId, mStateId);
        contentValues.put(KEY_StateName, mStateName);
        contentValues.put(KEY_Zip, mZip);

        return contentValues;
    }

    public long getStageId() {
        return mStageId;
    }

    public void setStageId(long mStageId) {
        this.mStageId = mStageId;
    }

    public long getAddressId() {
        return mAddressId;
    }

    public void setAddressId(long mAddressId) {
        this.mAddressId = mAddressId;
    }

    public String getAddressName() {
        return mAddressName;
    }

    public void setAddressName(String mAddressName) {
        this.mAddressName = mAddressName;
    }

    public String getAddress1() {
        return mAddress1;
    }

    public void setAddress1(String mAddress1) {
        this.mAddress1 = mAddress1;
    }

    public String getAddress2() {
        return mAddress2;
    }

    public void setAddress2(String mAddress2) {
        this.mAddress2 = mAddress2;
    }

    public String getAddress3() {
        return mAddress3;
    }

    public void setAddress3(String mAddress3) {
        this.mAddress3 = mAddress3;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public String getZip() {
        return mZip;
    }

    public void setZip(String mZip) {
        this.mZip = mZip;
    }

    public long getStateId() {
        return mStateId;
    }

    public void setStateId(long mStateId) {
        this.mStateId = mStateId;
    }

    public String getStateAbbr() {
        return mStateAbbr;
    }

    public void setStateAbbr(String mStateAbbr) {
        this.mStateAbbr = mStateAbbr;
    }

    public String getStateName() {
        return mStateName;
    }

    public void setStateName(String mStateName) {
        this.mStateName = mStateName;
    }

    public long getCountryId() {
        return mCountryId;
    }

    public void setCountryId(long mCountryId) {
        this.mCountryId = mCountryId;
    }

    public String getCountryAbbr() {
        return mCountryAbbr;
    }

    public void setCountryAbbr(String mCountryAbbr) {
        this.mCountryAbbr = mCountryAbbr;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public void setCountryName(String mCountryName) {
        this.mCountryName = mCountryName;
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double mLat) {
        this.mLat = mLat;
    }

    public double getLong() {
        return mLong;
    }

    public void setLong(double mLong) {
        this.mLong = mLong;
    }

    public boolean isIsRemoved() {
        return mIsRemoved;
    }

    public void setIsRemoved(boolean mIsRemoved) {
        this.mIsRemoved = mIsRemoved;
    }

    public long getAddDate() {
        return mAddDate;
    }

    public void setAddDate(long mAddDate) {
        this.mAddDate = mAddDate;
    }

    public static class StageAddressLoader extends ModelLoader {

        /**
         * Registers one typed parser per JSON key, named the same as its column. StageId gets a
         * parser here even though the StageAddress JSON constructor does not read it; the Extra
         * columns get none.
         */
        public StageAddressLoader() {
            this.putParserHelper(KEY_StageId, new JsonLongParser(KEY_StageId));
            this.putParserHelper(KEY_AddressId, new JsonLongParser(KEY_AddressId));
            this.putParserHelper(KEY_AddressName, new JsonStringParser(KEY_AddressName));
            this.putParserHelper(KEY_Address1, new JsonStringParser(KEY_Address1));
            this.putParserHelper(KEY_Address2, new JsonStringParser(KEY_Address2));
            this.putParserHelper(KEY_Address3, new JsonStringParser(KEY_Address3));
            this.putParserHelper(KEY_City, new JsonStringParser(KEY_City));
            this.putParserHelper(KEY_Zip, new JsonStringParser(KEY_Zip));
            this.putParserHelper(KEY_StateId, new JsonLongParser(KEY_StateId));
            this.putParserHelper(KEY_StateAbbr, new JsonStringParser(KEY_StateAbbr));
            this.putParserHelper(KEY_StateName, new JsonStringParser(KEY_StateName));
            this.putParserHelper(KEY_CountryId, new JsonLongParser(KEY_CountryId));
            this.putParserHelper(KEY_CountryAbbr, new JsonStringParser(KEY_CountryAbbr));
            this.putParserHelper(KEY_CountryName, new JsonStringParser(KEY_CountryName));
            this.putParserHelper(KEY_Lat, new JsonDoubleParser(KEY_Lat));
            this.putParserHelper(KEY_Long, new JsonDoubleParser(KEY_Long));
            this.putParserHelper(KEY_IsRemoved, new JsonBooleanParser(KEY_IsRemoved));
            this.putParserHelper(KEY_AddDate, new JsonLongParser(KEY_AddDate));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.STAGE_ADDRESS;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_OBJECT_NAME);
        }

        /**
         * This primary key is also what StageAddress.getId returns, so the two must stay the same.
         */
        @Override
        public String getIdColumnName() {
            return KEY_AddressId;
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        /**
         * Builds the statement by concatenation. The id column comes first as INTEGER PRIMARY KEY,
         * then one typed column per field. Every piece ends in a comma except the last, which
         * closes the parenthesis, so a new column must be added before ExtraC. IF NOT EXISTS makes
         * running it against an existing table do nothing.
         */
        @Override
        public String getSqlCreateString() {
            String creationString="CREATE TABLE IF NOT EXISTS "+getTableName()+"("+getIdColumnName()+" INTEGER PRIMARY KEY,";
            creationString += KEY_StageId + " INTEGER,";
            creationString += KEY_AddressName + " TEXT,";
            creationString += KEY_Address1 + " TEXT,";
            creationString += KEY_Address2 + " TEXT,";
            creationString += KEY_Address3 + " TEXT,";
            creationString += KEY_City + " TEXT,";
            creationString += KEY_Zip + " TEXT,";
            creationString += KEY_StateId + " INTEGER,";
            creationString += KEY_StateAbbr + " TEXT,";
            creationString += KEY_StateName + " TEXT,";
            creationString += KEY_CountryId + " INTEGER,";
            creationString += KEY_CountryAbbr + " TEXT,";
            creationString += KEY_CountryName + " TEXT,";
            creationString += KEY_Lat + " REAL,";
            creationString += KEY_Long + " REAL,";
            // IsRemoved is a boolean in the model but an INTEGER column; loadModel reads it back
            // with readBoolean.
            creationString += KEY_IsRemoved + " INTEGER,";
            creationString += KEY_AddDate + " INTEGER,";
            creationString += KEY_ExtraA + " INTEGER,";
            creationString += KEY_ExtraB + " INTEGER,";
            creationString += KEY_ExtraC + " TEXT)";
            return creationString;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        /**
         * Reads the row the cursor is currently on, by column name, and sets the private fields
         * directly. Unlike the JSON constructor it also fills mStageId; the Extra columns are not
         * read.
         */
        @Override
        public Model loadModel(Cursor cursor) {
            StageAddress model = new StageAddress();

            model.mStageId = readLong(cursor, KEY_StageId);
            model.mAddressId = readLong(cursor, KEY_AddressId);
            model.mAddressName = readString(cursor, KEY_AddressName);
            model.mAddress1 = readString(cursor, KEY_Address1);
            model.mAddress2 = readString(cursor, KEY_Address2);
            model.mAddress3= readString(cursor, KEY_Address3);
            model.mCity = readString(cursor, KEY_City);
            model.mZip = readString(cursor, KEY_Zip);
            model.mStateId = readLong(cursor, KEY_StateId);
            model.mStateAbbr = readString(cursor, KEY_StateAbbr);
            model.mStateName = readString(cursor, KEY_StateName);
            model.mCountryId = readLong(cursor, KEY_CountryId);
            model.mCountryAbbr = readString(cursor, KEY_CountryAbbr);
            model.mCountryName = readString(cursor, KEY_CountryName);
            model.mLat = readDouble(cursor, KEY_Lat);
            model.mLong = readDouble(cursor, KEY_Long);
            model.mIsRemoved = readBoolean(cursor, KEY_IsRemoved);
            model.mAddDate = readLong(cursor, KEY_AddDate);

            return model;
        }

    }

}
