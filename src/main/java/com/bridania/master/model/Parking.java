/*
 * Holds one parking location and converts it between a JSON object, a row of the Parking SQLite
 * table and the fields a profile screen asks for. ParkingModelLoader registers typed JSON parsers,
 * builds the CREATE TABLE statement and rebuilds Parking objects from cursor rows.
 * getContentValues builds a new row from the fields. Map ids are kept as the JSON text of an
 * array. Most profile link getters return null, and getAbout returns the description.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.profile.ProfileModel;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

public class Parking extends Model implements ProfileModel {

    private static final String TAG = "Parking";

    /**
     * Package-private with a protected constructor; the public LOADER field holds the instance
     * used by this class.
     */
    static class ParkingModelLoader extends ModelLoader {


        protected ParkingModelLoader() {

            putParserHelper(PARKING_ID, new JsonLongParser(PARKING_ID));
            putParserHelper(NAME, new JsonStringParser(NAME));
            putParserHelper(DESCRIPTION, new JsonStringParser(DESCRIPTION));
            putParserHelper(LOC_DES, new JsonStringParser(LOC_DES));
            putParserHelper(LAT, new JsonDoubleParser(LAT));
            putParserHelper(LON, new JsonDoubleParser(LON));
            putParserHelper(IS_ACTIVE, new JsonBooleanParser(IS_ACTIVE));
            putParserHelper(PARKING_SPACES_TOTAL, new JsonLongParser(PARKING_SPACES_TOTAL));
            putParserHelper(PARKING_SPACES_AVAILABLE, new JsonLongParser(PARKING_SPACES_AVAILABLE));
            putParserHelper(IS_ADA, new JsonBooleanParser(IS_ADA));
            putParserHelper(STATUS, new JsonStringParser(STATUS));
            putParserHelper(TYPE_ID, new JsonLongParser(TYPE_ID));
            // MapIds gets an array parser here, while the table declares the column as TEXT and
            // loadModel reads it back as a string.
            putParserHelper(MAP_IDS, new JsonLongArrayParser(MAP_IDS));
            putParserHelper(PREFERRED_MAP_ID, new JsonLongParser(PREFERRED_MAP_ID));
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PARKING;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(new String[] {TABLE_NAME});
        }

        @Override
        public String getSqlCreateString() {
            StringBuilder sb = new StringBuilder();
            // Booleans are stored in INTEGER columns. The column set must match loadModel and
            // getContentValues.
            sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(")
                    .append(PARKING_ID).append(" INTEGER PRIMARY KEY,")
                    .append(NAME).append(" TEXT,")
                    .append(DESCRIPTION).append(" TEXT,")
                    .append(LOC_DES).append(" TEXT,")
                    .append(LAT).append(" REAL,")
                    .append(LON).append(" REAL,")
                    .append(IS_ACTIVE).append(" INTEGER,")
                    .append(PARKING_SPACES_TOTAL).append(" INTEGER,")
                    .append(PARKING_SPACES_AVAILABLE).append(" INTEGER,")
                    .append(IS_ADA).append(" INTEGER,")
                    .append(STATUS).append(" STRING,")
                    .append(TYPE_ID).append(" INTEGER,")
                    .append(MAP_IDS).append(" TEXT,")
                    .append(PREFERRED_MAP_ID).append(" INTEGER")
                    .append(")");

            return sb.toString();
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // This loader has no table map, so callers must not ask it for one.
            throw new UnsupportedOperationException();
        }

        @Override
        public Model loadModel(Cursor cursor) {
            Parking parking = new Parking();

            parking.mId = readLong(cursor, PARKING_ID);
            parking.mName = readString(cursor, NAME);
            parking.mDescription = readString(cursor, DESCRIPTION);
            parking.mLocationDescripiton = readString(cursor, LOC_DES);
            parking.mLat = readDouble(cursor, LAT);
            parking.mLon = readDouble(cursor, LON);
            parking.mIsActive = readBoolean(cursor, IS_ACTIVE);
            parking.mSpacesTotal = readLong(cursor, PARKING_SPACES_TOTAL);
            parking.mSpacesAvailable = readLong(cursor, PARKING_SPACES_AVAILABLE);
            parking.mIsADA = readBoolean(cursor, IS_ADA);
            parking.mStatus = readString(cursor, STATUS);
            parking.mTypeId = readLong(cursor, TYPE_ID);
            parking.mMapIds = readString(cursor, MAP_IDS);
            parking.mPreferredMapId = readLong(cursor, PREFERRED_MAP_ID);

            return parking;
        }

        @Override
        public String getIdColumnName() {
            return PARKING_ID;
        }

    }

    /**
     * getModelType delegates to this field, so the type it reports comes from whatever loader the
     * field holds.
     */
    public static ModelLoader LOADER = new ParkingModelLoader();
    public static final String TABLE_NAME="Parking";
    public static final String PARKING_ID="ParkingId";
    public static final String NAME="ParkingName";
    public static final String DESCRIPTION="ParkingDescription";
    public static final String LOC_DES="GeneralLocation";
    public static final String LAT="Lat";
    /**
     * The longitude column is named "Long".
     */
    public static final String LON="Long";
    public static final String IS_ACTIVE="IsActive";
    public static final String PARKING_SPACES_TOTAL="NoOfParkingSpaces";
    public static final String PARKING_SPACES_AVAILABLE="AvailableNoOfParkingSpaces";
    public static final String IS_ADA = "IsADA";
    public static final String STATUS = "ParkingStatus";
    public static final String TYPE_ID = "ParkingTypeId";
    public static final String PREFERRED_MAP_ID="PreferredMapId";
    public static final String MAP_IDS="MapIds";

    private long mId;
    private String mName;
    private String mDescription;
    private String mLocationDescripiton;
    private double mLat;
    private double mLon;
    private boolean mIsActive;
    private boolean mIsADA;
    private long mSpacesTotal;
    private long mSpacesAvailable;
    private String mStatus;
    private long mTypeId;
    private String mMapIds;
    private long mPreferredMapId;

    public Parking() {}

    /**
     * If a required key is absent the exception is printed and swallowed, and fields read after it
     * keep their defaults.
     */
    public Parking(String jsonString) {

        try {
            JSONObject jObject = new JSONObject(jsonString);

            // These six keys are read before the optional ones, so a failure here leaves the map
            // fields and every later field at their defaults.
            mId = jObject.getLong(PARKING_ID);
            mName = jObject.getString(NAME);
            mDescription = jObject.getString(DESCRIPTION);
            mLocationDescripiton = jObject.getString(LOC_DES);
            mLat = jObject.getDouble(LAT);
            mLon = jObject.getDouble(LON);
            // PreferredMapId is optional; it stays 0 when absent or null.
            if(!jObject.isNull(PREFERRED_MAP_ID)){
                mPreferredMapId = jObject.getLong(PREFERRED_MAP_ID);
            }
            if (!jObject.isNull(MAP_IDS)) {
                // Keeps the array as its JSON text, for example [4, 9] is stored as "[4,9]".
                mMapIds = jObject.getJSONArray(MAP_IDS).toString();
            }
            // A missing IsActive skips IsADA, status, type and both space counts, while the map
            // fields read above stay set.
            mIsActive = jObject.getBoolean(IS_ACTIVE);
            mIsADA = jObject.getBoolean(IS_ADA);
            mStatus = jObject.getString(STATUS);
            mTypeId = jObject.getLong(TYPE_ID);
            mSpacesTotal = jObject.getLong(PARKING_SPACES_TOTAL);
            mSpacesAvailable = jObject.getLong(PARKING_SPACES_AVAILABLE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the id is set; other fields stay null, 0 or false.
     */
    public Parking(long id) {
        mId = id;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return LOADER.getModelType();
    }

    @Override
    public String getName() {
        return mName;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLocation() {
        return mLocationDescripiton;
    }

    public long getTypeId() {
        return mTypeId;
    }

    public String getMapIds() {
        return mMapIds;
    }

    public void setMapIds(String mapIds) {
        this.mMapIds = mapIds;
    }

    public long getPreferredMapId() {
        return mPreferredMapId;
    }

    public void setPreferredMapId(long preferredMapId) {
        this.mPreferredMapId = preferredMapId;
    }

    /**
     * Returns a new ContentValues on each call, holding every table column.
     */
    public ContentValues getContentValues() {

        ContentValues newRow = new ContentValues();

        newRow.put(PARKING_ID, mId);
        newRow.put(NAME, mName);
        newRow.put(DESCRIPTION, mDescription);
        newRow.put(LOC_DES, mLocationDescripiton);
        newRow.put(LAT, mLat);
        newRow.put(LON, mLon);
        newRow.put(IS_ACTIVE,mIsActive);
        newRow.put(PARKING_SPACES_AVAILABLE,mSpacesAvailable);
        newRow.put(PARKING_SPACES_TOTAL,mSpacesTotal);
        newRow.put(IS_ADA, mIsADA);
        newRow.put(STATUS, mStatus);
        newRow.put(TYPE_ID, mTypeId);
        newRow.put(MAP_IDS, mMapIds);
        newRow.put(PREFERRED_MAP_ID, mPreferredMapId);

        return newRow;
    }

    @Override
    public String getAbout() {
        return getDescription();
    }

    /**
     * Parking has no address or external links, so this and the following profile getters return
     * null.
     */
    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public String getWebsite() {
        return null;
    }

    @Override
    public String getVideo() {
        return null;
    }

    @Override
    public String getSpotify() {
        return null;
    }

    @Override
    public String getSoundcloud() {
        return null;
    }

    @Override
    public String getTwitter() {
        return null;
    }

    @Override
    public String getFacebook() {
        return null;
    }

    @Override
    public String getInstagram() {
        return null;
    }

    @Override
    public String getType() {
        // The profile type is always "parking".
        return "parking";
    }
}
