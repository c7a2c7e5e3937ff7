/*
 * Represents one link row between a map pin and a sub type, with a removed flag, loaded from the
 * MapPinSubType table. The nested loader registers JSON parsers for the four columns, builds the
 * CREATE statement, and copies each cursor row into a new instance. After that the instance
 * exposes getters only.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class MapPinSubTypes extends Model {

	/**
	 * Typed as the base loader, so callers reach only ModelLoader methods. With the private
	 * constructor, this loader is the way instances get created.
	 */
	public static final ModelLoader LOADER = new MapPinSubTypesLoader();

	private MapPinSubTypes(){}

	private long mMapPinSubTypeId;
	private long mMapPinId;
	private long mSubTypeId;
	private boolean mIsRemoved;
	

	@Override
	public ModelType getModelType() {
		return ModelType.MAP_PIN_SUB_TYPE;
	}

	@Override
	public long getId() {
		return mMapPinSubTypeId;
	}

	public long getMapPinId() {
		return mMapPinId;
	}
	public long getSubTypeId() {
		return mSubTypeId;
	}

	public boolean getIsRemoved(){
		return mIsRemoved;
	}

	static class MapPinSubTypesLoader extends ModelLoader {

		private static final String TABLE_NAME = "MapPinSubType";

		private static final String MAP_PIN_SUB_TYPE_ID = "MapPinSubTypeId";
		private static final String MAP_PIN_ID = "MapPinId";
		private static final String SUB_TYPE_ID = "SubTypeId";
		private static final String IS_REMOVED = "IsRemoved";

		private MapPinSubTypesLoader() {
			putParserHelper(MAP_PIN_SUB_TYPE_ID, new JsonLongParser(MAP_PIN_SUB_TYPE_ID));
			putParserHelper(MAP_PIN_ID, new JsonLongParser(MAP_PIN_ID));
			putParserHelper(SUB_TYPE_ID, new JsonLongParser(SUB_TYPE_ID));
			putParserHelper(IS_REMOVED, new JsonBooleanParser(IS_REMOVED));
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public ModelType getModelType() {
			return ModelType.MAP_PIN_SUB_TYPE;
		}

		@Override
		public Collection<String> getSupportedSubpackages() {
			return Arrays.asList("MapPinSubTypes");
		}

		@Override
		public String getIdColumnName() {
			return MAP_PIN_SUB_TYPE_ID;
		}

		@Override
		public Model loadModel(final Cursor cursor) {
			MapPinSubTypes mapPinSubTypes = new MapPinSubTypes();

			mapPinSubTypes.mMapPinSubTypeId = readLong(cursor, MAP_PIN_SUB_TYPE_ID);
			mapPinSubTypes.mMapPinId = readLong(cursor, MAP_PIN_ID);
			mapPinSubTypes.mSubTypeId = readLong(cursor, SUB_TYPE_ID);
			// The flag comes from a column declared BOOLEAN; readBoolean maps the stored value
			// back to a Java boolean.
			mapPinSubTypes.mIsRemoved = readBoolean(cursor, IS_REMOVED);

			return mapPinSubTypes;
		}

		@Override
		public HashMap<String, HashMap<String, String>> getTableHashMap() {
			return null;
		}

		@Override
		public String getSqlCreateString() {
			StringBuilder statement = new StringBuilder();
			final String TYPE_INTEGER = "INTEGER";
			final String TYPE_BOOLEAN= "BOOLEAN";

			statement.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(");
			// Only the link id is a key, so the same pin and sub type pair is not constrained to
			// appear once.
			statement.append(MAP_PIN_SUB_TYPE_ID + " " + TYPE_INTEGER + " PRIMARY KEY,");
			statement.append(MAP_PIN_ID + " " + TYPE_INTEGER + ",");
			statement.append(SUB_TYPE_ID + " " + TYPE_INTEGER + ",");
			// BOOLEAN is not a native SQLite type. The column gets numeric affinity, so the flag
			// is stored as a number.
			statement.append(IS_REMOVED + " " + TYPE_BOOLEAN + ")");

			return statement.toString();
		}
	}
}
