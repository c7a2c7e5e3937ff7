/*
 * Models a pin saved on a map, with a name, map id, pin category and coordinates, stored in the
 * SavedPin table and exposed through the Searchable interface. Instances are built with the
 * setters or by SavedPinLoader.loadModel, then written with save or removed with delete against a
 * Database the caller supplies. getAllSavedPinsForMap returns partial instances holding only the
 * id, name and category.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class SavedPin extends Model implements Searchable {

    public static final ModelLoader LOADER = new SavedPinLoader();

    /**
     * Table and column names shared by the schema, getContentValues, the loader and the raw SQL
     * below.
     */
    public static final String KEY_TABLE_NAME             = "SavedPin";

    public static final String KEY_SAVED_PIN_ID           = "SavedPinId";
    public static final String KEY_NAME                   = "Name";
    public static final String KEY_MAP_ID                 = "MapId";
    public static final String KEY_MAP_PIN_CATEGORY_ID    = "MapPinCategoryId";
    public static final String KEY_LATITUDE               = "Latitude";
    public static final String KEY_LONGITUDE              = "Longitude";

    private long   mId;
    private String mName;
    private long   mMapId;
    private long   mMapPinCategoryId;
    private double mLatitude;
    private double mLongitude;

    @Override
    public long getId() {
        return mId;
    }

    public void setId( long id ) {
        this.mId = id;
    }

    public void setName( String name ) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Saved pins carry no description or list image, so both Searchable getters return null and
     * callers must handle that.
     */
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getListViewImageUrl() {
        return null;
    }

    public void setMapId( long id ) {
        this.mMapId = id;
    }

    public long getMapId() {
        return mMapId;
    }

    public void setMapPinCategoryId( long id ) {
        this.mMapPinCategoryId = id;
    }

    @Override
    public long getMapPinCategoryId() {
        return mMapPinCategoryId;
    }

    public void setLatitude( double latitude ) {
        this.mLatitude = latitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLongitude( double longitude ) {
        this.mLongitude = longitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void save( Database db ) {
        ModelCore.getCore().persistData( db, KEY_TABLE_NAME, KEY_SAVED_PIN_ID, getContentValues() );
    }

    public void delete( Database db ) {
        // The delete runs through rawQuery, so the returned cursor is closed at once; a pin whose
        // id was never set targets rows with id 0.
        db.rawQuery( "DELETE FROM " + KEY_TABLE_NAME + " WHERE " + KEY_SAVED_PIN_ID + " = " + mId).close();
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put( KEY_SAVED_PIN_ID, mId );
        values.put( KEY_NAME, mName );
        values.put( KEY_MAP_ID, mMapId );
        values.put( KEY_MAP_PIN_CATEGORY_ID, mMapPinCategoryId );
        values.put( KEY_LATITUDE, mLatitude );
        values.put( KEY_LONGITUDE, mLongitude );

        return values;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SAVED_PIN;
    }

    public static List<Searchable> getAllSavedPinsForMap( long mapId, Database db, String savedPinIds ) {
        List<Searchable> result = new ArrayList<Searchable>();

        // savedPinIds is pasted verbatim into IN (...), so it must be a comma-separated SQL list
        // such as "4,9"; with no ORDER BY the rows come back in no set order.
        String query = "SELECT " + KEY_SAVED_PIN_ID + ", " + KEY_NAME + ", " + KEY_MAP_PIN_CATEGORY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_MAP_ID + " = " + mapId + " AND " + KEY_SAVED_PIN_ID + " IN (" + savedPinIds + ")";
        Cursor c = db.rawQuery( query );

        try {
            // moveToNext from the position before the first row visits every row, an empty result
            // leaves the list empty, and the cursor is closed in finally.
            while ( c.moveToNext() ) {
                // Indexes 0, 1 and 2 follow the SELECT list order SavedPinId, Name,
                // MapPinCategoryId, so reordering that list must change these reads too.
                long id = c.getLong( 0 );
                String name = c.getString( 1 );
                long categoryId = c.getLong( 2 );

                // Map id, latitude and longitude stay 0 here, so calling save on such a pin would
                // write 0 to those columns.
                SavedPin pin = new SavedPin();
                pin.setId(id);
                pin.setName(name);
                pin.setMapPinCategoryId(categoryId);
                result.add(pin);
            }
        }
        finally {
            c.close();
        }

        return result;
    }

    static class SavedPinLoader extends ModelLoader {

        private SavedPinLoader() {}

        @Override
        public ModelType getModelType() {
            return ModelType.SAVED_PIN;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList( KEY_TABLE_NAME );
        }

        @Override
        public Model loadModel( Cursor cursor) {
            SavedPin pin = new SavedPin();

            pin.setId( readLong( cursor, KEY_SAVED_PIN_ID ) );
            pin.setName( readString( cursor, KEY_NAME ) );
            pin.setMapId( readLong( cursor, KEY_MAP_ID ) );
            pin.setMapPinCategoryId( readLong( cursor, KEY_MAP_PIN_CATEGORY_ID ) );
            pin.setLatitude( readDouble( cursor, KEY_LATITUDE ) );
            pin.setLongitude( readDouble( cursor, KEY_LONGITUDE ) );

            return pin;
        }

        @Override
        public String getIdColumnName() {
            return KEY_SAVED_PIN_ID;
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                   KEY_SAVED_PIN_ID + " INTEGER PRIMARY KEY," +
                   KEY_NAME + " TEXT," +
                   KEY_MAP_ID + " INTEGER," +
                   KEY_MAP_PIN_CATEGORY_ID + " INTEGER," +
                   KEY_LATITUDE + " REAL," +
                   KEY_LONGITUDE + " REAL" +
                   ")";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap(){
            return null;
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }
    }


}
