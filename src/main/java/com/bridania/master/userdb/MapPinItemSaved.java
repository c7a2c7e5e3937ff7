/*
 * Stores per-map-pin user state in the user database: tried and user-menu flags, a dirty flag for
 * changes still to be synced, the time of the last tried toggle, and an optional review rating and
 * text. The constructor loads the flags and the time once. Toggles and clearDirty change the
 * fields and write them back. The review methods read and write the database directly on each
 * call, with nothing cached. Each write of a row first checks getMapPins to choose between update
 * and insert, and TriesSqlCreator defines the table and copies existing state from map pin models
 * in the app database.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MapPinItemSaved extends PersonalDataModel implements UserPOI {
    private static final String TAG = MapPinItemSaved.class.getSimpleName();

	public static final String KEY_TABLE_NAME = "MapPinSaves";
	public static final String KEY_ID = "MapPinId";
	public static final String KEY_IS_DIRTY = "IsDirty";
	public static final String KEY_IS_MENU = "IsUserMenu";
	public static final String KEY_IS_TRIED = "IsTried";
	public static final String KEY_TRIED_TIME = "TriedTime";

	/**
	 * Spare columns that the schema creates but nothing here reads or writes.
	 */
	public static final String KEY_ADD3 = "KeyAdd3";
	public static final String KEY_ADD4 = "KeyAdd4";

	/**
	 * Reviews reuse the first two spare columns, so these constants hold the generic KeyAdd names;
	 * the rating is kept as text.
	 */
	public static final String KEY_USER_REVIEW_TEXT = "KeyAdd1";
	public static final String KEY_USER_REVIEW_RATING = "KeyAdd2";

	public static TriesSqlCreator CREATOR = new TriesSqlCreator();

	private Database db = DatabaseFactory.getUserDatabase();
	private long mMapPinId;
	private long mTriedTime;

	private boolean mDirty;
	private boolean mTried;
	private boolean mUserMenu;

	public MapPinItemSaved(long itemId) {
		mMapPinId = itemId;

		// A pin with no row starts with every flag false and a tried time of 0.
		if (getMapPins(db).contains(mMapPinId)) {
			mDirty = isMapPinDirty(mMapPinId);
			mTried = isMapPinTried(mMapPinId);
			mUserMenu = isMapPinMenu(mMapPinId);
			// The tried time is read only here, with a bound argument, and is left at 0 if the row
			// has no match.
			Cursor c = db.query(KEY_TABLE_NAME, new String[]{KEY_TRIED_TIME}, KEY_ID + "=?", new String[]{String.valueOf(mMapPinId)}, null, null, null);
			try {
				if (c.moveToFirst()) {
					mTriedTime = c.getLong(0);
				}
			} finally {
				c.close();
			}
		} else {
			mDirty = false;
			mTried = false;
			mUserMenu = false;
		}
	}

	@Override
	public long getId() {
		return mMapPinId;
	}

	@Override
	public long getTriedTime() {
		return mTriedTime;
	}

	@Override
	public boolean isDirty() {
		return mDirty;
	}

	@Override
	public void clearDirty() {
		mDirty = false;

		ContentValues values = new ContentValues();
		values.put(KEY_IS_DIRTY, 0);

		// Writes only the dirty column and matches nothing if the pin has no row.
		db.update(KEY_TABLE_NAME, values, KEY_ID+"="+mMapPinId);
	}

	@Override
	public boolean isTried() {
		return mTried;
	}

	/**
	 * Flips the menu, tried and dirty flags together and stamps the time in Unix seconds. All
	 * three flags and the time go out in one update or insert.
	 */
	@Override
	public void toggleTried() {
		mUserMenu = !mUserMenu;
		mTried = !mTried;
		mDirty = !mDirty;
		mTriedTime = System.currentTimeMillis() / 1000;

		ContentValues values = new ContentValues();
		values.put(KEY_IS_DIRTY, mDirty ? 1 : 0);
		values.put(KEY_IS_MENU, mUserMenu ? 1 : 0);
		values.put(KEY_IS_TRIED, mTried ? 1 : 0);
		values.put(KEY_TRIED_TIME, mTriedTime);

		if (getMapPins(db).contains(mMapPinId)) {
			db.update(KEY_TABLE_NAME, values, KEY_ID+"="+mMapPinId);
		} else {
			values.put(KEY_ID, mMapPinId);
			db.insert(KEY_TABLE_NAME, values);
		}
	}

	/**
	 * A missing row or a null or empty rating counts as not reviewed; the review text is not
	 * considered.
	 */
	@Override
	public boolean isReviewed() {

		Cursor cursor = db.query(KEY_TABLE_NAME,
				new String[]{KEY_USER_REVIEW_RATING},
				KEY_ID + "=?", new String[]{String.valueOf(mMapPinId)}, null, null, null);
		try{
			if (cursor.moveToFirst()) {
				String rating = cursor.getString(cursor.getColumnIndex(KEY_USER_REVIEW_RATING));
				if (rating == null || rating.isEmpty()) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}finally {
			cursor.close();
		}

	}

	/**
	 * Writes only the two review columns and leaves the dirty flag alone, so saving a review does
	 * not put the pin in getDirtyMapPins. An inserted row has its flag and time columns unset.
	 */
	@Override
	public void setReview(String ratingReview, String textReview) {
		ContentValues values = new ContentValues();
		values.put(KEY_USER_REVIEW_RATING, ratingReview);
		values.put(KEY_USER_REVIEW_TEXT, textReview);

		if (getMapPins(db).contains(mMapPinId)) {
			db.update(KEY_TABLE_NAME, values, KEY_ID+"="+mMapPinId);
		} else {
			values.put(KEY_ID, mMapPinId);
			db.insert(KEY_TABLE_NAME, values);
		}
	}

	/**
	 * Returns 0 for a missing row or an empty rating. Otherwise the stored text must be a decimal
	 * integer, e.g. "4" gives 4, because Integer.parseInt throws NumberFormatException on anything
	 * else.
	 */
	@Override
	public int getReviewRating() {

		Cursor cursor = db.query(KEY_TABLE_NAME,
				new String[]{KEY_USER_REVIEW_RATING},
				KEY_ID + "=?", new String[]{String.valueOf(mMapPinId)}, null, null, null);

		try {
			if (cursor.moveToFirst()) {
				String rating = cursor.getString(cursor.getColumnIndex(KEY_USER_REVIEW_RATING));
				if (rating == null || rating.isEmpty()) {
					return 0;
				} else {
					return Integer.parseInt(rating);
				}
			} else {
				return 0;
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * An empty stored text is returned as null, the same as a missing row, so callers need only a
	 * null check.
	 */
	@Override
	public String getReviewText() {

		Cursor cursor = db.query(KEY_TABLE_NAME,
				new String[]{KEY_USER_REVIEW_TEXT},
				KEY_ID + "=?", new String[]{String.valueOf(mMapPinId)}, null, null, null);
		try{
			if(cursor.moveToFirst()) {
				String text = cursor.getString(cursor.getColumnIndex(KEY_USER_REVIEW_TEXT));
				if (text == null || text.isEmpty()) {
					return null;
				} else {
					return text;
				}
			} else {
				return null;
			}

		}finally {
			cursor.close();
		}

	}

	@Override
	public boolean isUserMenu() {
		return mUserMenu;
	}

	/**
	 * Flips only the menu flag and writes it with the current tried and dirty values; the dirty
	 * flag and the tried time stay as they were.
	 */
	@Override
	public void toggleUserMenu() {
		mUserMenu = !mUserMenu;

		ContentValues values = new ContentValues();
		values.put(KEY_IS_DIRTY, mDirty ? 1 : 0);
		values.put(KEY_IS_MENU, mUserMenu ? 1 : 0);
		values.put(KEY_IS_TRIED, mTried ? 1 : 0);

		if (getMapPins(db).contains(mMapPinId)) {
			db.update(KEY_TABLE_NAME, values, KEY_ID+"="+mMapPinId);
		} else {
			values.put(KEY_ID, mMapPinId);
			db.insert(KEY_TABLE_NAME, values);
		}
	}

	@Override
	public void remove() {
		db.delete(KEY_TABLE_NAME, KEY_ID+"="+mMapPinId);
	}

	@Override
	public boolean isMapPinDirty(long id) {
		boolean dirty = true;
		String statement = "SELECT "+KEY_IS_DIRTY+" FROM "+KEY_TABLE_NAME+" WHERE "+KEY_ID+"="+String.valueOf(id);
		Cursor c = db.rawQuery(statement);
		try {
			if (c.moveToFirst()) {
				dirty = c.getInt(0)==1;
			}
		} finally {
			c.close();
		}
		return dirty;
	}

	@Override
	public boolean isMapPinTried(long id) {
		boolean tried = true;

		String statement = "SELECT "+KEY_IS_TRIED+" FROM "+KEY_TABLE_NAME+" WHERE "+KEY_ID+"="+String.valueOf(id);

		Cursor c = db.rawQuery(statement);
		try {
			if (c.moveToFirst()) {
				tried = c.getInt(0)==1;
			}
		} finally {
			c.close();
		}
		return tried;
	}

	@Override
	public boolean isMapPinMenu(long id) {
		boolean menu = true;

		String statement = "SELECT "+KEY_IS_MENU+" FROM "+KEY_TABLE_NAME+" WHERE "+KEY_ID+"="+String.valueOf(id);

		Cursor c = db.rawQuery(statement);
		try {
			if (c.moveToFirst()) {
				menu = c.getInt(0)==1;
			}
		} finally {
			c.close();
		}

		return menu;
	}

	/**
	 * Ids of every pin with a row in any state; used as the existence check before each write
	 * above.
	 */
	public static ArrayList<Long> getMapPins(Database db) {
		String statement = "SELECT "+KEY_ID+" FROM "+KEY_TABLE_NAME;
		Cursor c = db.rawQuery(statement);
		return Utils.convertCursorToIds(c);
	}

	public static ArrayList<Long> getDirtyMapPins(Database db) {
		String statement = "SELECT "+KEY_ID+" FROM "+KEY_TABLE_NAME+" WHERE "+KEY_IS_DIRTY+"=1";
		Cursor c = db.rawQuery(statement);
		return Utils.convertCursorToIds(c);
	}

	public static ArrayList<Long> getTriedMapPins(Database db) {
		String statement = "SELECT "+KEY_ID+" FROM "+KEY_TABLE_NAME+" WHERE "+KEY_IS_TRIED+"=1";
		Cursor c = db.rawQuery(statement);
		return Utils.convertCursorToIds(c);
	}

	public static ArrayList<Long> getMenuMapPins(Database db) {
		String statement = "SELECT "+KEY_ID+" FROM "+KEY_TABLE_NAME+" WHERE "+KEY_IS_MENU+"=1";
		Cursor c = db.rawQuery(statement);
		return Utils.convertCursorToIds(c);
	}

	public static class TriesSqlCreator implements SqlCreator {
		public void importFromDb() {
			Database db = DatabaseFactory.getAppDatabase();
			Database userDb = DatabaseFactory.getUserDatabase();

			// Copies state for each pin that the app database reports as on the menu, tried or
			// dirty. A pin whose model request throws is skipped, and the review columns are left
			// unset.
			List<Long> oldItemIds = ModelQueries.getMenuTriedOrDirtyMapPinItemIds(db);
			ModelCore modelCore = ModelCore.getCore();

			for (long itemId : oldItemIds) {
				ContentValues values = new ContentValues();

				MapPinItems oldItem = null;
				try {
					oldItem = (MapPinItems)modelCore.requestModel(Model.ModelType.MAP_PIN_ITEM, itemId);
				} catch (Exception e) {
					continue;
				}

				values.put(KEY_ID, itemId);
				values.put(KEY_IS_DIRTY, oldItem.getDirty() ? 1 : 0);
				values.put(KEY_IS_MENU, oldItem.getUserMenu() ? 1 : 0);
				values.put(KEY_IS_TRIED, oldItem.getUserTried() ? 1 : 0);
				values.put(KEY_TRIED_TIME, oldItem.getTriedTime());

				userDb.insert(KEY_TABLE_NAME, values);
			}
		}

		@Override
		public String getSqlCreateString() {
			// MapPinId has no primary key or unique constraint, so the instance writers check
			// getMapPins before inserting to keep one row per pin.
			return "CREATE TABLE IF NOT EXISTS "+KEY_TABLE_NAME+"("
				+KEY_ID+" INTEGER,"
				+KEY_IS_DIRTY+" INTEGER,"
				+KEY_IS_TRIED+" INTEGER,"
				+KEY_IS_MENU+" INTEGER,"
				+KEY_TRIED_TIME+" INTEGER,"

				+KEY_USER_REVIEW_TEXT+" TEXT,"
				+KEY_USER_REVIEW_RATING+" TEXT,"
				+KEY_ADD3+" TEXT,"
				+KEY_ADD4+" TEXT"
				+")";
		}
	}
}
