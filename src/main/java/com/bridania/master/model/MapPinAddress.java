/*
 * Represents one address attached to a map pin and moves it between three forms: a server JSON
 * object, a row of the MapPinAddress SQLite table, and ContentValues for writing that row. JSON
 * arrives either through the JSONObject constructor or through the parser helpers registered in
 * MapPinAddressLoader, both keyed by the same column-name constants. loadModel rebuilds an
 * instance from a cursor row, and getContentValues writes the fields back under those same keys.
 * The constants are therefore the one link between JSON keys, column names and the CREATE TABLE
 * statement.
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

public class MapPinAddress extends Model implements FestModel {

	public static final String KEY_OBJECT_NAME = "MapPinAddress";
	public static Long PARENT_ID;

	/**
	 * Each KEY_ constant is at once a JSON key, a column name and a ContentValues key, so renaming
	 * one changes all three together.
	 */
	public static final String KEY_TABLE_NAME			= "MapPinAddress";
	public static final String KEY_AddressId 			= "AddressId";
	public static final String KEY_MapPinId 			= "MapPinId";
	public static final String KEY_AddressName 			= "AddressName";
	public static final String KEY_Address1 			= "Address1";
	public static final String KEY_Address2 			= "Address2";
	public static final String KEY_Address3 			= "Address3";
	public static final String KEY_City 				= "City";
	public static final String KEY_Zip 					= "Zip";
	public static final String KEY_StateAbbr 			= "StateAbbr";
	public static final String KEY_Lat 					= "Lat";
	public static final String KEY_Long 				= "Long";
	public static final String KEY_IsRemoved 			= "IsRemoved";

	/**
	 * One shared loader, to which every instance's getTableName delegates.
	 */
	public static final ModelLoader LOADER = new MapPinAddressLoader();

	private long mAddressId;
	private long mMapPinId;
	private String mAddressName;
	private String mAddress1;
	private String mAddress2;
	private String mAddress3;
	private String mCity;
	private String mZip;
	private String mStateAbbr;
	private double mLat;
	private double mLong;
	private boolean mIsRemoved;
	
	@Override
	public long getId() {
		// The address id is also the table's primary key column (see getIdColumnName), so two
		// addresses with the same id map to a single row.
		return mAddressId;
	}

	@Override
	public ModelType getModelType() {
		return ModelType.MAP_PIN_ADDRESS;
	}

    @Override
    public String getTableName() {
        return LOADER.getTableName();
    }

	public MapPinAddress ()  {
		
	}

	/**
	 * Builds an instance from a server JSON object. JSONObject.getLong and getString throw when a
	 * key is missing, so the id and the six string keys must be present. mMapPinId is not read
	 * here and stays 0 until setMapPinId is called.
	 */
	public MapPinAddress (JSONObject json) {
		try {
			mAddressId = json.getLong(KEY_AddressId);
			mAddressName = json.getString(KEY_AddressName);
			mAddress1 = json.getString(KEY_Address1);
			mAddress2 = json.getString(KEY_Address2);
			mAddress3 = json.getString(KEY_Address3);
			mCity = json.getString(KEY_City);
			mZip = json.getString(KEY_Zip);
			mStateAbbr = json.getString(KEY_StateAbbr);

			// isNull is true both for an explicit JSON null and for an absent key, so a pin
			// without coordinates gets 0 instead of ending the parse.
			if (json.isNull(KEY_Lat)) {
				mLat = 0;
			} else {
				mLat = json.getDouble(KEY_Lat);
			}

			if (json.isNull(KEY_Long)) {
				mLong = 0;
			} else {
				mLong = json.getDouble(KEY_Long);
			}

			// A missing or null removal flag counts as not removed.
			if (json.isNull(KEY_IsRemoved)) {
				mIsRemoved = false;
			} else {
				mIsRemoved = json.getBoolean(KEY_IsRemoved);
			}
		} catch (Exception e) {
			// The exception is printed and swallowed, so the caller receives an object holding
			// only the fields set before the failing key, with the rest at null, 0 or false.
			e.printStackTrace();
		}
	}
	
	@Override
	public String getModelName() {
		return KEY_OBJECT_NAME;
	}

    /**
     * Writes all twelve fields into the caller's ContentValues and returns that same object. Its
     * keys equal the column names in getSqlCreateString, and the boolean IsRemoved lands in an
     * INTEGER column.
     */
    @Override
    public ContentValues getContentValues(ContentValues values) {
        values.put(KEY_Address1, mAddress1);
        values.put(KEY_Address2, mAddress2);
        values.put(KEY_Address3, mAddress3);
        values.put(KEY_AddressId, mAddressId);
        values.put(KEY_AddressName, mAddressName);
        values.put(KEY_City, mCity);
        values.put(KEY_IsRemoved, mIsRemoved);
        values.put(KEY_Lat, mLat);
        values.put(KEY_Long, mLong);
        values.put(KEY_MapPinId, mMapPinId);
        values.put(KEY_StateAbbr, mStateAbbr);
        values.put(KEY_Zip, mZip);

        return values;
    }

	public long getAddressId() {
		return mAddressId;
	}
	
	public void setAddressId(long addressId) {
		this.mAddressId = addressId;
	}
	
	public long getMapPinId() {
		return mMapPinId;
	}
	
	public void setMapPinId(long mapPinId) {
		this.mMapPinId = mapPinId;
	}
	
	public String getAddressName() {
		return mAddressName;
	}
	
	public void setAddressName(String addressName) {
		this.mAddressName = addressName;
	}
	
	public String getAddress1() {
		return mAddress1;
	}
	
	public void setAddress1(String address1) {
		this.mAddress1 = address1;
	}
	
	public String getAddress2() {
		return mAddress2;
	}
	
	public void setAddress2(String address2) {
		this.mAddress2 = address2;
	}
	
	public String getAddress3() {
		return mAddress3;
	}
	
	public void setAddress3(String address3) {
		this.mAddress3 = address3;
	}
	
	public String getCity() {
		return mCity;
	}
	
	public void setCity(String city) {
		this.mCity = city;
	}
	
	public String getZip() {
		return mZip;
	}
	
	public void setZip(String zip) {
		this.mZip = zip;
	}
	
	public String getStateAbbr() {
		return mStateAbbr;
	}
	
	public void setStateAbbr(String stateAbbr) {
		this.mStateAbbr = stateAbbr;
	}
	
	public double getLat() {
		return mLat;
	}
	
	public void setLat(double lat) {
		this.mLat = lat;
	}
	
	public double getLong() {
		return mLong;
	}
	
	public void setLong(double _long) {
		this.mLong = _long;
	}
	
	public boolean isIsRemoved() {
		return mIsRemoved;
	}
	
	public void setIsRemoved(boolean isRemoved) {
		this.mIsRemoved = isRemoved;
	}

	/**
	 * The constructor registers one typed JSON parser per column, and each parser's type matches
	 * the column's SQL type: long for the two ids, double for the coordinates, boolean for
	 * IsRemoved and string for the rest.
	 */
	static class MapPinAddressLoader extends ModelLoader {
		public MapPinAddressLoader() {
			putParserHelper(KEY_AddressId, new JsonLongParser(KEY_AddressId));
			putParserHelper(KEY_MapPinId, new JsonLongParser(KEY_MapPinId));
			putParserHelper(KEY_AddressName, new JsonStringParser(KEY_AddressName));
			putParserHelper(KEY_Address1, new JsonStringParser(KEY_Address1));
			putParserHelper(KEY_Address2, new JsonStringParser(KEY_Address2));
			putParserHelper(KEY_Address3, new JsonStringParser(KEY_Address3));
			putParserHelper(KEY_City, new JsonStringParser(KEY_City));
			putParserHelper(KEY_Zip, new JsonStringParser(KEY_Zip));
			putParserHelper(KEY_StateAbbr, new JsonStringParser(KEY_StateAbbr));
			putParserHelper(KEY_Lat, new JsonDoubleParser(KEY_Lat));
			putParserHelper(KEY_Long, new JsonDoubleParser(KEY_Long));
			putParserHelper(KEY_IsRemoved, new JsonBooleanParser(KEY_IsRemoved));
		}

		@Override
		public String getTableName() {
			return KEY_TABLE_NAME;
		}

		@Override
		public String getIdColumnName() {
			return KEY_AddressId;
		}

		@Override
		public HashMap<String, HashMap<String, String>> getTableHashMap() {
			return null;
		}

		@Override
		public ModelType getModelType() {
			return ModelType.MAP_PIN_ADDRESS;
		}

		/**
		 * Lat and Long are REAL so they can hold fractional degrees. IF NOT EXISTS lets the
		 * statement run again without failing once the table exists.
		 */
		@Override
		public String getSqlCreateString() {
			return "CREATE TABLE IF NOT EXISTS " + getTableName() + "("
					+ getIdColumnName() + " INTEGER PRIMARY KEY,"
					+ KEY_MapPinId + " INTEGER,"
					+ KEY_AddressName + " TEXT,"
					+ KEY_Address1 + " TEXT,"
					+ KEY_Address2 + " TEXT,"
					+ KEY_Address3 + " TEXT,"
					+ KEY_City + " TEXT,"
					+ KEY_Zip + " TEXT,"
					+ KEY_StateAbbr + " TEXT,"
					+ KEY_Lat + " REAL,"
					+ KEY_Long + " REAL,"
					+ KEY_IsRemoved + " INTEGER"
					+ ")";
		}

		@Override
		public Collection<String> getSupportedSubpackages() {
			// The subpackage name is KEY_OBJECT_NAME, the same string that getModelName returns.
			return Arrays.asList(new String[]{KEY_OBJECT_NAME});
		}

		@Override
		public Model loadModel(Cursor c) {
			// Columns are read by name, not position, so this does not depend on the column order
			// of the query.
			MapPinAddress model = new MapPinAddress();

			model.mAddressId = readLong(c, KEY_AddressId);
			model.mMapPinId = readLong(c, KEY_MapPinId);
			model.mAddressName = readString(c, KEY_AddressName);
			model.mAddress1 = readString(c, KEY_Address1);
			model.mAddress2 = readString(c, KEY_Address2);
			model.mAddress3 = readString(c, KEY_Address3);
			model.mCity = readString(c, KEY_City);
			model.mZip = readString(c, KEY_Zip);
			model.mStateAbbr = readString(c, KEY_StateAbbr);
			model.mLat = readDouble(c, KEY_Lat);
			model.mLong = readDouble(c, KEY_Long);
			model.mIsRemoved = readBoolean(c, KEY_IsRemoved);

			return model;
		}
	}

}
