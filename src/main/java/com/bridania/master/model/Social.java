/*
 * Caches Twitter data in four tables: three tweet tables with identical columns, and a
 * TwitterFriends table that adds friend and follower counts and a URL. The static readers return
 * raw cursors, tweets newest first and friends by handle. The add methods turn API JSON into
 * ContentValues and upsert them by _id, and each clear method empties one table. Nothing is held
 * in memory; every call goes to the shared app database.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class Social {
    private static final String TAG = "Social";
    /**
     * The three tweet tables share one layout, so addTweetFromSearchAPI and addTweetFromAPI can
     * write to any of them by name.
     */
    public static final String[] SQL_CREATE_STRINGS = new String[]{
            "CREATE TABLE IF NOT EXISTS FestivalTweets(_id INTEGER PRIMARY KEY,Name TEXT,Handle TEXT,ImageUrl TEXT,Timestamp INTEGER,Status TEXT,UserId INTEGER)",
            "CREATE TABLE IF NOT EXISTS AtFestivalTweets(_id INTEGER PRIMARY KEY,Name TEXT,Handle TEXT,ImageUrl TEXT,Timestamp INTEGER,Status TEXT,UserId INTEGER)",
            "CREATE TABLE IF NOT EXISTS PersonalTweets(_id INTEGER PRIMARY KEY,Name TEXT,Handle TEXT,ImageUrl TEXT,Timestamp INTEGER,Status TEXT,UserId INTEGER)",
            "CREATE TABLE IF NOT EXISTS TwitterFriends(_id INTEGER PRIMARY KEY,Name TEXT,Handle TEXT,ImageUrl TEXT,Timestamp INTEGER,Status TEXT,Friends INTEGER,Followers INTEGER,Url TEXT)"
    };

    /**
     * Private constructor, because only the static methods are used.
     */
    private Social(){}

    /**
     * The caller owns the returned cursor and must close it. UPPER makes the order ignore case, so
     * "alice" sorts before "Bob".
     */
    public static Cursor getFriends() {
        Database db =  DatabaseFactory.getAppDatabase();
        return db.rawQuery("SELECT * FROM TwitterFriends ORDER BY UPPER(handle)");
    }

    public static Cursor getFriend(final String handle) {
        Database db =  DatabaseFactory.getAppDatabase();
        // A null handle is replaced by an empty string, so the bind array never holds null.
        return db.rawQuery("SELECT * FROM TwitterFriends WHERE Handle=?",
                new String[]{handle == null ? "" : handle});
    }

    public static Cursor getFestivalTweets(){
        Database db =  DatabaseFactory.getAppDatabase();
        // Timestamp DESC puts the newest tweet first; the other tweet readers sort the same way.
        return db.rawQuery("SELECT * FROM FestivalTweets ORDER BY Timestamp DESC");
    }

    public static Cursor getAtFestivalTweets() {
        Database db =  DatabaseFactory.getAppDatabase();
        return db.rawQuery("SELECT * FROM AtFestivalTweets ORDER BY Timestamp DESC");
    }

    public static Cursor getPersonalTweets(){
        Database db =  DatabaseFactory.getAppDatabase();
        return db.rawQuery("SELECT * FROM PersonalTweets ORDER BY Timestamp DESC");
    }

    //This tweet from Search API is from a source with "name = user.handle"
    public static long addTweetFromSearchAPI(JSONObject tweetJson, final String table){
        // Any missing field makes getLong or getString throw, and the method returns -1 before
        // touching the database, so no partial row is written.
        ContentValues values = new ContentValues();
        long id;
        try {
            id = tweetJson.getLong("id");
            values.put("_id", id);
            values.put("Status", tweetJson.getString("text"));
            values.put("Handle", tweetJson.getString("from_user")); //Tricky: in search api, account name and user name is same
            values.put("Name", tweetJson.getString("from_user")); //Tricky: in search api, account name and user name is same
            values.put("ImageUrl", tweetJson.getString("profile_image_url"));
            // org.json's getLong parses a numeric string, so the string-typed id field still
            // yields a long.
            values.put("UserId", tweetJson.getLong("from_user_id_str"));
        } catch (JSONException e) {
            return -1;
        }

        Database db =  DatabaseFactory.getAppDatabase();
        // This check chooses between update and insert. The table name is placed into the SQL as
        // given, so it must be one of the tweet tables.
        Cursor resultCursor = db.rawQuery("SELECT * FROM " + table + " WHERE _id=" + id);

        try {
            if(resultCursor.moveToFirst()){
                // An existing row with this id is overwritten with the new values instead of being
                // duplicated.
                return db.update(table, values, "_id=" + String.valueOf(id));
            }
            else return db.insert(table, values);
        } finally {
            resultCursor.close();
        }
    }

    /**
     * Reads the standard tweet layout, where user details sit in a nested user object rather than
     * in flat from_user fields. Bad JSON returns -1, and rows are upserted by _id, as in
     * addTweetFromSearchAPI.
     */
    public static long addTweetFromAPI(JSONObject tweetJson, final String table){
        ContentValues values = new ContentValues();
        long id;
        try {
            id = tweetJson.getLong("id");
            values.put("_id", id);
            values.put("Status", tweetJson.getString("text"));

            JSONObject userJson = tweetJson.getJSONObject("user");
            values.put("Handle", userJson.getString("screen_name"));
            values.put("Name", userJson.getString("name"));
            values.put("ImageUrl", userJson.getString("profile_image_url"));
            values.put("UserId", userJson.getLong("id"));
        } catch (JSONException e) {
            return -1;
        }

        Database db =  DatabaseFactory.getAppDatabase();
        Cursor resultCursor = db.rawQuery("SELECT * FROM " + table + " WHERE _id=" + id);

        try {
            if(resultCursor.moveToFirst()){
                return db.update(table, values, "_id=" + String.valueOf(id));
            }
            else return db.insert(table, values);
        } finally {
            resultCursor.close();
        }
    }

    /**
     * Unlike the tweet methods, a missing required field propagates as JSONException instead of
     * returning -1. friends_count and followers_count are read as strings and stored in INTEGER
     * columns.
     */
    public static long addFriend(JSONObject friendJson) throws JSONException {
        long id = friendJson.getLong("id");
        ContentValues values = new ContentValues();
        values.put("_id",id);
        values.put("Handle", friendJson.getString("screen_name"));
        values.put("Name", friendJson.getString("name"));
        values.put("ImageUrl", friendJson.getString("profile_image_url"));
        values.put("Friends", friendJson.getString("friends_count"));
        values.put("Followers", friendJson.getString("followers_count"));
        values.put("Url", friendJson.getString("url"));

        // status is optional. When present, its text is stored and no Timestamp is set. When
        // absent, Status is empty and Timestamp is the current time in whole seconds; for example,
        // 12,345 ms gives 12.
        JSONObject statusJSON = friendJson.optJSONObject("status");
        if(statusJSON!=null){
            values.put("Status", statusJSON.optString("text"));

            // created_at is read but no Timestamp is stored from it
            String dateStr = statusJSON.optString("created_at");
            if(dateStr.equalsIgnoreCase("")){

            }
        }
        else{
            values.put("Status", "");
            values.put("Timestamp", System.currentTimeMillis()/1000);
        }

        Database db =  DatabaseFactory.getAppDatabase();
        // Uses the same select-then-update-or-insert by _id as the tweet methods, on the
        // TwitterFriends table.
        Cursor resultCursor = db.rawQuery("SELECT * FROM TwitterFriends WHERE _id=" + String.valueOf(id));

        try {
            if(resultCursor.moveToFirst()){
                return db.update("TwitterFriends", values, "_id=" + String.valueOf(id));
            }
            else return db.insert("TwitterFriends", values);
        } finally {
            resultCursor.close();
        }
    }

    /**
     * No where clause is passed, so the delete is not limited to any rows. The three tweet clear
     * methods do the same for their tables.
     */
    public static void clearFriends(){
        Database db =  DatabaseFactory.getAppDatabase();
        db.delete("TwitterFriends", null);
    }
    
    public static void clearAtFestivalTweets() {
        Database db =  DatabaseFactory.getAppDatabase();
        db.delete("AtFestivalTweets", null);
    }

    public static void clearFestivalTweets() {
        Database db =  DatabaseFactory.getAppDatabase();
        db.delete("FestivalTweets", null);
    }

    public static void clearPersonalTweets() {
        Database db =  DatabaseFactory.getAppDatabase();
        db.delete("PersonalTweets", null);
    }
}
