/*
 * Holds a friend's last known position as a row of the FacebookFriendLocation table: name, profile
 * URL, latitude, longitude and an update time. Callers can set fields through public setters and
 * turn an instance into a row with getContentValues. The nested loader rebuilds instances from
 * cursor rows through the same setters. The loader registers no JSON parser helpers.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class FacebookFriendLocation extends Model {

    public static final ModelLoader LOADER = new FacebookFriendLocationLoader();

    //Table
    public static final String KEY_TABLE_NAME = "FacebookFriendLocation";

    //Fields
    public static final String KEY_ID = "Id";
    /**
     * These column names are shared by getContentValues, the CREATE statement and loadModel, so
     * changing one here changes all three together.
     */
    public static final String KEY_FACEBOOK_ID = "FacebookId";
    public static final String KEY_NAME = "Name";
    public static final String KEY_PROFILE_URL = "ProfileUrl";
    public static final String KEY_LATITUDE = "Latitude";
    public static final String KEY_LONGITUDE = "Longitude";
    public static final String KEY_UPDATED_AT = "UpdatedAt";

    private long mId;
    private String mFacebookId;
    private String mName;
    private String mProfileUrl;
    private double mLatitude;
    private double mLongitude;
    /**
     * Fields that are never set keep Java defaults: 0 for mId and mUpdatedAt, 0.0 for the
     * coordinates and null for the strings.
     */
    private long mUpdatedAt;

    @Override
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getFacebookId() {
        return mFacebookId;
    }

    public void setFacebookId(String facebookId) {
        mFacebookId = facebookId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getProfileUrl() {
        return mProfileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        mProfileUrl = profileUrl;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        // mId is always written, so an instance whose id was never set is stored with Id 0.
        // Because Id is an INTEGER PRIMARY KEY, a second row like that would collide with the
        // first.
        values.put(KEY_ID, mId);
        values.put(KEY_FACEBOOK_ID, mFacebookId);
        values.put(KEY_NAME, mName);
        values.put(KEY_PROFILE_URL, mProfileUrl);
        // Latitude and longitude go in as doubles to match the REAL columns, and loadModel reads
        // them back with readDouble.
        values.put(KEY_LATITUDE, mLatitude);
        values.put(KEY_LONGITUDE, mLongitude);
        values.put(KEY_UPDATED_AT, mUpdatedAt);

        return values;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FACEBOOK_FRIEND_LOCATION;
    }

    static class FacebookFriendLocationLoader extends ModelLoader {

        /**
         * No parser helpers are registered here, unlike the other loaders in this package.
         */
        private FacebookFriendLocationLoader() {
            
        }


        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " +
                    getTableName() + "(" +
                    KEY_ID + " INTEGER PRIMARY KEY," +
                    KEY_FACEBOOK_ID + " TEXT," +
                    KEY_NAME + " TEXT," +
                    KEY_PROFILE_URL + " TEXT," +
                    KEY_LATITUDE + " REAL," +
                    KEY_LONGITUDE + " REAL," +
                    KEY_UPDATED_AT + " INTEGER" +
                    ")";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FACEBOOK_FRIEND_LOCATION;
        }

        @Override
        public Model loadModel(Cursor cursor) {

            FacebookFriendLocation model = new FacebookFriendLocation();

            // Each column that getContentValues writes is read back through the setter of the same
            // field.
            model.setId(this.readLong(cursor, KEY_ID));
            model.setFacebookId(this.readString(cursor, KEY_FACEBOOK_ID));
            model.setName(this.readString(cursor, KEY_NAME));
            model.setProfileUrl(this.readString(cursor, KEY_PROFILE_URL));
            model.setLatitude(this.readDouble(cursor, KEY_LATITUDE));
            model.setLongitude(this.readDouble(cursor, KEY_LONGITUDE));
            model.setUpdatedAt(this.readLong(cursor, KEY_UPDATED_AT));

            return model;
        }

        @Override
        public String getIdColumnName() {
            return KEY_ID;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }
    }
}
