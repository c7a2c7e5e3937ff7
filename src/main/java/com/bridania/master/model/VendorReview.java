/*
 * Holds one vendor review, optionally tied to a menu item, with a rating, title, text and a dirty
 * flag. Instances come only from VendorReviewLoader.loadModel because the constructor is private.
 * The loader parses the other fields from JSON but registers no parser for IsDirty, so that flag
 * lives only in the local VendorReviews table. clearDirty is the one method that writes back,
 * resetting the flag in memory and in the database row.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class VendorReview extends Model implements ReviewModel {

    public static final ModelLoader LOADER = new VendorReviewLoader();

    private long mId;
    private long mVendorId;
    private long mMenuItemId;
    private long mReviewDateTime;
    private int mRating;
    private String mTitle;
    private String mReviewText;
    private boolean mIsDirty;

    private VendorReview(){

    }

    /**
     * Builds a one-line debug string of every field as "Name: value ; "; a null title or text
     * prints as "null".
     */
    public String toString(){

        String dbg = new String();
        dbg = "ReviewId: "+mId+" ; ";
        dbg += "VendorId: "+mVendorId+" ; ";
        dbg += "ReviewDateTime: "+mReviewDateTime+" ; ";
        dbg += "Rating: "+mRating+" ; ";
        dbg += "Title: "+mTitle+" ; ";
        dbg += "MenuItemId: "+mMenuItemId+" ; ";
        dbg += "ReviewText: "+mReviewText+" ; ";
        dbg += "IsDirty: "+mIsDirty+" ; ";

        return dbg;

    }


    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType(){
        return ModelType.VENDOR_REVIEW;
    }

    public long getVendorId(){
        return mVendorId;
    }

    @Override
    public long getEventId() {
        // Always 0, as is getMapPinId; a vendor review stores only vendor and menu item ids.
        return 0;
    }

    @Override
    public long getMapPinId() {
        return 0;
    }

    public long getMenuItemId(){
        return mMenuItemId;
    }

    public long getReviewDateTime(){
        return mReviewDateTime;
    }

    public int getRating(){
        return mRating;
    }

    public String getTitle(){
        return mTitle;
    }

    public String getReviewText(){
        return mReviewText;
    }

    public boolean isDirty(){
        return mIsDirty;
    }

    /**
     * Clears the flag in memory first, then sets IsDirty to 0 on the VendorReviews row whose
     * ReviewId equals mId. The in-memory flag is false even if the update matches no row. The id
     * is a long appended to the where clause, so the clause is always a plain number comparison.
     */
    public void clearDirty(){

        mIsDirty = false;
        ContentValues values = new ContentValues();
        values.put("IsDirty", 0);
        Database db = DatabaseFactory.getAppDatabase();
        db.update("VendorReviews", values, "ReviewId="+mId);
    }

    static class VendorReviewLoader extends ModelLoader {

        private VendorReviewLoader(){
            // IsDirty has no parser here, so its value comes only from the local column.
            this.putParserHelper("ReviewId", new JsonLongParser("ReviewId"));
            this.putParserHelper("VendorId", new JsonLongParser("VendorId"));
            this.putParserHelper("MenuItemId", new JsonLongParser("MenuItemId"));
            this.putParserHelper("ReviewDateTime", new JsonLongParser("ReviewDateTime"));
            this.putParserHelper("Rating", new JsonLongParser("Rating"));
            this.putParserHelper("Title", new JsonStringParser("Title"));
            this.putParserHelper("ReviewText", new JsonStringParser("ReviewText"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.VENDOR_REVIEW;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("VendorReviews");
        }

        @Override
        public String getIdColumnName() {
            return "ReviewId";
        }

        @Override
        public String getTableName() {
            return "VendorReviews";
        }

        @Override
        public String getSqlCreateString() {
            // AUTOINCREMENT makes SQLite assign a ReviewId that is never reused when an insert
            // omits it; IsDirty is an INTEGER column read back with readBoolean.
            return "CREATE TABLE IF NOT EXISTS VendorReviews(ReviewId INTEGER PRIMARY KEY AUTOINCREMENT,VendorId INTEGER,MenuItemId INTEGER,ReviewDateTime INTEGER,Rating INTEGER,Title TEXT,ReviewText TEXT,IsDirty INTEGER)";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Model loadModel(Cursor cursor) {
            VendorReview model = new VendorReview();

            model.mId = readLong(cursor, "ReviewId");
            model.mVendorId = readLong(cursor, "VendorId");
            model.mMenuItemId = readLong(cursor, "MenuItemId");
            model.mReviewDateTime = readLong(cursor, "ReviewDateTime");
            model.mRating = readInt(cursor, "Rating");
            model.mTitle = readString(cursor, "Title");
            model.mReviewText = readString(cursor, "ReviewText");
            model.mIsDirty = readBoolean(cursor, "IsDirty");

            return model;
        }

    }


}
