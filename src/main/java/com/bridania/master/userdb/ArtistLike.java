/*
 * Keeps one row per artist in the user database recording whether the user likes that artist,
 * whether the change still needs syncing (the dirty flag) and when it last changed. An instance
 * loads its flags in the constructor. Each toggle updates the in-memory fields, then writes the
 * row, updating it if the artist id is already stored and inserting it otherwise. Static queries
 * return id lists for all, liked, dirty or category-filtered artists. LikesSqlCreator supplies the
 * table schema and copies existing like state from artist models in the app database into this
 * table.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ArtistLike extends PersonalDataModel {
    private static final String TAG = ArtistLike.class.getSimpleName();

	public static final String KEY_TABLE_NAME = "ArtistLikes";
	public static final String KEY_ID = "ArtistId";
	public static final String KEY_IS_DIRTY = "IsDirty";
	public static final String KEY_IS_LIKED = "IsLiked";
	public static final String KEY_LIKED_TIME = "LikedTime";

	/**
	 * Spare text columns created by the schema but not read or written here.
	 */
	public static final String KEY_ADD1 = "KeyAdd1";
	public static final String KEY_ADD2 = "KeyAdd2";
	public static final String KEY_ADD3 = "KeyAdd3";
	public static final String KEY_ADD4 = "KeyAdd4";

	public static final LikesSqlCreator CREATOR = new LikesSqlCreator();

	/**
	 * Each instance takes the user database at construction, and every read and write below goes
	 * through it.
	 */
	private Database db = DatabaseFactory.getUserDatabase();
	private long mArtistId;
	private long mLikedTime;

	private boolean mDirty;
	private boolean mLiked;

	public ArtistLike(long artistId) {
		mArtistId = artistId;

		// load the stored flags if the artist is already in the like table
		ArrayList<Long> userArtists = getArtists(db);

		// Existence is checked by scanning all stored ids; an artist with no row starts neither
		// liked nor dirty.
		if (userArtists.contains(mArtistId)) {
			mDirty = queryDirtyFlag(mArtistId);
			mLiked = queryLikedFlag(mArtistId);
		} else {
			mDirty = false;
			mLiked = false;
		}
	}

	@Override
	public long getId() {
		return mArtistId;
	}

	public long getLikedTime() {
		return mLikedTime;
	}

	public boolean isDirty() {
		return mDirty;
	}

	public boolean isLiked() {
		return mLiked;
	}

	private boolean queryDirtyFlag(long id) {
		// Defaults to true when no row matches; the constructor calls this only after confirming
		// the row exists.
		boolean dirty = true;

		String statement = "SELECT "+KEY_IS_DIRTY+" FROM "+KEY_TABLE_NAME
				+" WHERE "+KEY_ID+"="+String.valueOf(id);

		Cursor c = db.rawQuery(statement);
		try {
			if (c.moveToFirst()) {
				// Flags are stored as integers, and any stored value other than 1 reads as false.
				dirty = c.getInt(0)==1;
			}
		} finally {
			c.close();
		}

		return dirty;
	}

	private boolean queryLikedFlag(long id) {
		// Same lookup as queryDirtyFlag for the liked column, with the same true default for a
		// missing row.
		boolean like = true;

		String statement = "SELECT "+KEY_IS_LIKED+" FROM "+KEY_TABLE_NAME
				+" WHERE "+KEY_ID+"="+String.valueOf(id);

		Cursor c = db.rawQuery(statement);
		try {
			if (c.moveToFirst()) {
				like = c.getInt(0)==1;
			}
		} finally {
			c.close();
		}

		return like;
	}

	/**
	 * Flips liked and dirty together, so two toggles before clearDirty restore both flags, e.g.
	 * clean and unliked, then dirty and liked, then clean and unliked again. The time is stored in
	 * Unix seconds.
	 */
	public void toggleLike() {
		mLiked = !mLiked;
		mDirty = !mDirty;
		mLikedTime = System.currentTimeMillis() / 1000;

		ContentValues values = new ContentValues();
		values.put(KEY_IS_LIKED, mLiked ? 1 : 0);
		values.put(KEY_IS_DIRTY, mDirty ? 1 : 0);
		values.put(KEY_LIKED_TIME, mLikedTime);

		// The ArtistId primary key allows one row per artist, so the row is updated when present;
		// the id column is added to the values only for an insert.
		ArrayList<Long> userArtists = getArtists(db);
		if (userArtists.contains(mArtistId)) {
			db.update(KEY_TABLE_NAME, values, KEY_ID+"="+mArtistId);
		} else {
			values.put(KEY_ID, mArtistId);
			db.insert(KEY_TABLE_NAME, values);
		}
	}

	/**
	 * Sets liked explicitly; dirty flips only when liked changes, so two calls with the same value
	 * stay dirty.
	 */
	public void toggleLike(boolean liked) {
		// The exclusive-or flips dirty only when liked changes, e.g. with dirty false and liked
		// true, a call with false gives dirty true, while a call with true leaves dirty false.
		mDirty = mDirty != (mLiked != liked);
		mLiked = liked;
		mLikedTime = System.currentTimeMillis() / 1000;

		ContentValues values = new ContentValues();
		values.put(KEY_IS_LIKED, mLiked ? 1 : 0);
		values.put(KEY_IS_DIRTY, mDirty ? 1 : 0);
		values.put(KEY_LIKED_TIME, mLikedTime);

		ArrayList<Long> userArtists = getArtists(db);
		if (userArtists.contains(mArtistId)) {
			db.update(KEY_TABLE_NAME, values, KEY_ID+"="+mArtistId);
		} else {
			values.put(KEY_ID, mArtistId);
			db.insert(KEY_TABLE_NAME, values);
		}
	}

	/**
	 * Writes only the dirty column; if the artist has no row, the update matches nothing and only
	 * the in-memory flag changes.
	 */
	public void clearDirty() {
		mDirty = false;

		ContentValues values = new ContentValues();
		values.put(KEY_IS_DIRTY, 0);

		db.update(KEY_TABLE_NAME, values, KEY_ID+"="+mArtistId);
	}

	public void remove() {
		// Deletes the row but leaves this instance's in-memory flags unchanged.
		db.delete(KEY_TABLE_NAME, KEY_ID+"="+mArtistId);
	}

	/**
	 * Ids of every artist with a row, liked or not; the constructor and both toggles use this list
	 * as an existence check.
	 */
	public static ArrayList<Long> getArtists(Database db) {
		String statement = "SELECT "+KEY_ID+" FROM "+KEY_TABLE_NAME;
		Cursor c = db.rawQuery(statement);
		return Utils.convertCursorToIds(c);
	}

	public static ArrayList<Long> getLikedArtists(Database db) {
		String statement = "SELECT "+KEY_ID+" FROM "+KEY_TABLE_NAME+" WHERE "+KEY_IS_LIKED+"=1";
		Cursor c = db.rawQuery(statement);
		return Utils.convertCursorToIds(c);
	}

	/**
	 * artistList and categoryList are inserted into IN (...) unchanged, so each must be a
	 * comma-separated SQL list such as 3,7,12. The SQLite json_each function expands the JSON
	 * array in Events.CategoryIds into one row per category. An artist is therefore returned once
	 * per matching event and category, so the result can contain repeats.
	 */
	public static ArrayList<Long> getLikedArtistsCategorized(Database db, String artistList, String categoryList) {
		String statement = "SELECT Artists.ArtistId FROM Artists " +
				"INNER JOIN Events ON Events.ArtistId = Artists.ArtistId, json_each(Events.CategoryIds) " +
				"WHERE Artists.ArtistId = Events.ArtistId AND Artists.ArtistId IN (" + artistList + ") AND json_each.value IN (" + categoryList + ")";
		Cursor c = db.rawQuery(statement);
		return Utils.convertCursorToIds(c);
	}

	public static ArrayList<Long> getDirtyArtists(Database db) {
		String statement = "SELECT "+KEY_ID+" FROM "+KEY_TABLE_NAME+" WHERE "+KEY_IS_DIRTY+"=1";
		Cursor c = db.rawQuery(statement);
		return Utils.convertCursorToIds(c);
	}

	public static class LikesSqlCreator implements SqlCreator {
		/**
		 * Reads candidate ids from the app database and loads each artist through ModelCore. An
		 * artist whose model request throws is skipped. The rest are inserted into the user table
		 * with their dirty, liked and time values.
		 */
		public void importFromDb() {
			Database db = DatabaseFactory.getAppDatabase();
			Database userDb = DatabaseFactory.getUserDatabase();

			List<Long> oldArtistIds = ModelQueries.getDirtyOrLikedArtists(db);
			ModelCore modelCore = ModelCore.getCore();

			for (long artistId : oldArtistIds) {
				ContentValues values = new ContentValues();

				Artist oldArtist = null;
				try {
					oldArtist = (Artist)modelCore.requestModel(Model.ModelType.ARTIST, artistId);
				} catch (Exception e) {
					continue;
				}

				values.put(KEY_ID, oldArtist.getId());
				values.put(KEY_IS_DIRTY, oldArtist.isDirty() ? 1 : 0);
				values.put(KEY_IS_LIKED, oldArtist.isLiked() ? 1 : 0);
				values.put(KEY_LIKED_TIME, oldArtist.getLikedTime());

				userDb.insert(KEY_TABLE_NAME, values);
			}
		}

		@Override
		public String getSqlCreateString() {
			// ArtistId is the INTEGER PRIMARY KEY, which limits the table to one row per artist.
			return "CREATE TABLE IF NOT EXISTS "+KEY_TABLE_NAME+"("
				+ KEY_ID+" INTEGER PRIMARY KEY,"
				+ KEY_IS_DIRTY+" INTEGER,"
				+ KEY_IS_LIKED+" INTEGER,"
				+ KEY_LIKED_TIME+" INTEGER,"

				+ KEY_ADD1+" TEXT,"
				+ KEY_ADD2+" TEXT,"
				+ KEY_ADD3+" TEXT,"
				+ KEY_ADD4+" TEXT"
				+")";
		}
	}
}
