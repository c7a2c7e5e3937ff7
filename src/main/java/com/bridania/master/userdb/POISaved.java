/*
 * Keeps a user's per-pin flags (tried, on the user's menu, dirty), a tried timestamp and a
 * free-form review in the POISaves table of the user database. The constructor copies the row's
 * flags into fields, and the flag getters return those fields, while the review methods query the
 * table on every call. The toggle methods write the flag set back, updating when getPOIs already
 * lists the id and inserting otherwise. setReview only ever updates, so a toggle must create the
 * row first. Static helpers return id lists filtered on one flag, and the nested creator supplies
 * the CREATE TABLE statement.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class POISaved extends PersonalDataModel implements UserPOI {

    public static final String KEY_TABLE_NAME = "POISaves";

    public static final String KEY_ID = "MapPinId";
    public static final String KEY_IS_DIRTY = "IsDirty";
    public static final String KEY_IS_TRIED = "IsTried";
    public static final String KEY_IS_MENU = "IsUserMenu";
    public static final String KEY_TRIED_TIME = "TriedTime";

    /**
     * The review rating and text are kept in the generic spare columns KeyAdd1 and KeyAdd2, both
     * TEXT, so the rating is stored as a string and parsed to an int when read.
     */
    public static final String KEY_USER_REVIEW_RATING = "KeyAdd1";
    public static final String KEY_USER_REVIEW_TEXT = "KeyAdd2";
    public static final String KEY_ADD3 = "KeyAdd3";
    public static final String KEY_ADD4 = "KeyAdd4";

    public static POISaved.POISavedSqlCreator CREATOR = new POISaved.POISavedSqlCreator();

    /**
     * A field initializer, so each instance fetches the user database when it is constructed.
     */
    private Database db = DatabaseFactory.getUserDatabase();
    private long poiId;
    private boolean dirty;
    private boolean tried;
    private boolean userMenu;
    /**
     * Seconds since the epoch, taken from currentTimeMillis()/1000; it stays 0 when the
     * constructor finds no row.
     */
    private long triedTime;

    @Override
    public long getId() {
        return poiId;
    }

    public POISaved(long poiId) {
        this.poiId = poiId;
        // Row existence is checked by loading every saved id and scanning the list, so building
        // one instance costs a full table read.
        List<Long> marked = getPOIs(db);

        if (marked.contains(this.poiId)) {
            // Each flag has its own query, so a pin with a row costs three rawQuery calls plus the
            // tried-time query below, on top of the id scan.
            this.dirty = isMapPinDirty(poiId);
            this.tried = isMapPinTried(poiId);
            this.userMenu = isMapPinMenu(poiId);
            Cursor cur = db.query(KEY_TABLE_NAME, new String[]{KEY_TRIED_TIME}, KEY_ID + "=?", new String[]{String.valueOf(poiId)}, null, null, null);
            try {
                // If no row matches here, triedTime keeps its default of 0.
                if (cur.moveToFirst()) {
                    this.triedTime = cur.getLong(0);
                }
            } finally {
                cur.close();
            }
        } else {
            // With no row, the flags are false and triedTime is 0, and nothing is written until
            // one of the toggles runs.
            this.dirty = false;
            this.tried = false;
            this.userMenu = false;
        }
    }

    @Override
    public long getTriedTime() {
        return this.triedTime;
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    @Override
    public void clearDirty() {
        // The field is cleared first and then the column; if no row has this id, the update
        // matches nothing and only the field changes.
        this.dirty = false;
        ContentValues data = new ContentValues();
        data.put(KEY_IS_DIRTY, 0);
        db.update(KEY_TABLE_NAME, data, KEY_ID + "=" + this.poiId);
    }

    @Override
    public boolean isTried() {
        return this.tried;
    }

    @Override
    public void toggleTried() {
        this.userMenu = !this.userMenu;
        this.tried = !this.tried;
        this.dirty = !this.dirty;
        // Integer division drops the milliseconds, so 5123 ms is stored as 5.
        this.triedTime = System.currentTimeMillis() / 1000;

        // The flag columns and TriedTime are written together, so after either the update or the
        // insert the row holds the same values as the fields.
        ContentValues data = new ContentValues();
        data.put(KEY_IS_DIRTY, this.dirty ? 1 : 0);
        data.put(KEY_IS_MENU, this.userMenu ? 1 : 0);
        data.put(KEY_IS_TRIED, this.tried ? 1 : 0);
        data.put(KEY_TRIED_TIME, this.triedTime);
        // The MapPinId column has no key constraint, so the toggles rely on this list check, not
        // the schema, to decide between updating the existing row and inserting a new one.
        List<Long> marked = getPOIs(db);

        if (marked.contains(poiId)) {
            db.update(KEY_TABLE_NAME, data, KEY_ID + "=" + this.poiId);
        } else {
            // The id is only added for the insert; the update path matches it in the WHERE clause
            // instead.
            data.put(KEY_ID, this.poiId);
            db.insert(KEY_TABLE_NAME, data);
        }
    }

    @Override
    public boolean isReviewed() {
        String[] cols = {KEY_USER_REVIEW_RATING};
        Cursor cur = db.query(KEY_TABLE_NAME, cols, KEY_ID + "=?", new String[]{String.valueOf(this.poiId)}, null, null, null);

        try {
            // A review counts as present only when the row exists and its rating is neither null
            // nor empty; the review text is not checked.
            if (cur.moveToFirst()) {
                final String rating = cur.getString(cur.getColumnIndex(KEY_USER_REVIEW_RATING));
                if (rating == null) {
                    return false;
                } else if (rating.isEmpty()) {
                    return false;
                }
                return true;
            }
        } finally {
            cur.close();
        }

        return false;
    }

    @Override
    public void setReview(String rating, String text) {
        // Both columns are overwritten together, so passing null for one of them clears it.
        ContentValues data = new ContentValues();
        data.put(KEY_USER_REVIEW_RATING, rating);
        data.put(KEY_USER_REVIEW_TEXT, text);

        List<Long> marked = getPOIs(db);

        // When the pin has no row yet, the call does nothing and the review is dropped.
        if (marked.contains(poiId)) {
            db.update(KEY_TABLE_NAME, data, KEY_ID + "=" + this.poiId);
        }
    }

    @Override
    public int getReviewRating() {
        String[] cols = {KEY_USER_REVIEW_RATING};
        Cursor cur = db.query(KEY_TABLE_NAME, cols, KEY_ID + "=?", new String[]{String.valueOf(this.poiId)}, null, null, null);

        try {
            if (cur.moveToFirst()) {
                final String rating = cur.getString(cur.getColumnIndex(KEY_USER_REVIEW_RATING));
                if (rating == null) {
                    return 0;
                } else if (rating.isEmpty()) {
                    return 0;
                }
                // A stored rating must be a decimal integer string, e.g. "4" gives 4. Any other
                // text makes parseInt throw NumberFormatException, and finally still closes the
                // cursor.
                return Integer.parseInt(rating);
            }
        } finally {
            cur.close();
        }

        return 0;
    }

    @Override
    public String getReviewText() {
        String[] cols = {KEY_USER_REVIEW_TEXT};
        Cursor cur = db.query(KEY_TABLE_NAME, cols, KEY_ID + "=?", new String[]{String.valueOf(this.poiId)}, null, null, null);

        try {
            if (cur.moveToFirst()) {
                final String text = cur.getString(cur.getColumnIndex(KEY_USER_REVIEW_TEXT));
                // Null and empty text both come back as null, so callers have one value that means
                // no text.
                if (text == null) {
                    return null;
                } else if (text.isEmpty()) {
                    return null;
                }

                return text;
            }
        } finally {
            cur.close();
        }

        return null;
    }

    @Override
    public boolean isUserMenu() {
        return this.userMenu;
    }

    @Override
    public void toggleUserMenu() {
        this.userMenu = !this.userMenu;

        // Unlike toggleTried, this writes dirty and tried unchanged and leaves TriedTime alone; an
        // insert from here leaves the TriedTime column unset.
        ContentValues data = new ContentValues();
        data.put(KEY_IS_DIRTY, this.dirty ? 1 : 0);
        data.put(KEY_IS_MENU, this.userMenu ? 1 : 0);
        data.put(KEY_IS_TRIED, this.tried ? 1 : 0);
        List<Long> marked = getPOIs(db);

        if (marked.contains(poiId)) {
            db.update(KEY_TABLE_NAME, data, KEY_ID + "=" + this.poiId);
        } else {
            data.put(KEY_ID, this.poiId);
            db.insert(KEY_TABLE_NAME, data);
        }
    }

    @Override
    public void remove() {
        // Deletes every row with this id, but the fields keep their values, so the getters still
        // report the old state.
        db.delete(KEY_TABLE_NAME, KEY_ID + "=" + poiId);
    }

    @Override
    public boolean isMapPinDirty(long mapPinId) {

        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(KEY_IS_DIRTY);
        sb.append(" FROM ");
        sb.append(KEY_TABLE_NAME);
        sb.append(" WHERE ");
        sb.append(KEY_ID);
        sb.append("=");
        sb.append(mapPinId);
        final String query = sb.toString();

        Cursor cur = db.rawQuery(query);

        try {
            if (cur.moveToFirst()) {
                // Only a stored 1 counts as true.
                return cur.getInt(0) == 1;
            }
        } finally {
            cur.close();
        }

        // When no row matches, this returns true; the constructor calls it only after it has found
        // the id in getPOIs.
        return true;
    }

    @Override
    public boolean isMapPinTried(long mapPinId) {

        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(KEY_IS_TRIED);
        sb.append(" FROM ");
        sb.append(KEY_TABLE_NAME);
        sb.append(" WHERE ");
        sb.append(KEY_ID);
        sb.append("=");
        sb.append(mapPinId);
        final String query = sb.toString();

        Cursor cur = db.rawQuery(query);

        try {
            if (cur.moveToFirst()) {
                // Only a stored 1 counts as true; as with the dirty query, a missing row gives
                // true.
                return cur.getInt(0) == 1;
            }
        } finally {
            cur.close();
        }

        return true;
    }

    @Override
    public boolean isMapPinMenu(long mapPinId) {
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(KEY_IS_MENU);
        sb.append(" FROM ");
        sb.append(KEY_TABLE_NAME);
        sb.append(" WHERE ");
        sb.append(KEY_ID);
        sb.append("=");
        sb.append(mapPinId);
        final String query = sb.toString();

        Cursor cursor = db.rawQuery(query);

        try {
            if (cursor.moveToFirst()) {
                // Only a stored 1 counts as true; as with the other flag queries, a missing row
                // gives true.
                return cursor.getInt(0) == 1;
            }
        } finally {
            cursor.close();
        }

        return true;
    }

    /**
     * All saved pois
     */
    public static ArrayList<Long> getPOIs(Database db) {

        Cursor cur = db.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME);
        // Every row's id, unfiltered; the constructor, the toggles and setReview call contains on
        // this list to decide whether a row exists.
        return Utils.convertCursorToIds(cur);
    }

    public static ArrayList<Long> getDirtyPOIs(Database db) {
        // Ids whose IsDirty column holds exactly 1.
        Cursor cur = db.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_DIRTY + "=1");
        return Utils.convertCursorToIds(cur);
    }

    /**
     * The pois that have been marked as tried
     */
    public static ArrayList<Long> getTriedPOIs(Database db) {
        Cursor cur = db.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_TRIED + "=1");
        return Utils.convertCursorToIds(cur);
    }

    public static ArrayList<Long> getMenuPOIs(Database db) {
        // Ids whose IsUserMenu column holds exactly 1.
        Cursor cur = db.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_MENU + "=1");
        return Utils.convertCursorToIds(cur);
    }


    public static class POISavedSqlCreator implements SqlCreator {

        @Override
        public String getSqlCreateString() {

            StringBuilder sb = new StringBuilder();

            // With IF NOT EXISTS the statement is harmless on an existing table, but it never
            // alters one, so column changes made here do not reach a table that already exists.
            sb.append("CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(");

            // Unlike the ScheduledEvents and SelectedCategory tables, MapPinId is declared with no
            // PRIMARY KEY.
            sb.append(KEY_ID + " INTEGER,");
            sb.append(KEY_IS_DIRTY + " INTEGER,");
            sb.append(KEY_IS_TRIED + " INTEGER,");
            sb.append(KEY_IS_MENU + " INTEGER,");
            sb.append(KEY_TRIED_TIME + " INTEGER,");

            sb.append(KEY_USER_REVIEW_RATING + " TEXT,");
            sb.append(KEY_USER_REVIEW_TEXT + " TEXT,");
            sb.append(KEY_ADD3 + " TEXT,");
            sb.append(KEY_ADD4 + " TEXT");

            sb.append(")");

            return sb.toString();
        }
    }
}
