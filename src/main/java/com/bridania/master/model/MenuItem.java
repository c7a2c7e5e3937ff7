/*
 * Represents one item on a vendor's menu: price, text, image, counts of likes and tries, and the
 * user's own tried and on-menu flags. The toggle methods flip a flag in memory and write it at
 * once to the item's MenuItems row in the app database. toggleUserMenu also flips a dirty flag,
 * which added() uses to adjust the tried count. clearDirty resets that flag both in memory and in
 * the table.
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

@SuppressWarnings("unused")
public class MenuItem extends Model {

    public static final ModelLoader LOADER = new MenuItemLoader();

    private long mId;
    private long mVendorId;
    private boolean mIsUserTried;
    private boolean mIsUserMenu;
    private String mMenuItemUrlId;
    private String mMenuItemImage;
    private double mMenuItemPrice;
    private long mMenuItemSort;
    private String mMenuItemName;
    private String mMenuItemDescription;
    /**
     * mTried is the tries count, fed from the JSON field Tries. mTriedTime is in seconds, as
     * toggleUserMenu writes it.
     */
    private long mLikes;
    private long mTried;
    private long mTriedTime;
    private long mReviewCount;
    private long mRatingTotal;
    /**
     * Flipped by each toggleUserMenu, so two toggles leave it false again. It is read by added()
     * and reset by clearDirty.
     */
    private boolean mIsDirty;

    /**
     * Private, so only MenuItemLoader.loadModel creates instances.
     */
    private MenuItem() {}

    @Override
    public String toString() {
        // Lists every field as Name: value followed by " ; ", for example MenuItemId: 5 ;
        // VendorId: 2 ; and so on.
        String value = new String();
        value += "MenuItemId: " + mId + " ; ";
        value += "VendorId: " + mVendorId + " ; ";
        value += "IsUserTried: " + mIsUserTried + " ; ";
        value += "IsUserMenu: " + mIsUserMenu + " ; ";
        value += "MenuItemUrlId: " + mMenuItemUrlId + " ; ";
        value += "MenuItemImage: " + mMenuItemImage + " ; ";
        value += "MenuItemPrice: " + mMenuItemPrice + " ; ";
        value += "MenuItemSort: " + mMenuItemSort + " ; ";
        value += "MenuItemName: " + mMenuItemName + " ; ";
        value += "MenuItemDescription: " + mMenuItemDescription + " ; ";
        value += "Likes: " + mLikes + " ; ";
        value += "Tried: " + mTried + " ; ";
        value += "TriedTime: " + mTriedTime + " ; ";
        value += "ReviewCount: " + mReviewCount + " ; ";
        value += "RatingTotal: " + mRatingTotal + " ; ";
        value += "IsDirty: " + mIsDirty + " ; ";

        return value;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MENU_ITEM;
    }

    @Override
    public long getId() {
        return mId;
    }

    public long getVendorId() {
        return mVendorId;
    }

    public boolean isUserTried() {
        return mIsUserTried;
    }

    public boolean isUserMenu() {
        return mIsUserMenu;
    }

    /**
     * Like the other string getters, returns an empty string when the field is null, so callers
     * need no null check.
     */
    public String getMenuItemUrlId() {
        return mMenuItemUrlId != null ?
               mMenuItemUrlId : "";
    }

    public String getMenuItemImage() {
        return mMenuItemImage != null ?
               mMenuItemImage : "";
    }

    public double getMenuItemPrice() {
        return mMenuItemPrice;
    }

    public long getMenuItemSort() {
        return mMenuItemSort;
    }

    public String getMenuItemName() {
        return mMenuItemName != null ?
               mMenuItemName : "";
    }

    public String getMenuItemDescription() {
        return mMenuItemDescription != null ?
               mMenuItemDescription : "";
    }

    public long getLikes() {
        return mLikes;
    }

    public long getTried() {
        return mTried;
    }

    public long getTriedTime() {
        return mTriedTime;
    }

    public long getReviewCount() {
        return mReviewCount;
    }

    public long getRatingTotal() {
        return mRatingTotal;
    }

    public int getAverageRating() {
        // Zero reviews returns 0 instead of dividing by zero, which with longs would throw
        // ArithmeticException.
        if (mReviewCount == 0) {
            return 0;
        }

        // Both operands are long, so the division truncates before the result becomes a double. A
        // total of 9 over 2 reviews gives 4, rounding to two places keeps 4.0, and the cast
        // returns 4.
        double result = mRatingTotal / mReviewCount;
        result = ((double) Math.round(result * 100)) / 100;

        return (int) result;
    }

    public boolean isDirty() {
        return mIsDirty;
    }

    public void toggleUserTried() {
        // Only IsUserTried changes; the dirty flag and TriedTime stay as they are.
        this.mIsUserTried = !this.mIsUserTried;

        ContentValues contentValues = new ContentValues();
        contentValues.put("IsUserTried", this.mIsUserTried ? 1 : 0);

        Database db = DatabaseFactory.getAppDatabase();
        // The id is a long, so the concatenated clause holds only digits and perhaps a minus sign.
        String whereClause = "MenuItemId=" + this.mId;
        db.update("MenuItems", contentValues, whereClause);
    }

    public void toggleUserMenu() {
        this.mIsUserMenu = !this.mIsUserMenu;

        // Toggling twice brings the dirty flag back to false, so added() then returns the plain
        // tried count.
        this.mIsDirty = !this.mIsDirty;
        // Stored in seconds, with milliseconds divided by 1000, so 12345 ms becomes 12.
        this.mTriedTime = System.currentTimeMillis() / 1000;

        ContentValues contentValues = new ContentValues();
        contentValues.put("IsUserMenu", this.mIsUserMenu ? 1 : 0);
        contentValues.put("IsDirty", this.mIsDirty ? 1 : 0);
        contentValues.put("TriedTime", mTriedTime);

        Database db = DatabaseFactory.getAppDatabase();
        String whereClause = "MenuItemId=" + this.mId;
        db.update("MenuItems", contentValues, whereClause);
    }

    public long added() {
        // Adds one when a pending toggle put the item on the user's menu and subtracts one when it
        // took the item off. With mTried 10, dirty and on the menu gives 11, dirty and off gives
        // 9, and not dirty gives 10.
        long result = mTried;

        if (mIsDirty && this.mIsUserMenu) {
            result++;
        } else if (mIsDirty && !this.mIsUserMenu) {
            result--;
        }

        return result;
    }

    /**
     * Unlike the toggles, these setters change only the in-memory value and write nothing to the
     * database.
     */
    public void setIsUserTried(boolean value) {
        mIsUserTried = value;
    }

    public void setIsUserMenu(boolean value) {
        mIsUserMenu = value;
    }

    /**
     * Clears the flag both here and in the table, so a later load does not see it set again.
     */
    public void clearDirty() {
        mIsDirty = false;

        ContentValues contentValues = new ContentValues();
        contentValues.put("IsDirty", 0);

        Database db = DatabaseFactory.getAppDatabase();
        String whereClause = "MenuItemId=" + this.mId;
        db.update("MenuItems", contentValues, whereClause);
    }

    static class MenuItemLoader extends ModelLoader {

        /**
         * IsUserTried, IsUserMenu, MenuItemUrlId, TriedTime, ReviewCount, RatingTotal and IsDirty
         * have no parser here. The count is registered under the key Tries, but its parser is
         * built with the name Tried, the column loadModel reads.
         */
        private MenuItemLoader() {
            putParserHelper("MenuItemId", new JsonLongParser("MenuItemId"));
            putParserHelper("VendorId",  new JsonLongParser("VendorId"));
            putParserHelper("MenuItemImage",  new JsonStringParser("MenuItemImage"));
            putParserHelper("MenuItemPrice",  new JsonDoubleParser("MenuItemPrice"));
            putParserHelper("MenuItemSort",  new JsonLongParser("MenuItemSort"));
            putParserHelper("MenuItemName",  new JsonStringParser("MenuItemName"));
            putParserHelper("MenuItemDescription",  new JsonStringParser("MenuItemDescription"));
            putParserHelper("Likes",  new JsonLongParser("Likes"));
            putParserHelper("Tries",  new JsonLongParser("Tried"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MENU_ITEM;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("MenuItems");
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Reads each column by name into the private fields; the cursor must already be on a
            // row.
            MenuItem item = new MenuItem();

            item.mId = readLong(cursor, "MenuItemId");
            item.mVendorId = readLong(cursor, "VendorId");
            item.mIsUserTried = readBoolean(cursor, "IsUserTried");
            item.mIsUserMenu = readBoolean(cursor, "IsUserMenu");
            item.mMenuItemUrlId = readString(cursor, "MenuItemUrlId");
            item.mMenuItemImage = readString(cursor, "MenuItemImage");
            item.mMenuItemPrice = readDouble(cursor, "MenuItemPrice");
            item.mMenuItemSort = readLong(cursor, "MenuItemSort");
            item.mMenuItemName = readString(cursor, "MenuItemName");
            item.mMenuItemDescription = readString(cursor, "MenuItemDescription");
            item.mLikes = readLong(cursor, "Likes");
            item.mTried = readLong(cursor, "Tried");
            item.mRatingTotal = readLong(cursor, "RatingTotal");
            item.mReviewCount = readLong(cursor, "ReviewCount");
            item.mTriedTime = readLong(cursor, "TriedTime");
            item.mIsDirty = readBoolean(cursor, "IsDirty");

            return item;
        }

        @Override
        public String getIdColumnName() {
            return "MenuItemId";
        }

        @Override
        public String getSqlCreateString() {
            // The flags are INTEGER columns holding the 1 or 0 that the toggle methods write.
            // IsRemoved has a column, but loadModel does not read it.
            return "CREATE TABLE IF NOT EXISTS MenuItems(" +
                    "MenuItemId" + " INTEGER PRIMARY KEY," +
                    "VendorId" + " INTEGER," +
                    "IsUserTried" + " INTEGER," +
                    "IsUserMenu" + " INTEGER," +
                    "MenuItemUrlId" + " TEXT," +
                    "MenuItemImage" + " TEXT," +
                    "MenuItemPrice" + " REAL," +
                    "MenuItemSort" + " INTEGER," +
                    "MenuItemName" + " TEXT," +
                    "MenuItemDescription" + " TEXT," +
                    "Likes" + " INTEGER," +
                    "Tried" + " INTEGER," +
                    "TriedTime" + " INTEGER," +
                    "ReviewCount" + " INTEGER," +
                    "RatingTotal" + " INTEGER," +
                    "IsRemoved" + " INTEGER," +
                    "IsDirty" + " INTEGER" + ")";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getTableName() {
            // The same table name that the toggle methods and clearDirty use as a literal in their
            // updates.
            return "MenuItems";
        }
    }

}
