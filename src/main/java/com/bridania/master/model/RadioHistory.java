/*
 * Records radio songs in the RadioHistory table with artist, album and a timestamp, updating the
 * stored entry instead of adding another when the artist and song already match. putHistoryItem
 * writes to the default app database, and RadioHistoryLoader turns rows back into read-only
 * instances and supplies the table schema, whose autoincrement _id becomes the model id.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * Represents a song in the radio history.
 */
public class RadioHistory extends Model {

	public static final ModelLoader LOADER = new RadioHistoryLoader();
	
	private long mId;
	private String mSongName;
	private String mArtistName;
	private String mAlbumName;
	/**
	 * Seconds since the epoch as written by putHistoryItem, read back as an int.
	 */
	private int mDate;


	private RadioHistory() {}

	@Override
	public long getId() {
		return mId;
	}

	@Override
	public ModelType getModelType() {
		return ModelType.RADIO_HISTORY;
	}

	public String getSongName() {
		return mSongName;
	}
	
	public String getArtistName() {
		return mArtistName;
	}
	
	public String getAlbumName() {
		return mAlbumName;
	}

	public int getDate() {
		return mDate;
	}
	
	/**
	 * Inserts a history entry for the song, or updates the existing entry
	 * matching the artist and song name, stamping it with the current time.
	 */
	public static long putHistoryItem(String artistName, String songName, String album) {
		
		ContentValues values = new ContentValues();
			
		// All three arguments must be non-null, as replace is called on each.
		artistName = artistName.replace("'", "'");
		songName = songName.replace("'", "'");
		album = album.replace("'", "'");
		
		String[] selectionArgs = new String[] { artistName , songName };
		
		values.put("SongName", songName);
		values.put("ArtistName", artistName);
		values.put("AlbumName", album);
		// Milliseconds divided by 1000 give whole seconds, for example 5,999 ms becomes 5.
		values.put("Date", System.currentTimeMillis() / 1000);
		
		// LIKE with bound arguments matches ASCII letters without regard to case, and a % or _
		// inside a name acts as a wildcard, so differently written names can match the same row.
		Cursor c = DatabaseFactory.getAppDatabase().query("RadioHistory", null, "ArtistName LIKE ? AND SongName LIKE ?", selectionArgs, null, null, null);
		try{	
			// No match inserts a new row; a match updates every matching row with the new album
			// and time. Either call's result is returned as is, and the finally block closes the
			// cursor afterwards.
			if( !c.moveToFirst() ){
				return DatabaseFactory.getAppDatabase().insert("RadioHistory", values);
			}
			else{ 
				return DatabaseFactory.getAppDatabase().update("RadioHistory", values, "ArtistName LIKE ? AND SongName LIKE ?", selectionArgs);
			}          	           	
		} finally {
			c.close();
		}
	}
	
	static class RadioHistoryLoader extends ModelLoader {

		private RadioHistoryLoader() {}
		
		@Override
		public ModelType getModelType() {
			return ModelType.RADIO_HISTORY;
		}

		@Override
		public Model loadModel(Cursor cursor) {
			
			RadioHistory model = new RadioHistory();
			
			model.mId = this.readLong(cursor, "_id");
			model.mSongName = this.readString(cursor, "SongName");
			model.mArtistName = this.readString(cursor, "ArtistName");
			model.mAlbumName = this.readString(cursor, "AlbumName");
			model.mDate = this.readInt(cursor, "Date");
			
			return model;
		}

		@Override
		public Collection<String> getSupportedSubpackages() {
			return Arrays.asList("RadioHistory");
		}

		@Override
		public String getIdColumnName() {
			return "_id";
		}

		@Override
		public String getSqlCreateString() {
			return "CREATE TABLE IF NOT EXISTS RadioHistory(_id INTEGER PRIMARY KEY AUTOINCREMENT,SongName TEXT,ArtistName TEXT,AlbumName TEXT,Date INTEGER)";
		}

		@Override
		public HashMap<String, HashMap<String, String>> getTableHashMap() {
			return null;
		}

		@Override
		public String getTableName() {
			return "RadioHistory";
		}
	}



}
