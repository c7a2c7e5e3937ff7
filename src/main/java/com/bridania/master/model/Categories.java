/*
 * Represents one category row and moves it between JSON, a Parcel, a database cursor and
 * ContentValues. The JSON and Parcel constructors fill fields directly. CategoriesLoader builds
 * instances from cursor rows through the private no-argument constructor and describes the table,
 * its id column and its CREATE statement. save writes the current fields through ModelCore keyed
 * by CategoryId. delete is a soft delete that sets IsRemoved and saves again instead of removing
 * the row.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class Categories extends Model implements Parcelable {

    /**
     * Table name; it is also the only subpackage name the loader reports.
     */
    public static final String KEY_TABLE_NAME = "Categories";

    public static final String KEY_CATEGORY_ID = "CategoryId";
    public static final String KEY_CATEGORY_NAME = "CategoryName";
    public static final String KEY_CATEGORY_TYPE = "CategoryType";
    public static final String KEY_PARENT_CATEGORY_ID = "ParentCategoryId";
    public static final String KEY_IS_REMOVED = "IsRemoved";
    public static final String KEY_ADD_DATE = "AddDate";
    public static final String KEY_LAST_UPDATED = "LastUpdated";
    /**
     * Shared loader instance that reads rows and creates the table for this type.
     */
    public static final ModelLoader LOADER = new CategoriesLoader();
    /**
     * Rebuilds instances through the Parcel constructor, so it depends on the field order that
     * writeToParcel uses.
     */
    public static final Parcelable.Creator<Categories> CREATOR = new Parcelable.Creator<Categories>() {
        @Override
        public Categories createFromParcel(Parcel parcel) {
            return new Categories(parcel);
        }

        @Override
        public Categories[] newArray(int size) {
            return new Categories[size];
        }
    };

    private long mCategoryId;
    private String mCategoryType;
    private String mCategoryName;
    private long mCategoryParentId;
    private boolean mIsRemoved;
    private long mAddDate;
    private long mLastUpdated;

    /**
     * Used by the loader, which then fills every field through setters.
     */
    private Categories() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other misaligns every later field.
     */
    public Categories(Parcel parcel) {
        this.mCategoryId = parcel.readLong();
        this.mCategoryType = parcel.readString();
        this.mCategoryName = parcel.readString();
        this.mCategoryParentId = parcel.readLong();
        // The flag travels as an int, 1 for true and 0 for false.
        this.mIsRemoved = (parcel.readInt() == 1);
        this.mAddDate = parcel.readLong();
        this.mLastUpdated = parcel.readLong();
    }

    /**
     * Expects a JSON object holding every key below; getLong, getString and getBoolean throw if a
     * key is missing or not convertible.
     */
    public Categories(final String JsonString) {
        try {
            JSONObject object = new JSONObject(JsonString);
            this.mCategoryId = object.getLong(KEY_CATEGORY_ID);
            this.mCategoryType = object.getString(KEY_CATEGORY_TYPE);
            this.mCategoryName = object.getString(KEY_CATEGORY_NAME);
            this.mCategoryParentId = object.getLong(KEY_PARENT_CATEGORY_ID);
            this.mIsRemoved = object.getBoolean(KEY_IS_REMOVED);
            this.mAddDate = object.getLong(KEY_ADD_DATE);
            this.mLastUpdated = object.getLong(KEY_LAST_UPDATED);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getId() {
        return mCategoryId;
    }

    public void setId(long id) {
        mCategoryId = id;
    }

    public String getCategoryType() {
        return mCategoryType;
    }

    public void setCategoryType(String categoryType) {
        mCategoryType = categoryType;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    public long getCategoryParentId() {
        return mCategoryParentId;
    }

    public void setCategoryParentId(long parentCategoryId) {
        mCategoryParentId = parentCategoryId;
    }

    public boolean getIsRemoved() {
        return mIsRemoved;
    }

    public void setIsRemoved(boolean isRemoved) {
        mIsRemoved = isRemoved;
    }

    public long getAddDate() {
        return mAddDate;
    }

    public void setAddDate(long addDate) {
        mAddDate = addDate;
    }

    public long getLastUpdated() {
        return mLastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        mLastUpdated = lastUpdated;
    }

    public void save() {
        // Passes the table, the id column and a fresh ContentValues to ModelCore, which performs
        // the write.
        ModelCore.getCore().persistData(DatabaseFactory.getAppDatabase(), KEY_TABLE_NAME, KEY_CATEGORY_ID, getContentValues(new ContentValues()));
    }

    /**
     * Soft delete: the row stays in the table with IsRemoved true.
     */
    public void delete() {
        setIsRemoved(true);
        save();
    }

    /**
     * Fills and returns the ContentValues passed in, so callers can reuse or extend it. The keys
     * match the column names in the CREATE statement.
     */
    public ContentValues getContentValues(ContentValues values) {
        values.put(KEY_CATEGORY_ID, mCategoryId);
        values.put(KEY_CATEGORY_TYPE, mCategoryType);
        values.put(KEY_CATEGORY_NAME, mCategoryName);
        values.put(KEY_PARENT_CATEGORY_ID, mCategoryParentId);
        values.put(KEY_IS_REMOVED, mIsRemoved);
        values.put(KEY_ADD_DATE, mAddDate);
        values.put(KEY_LAST_UPDATED, mLastUpdated);
        return values;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mCategoryId);
        parcel.writeString(mCategoryType);
        parcel.writeString(mCategoryName);
        parcel.writeLong(mCategoryParentId);
        // Encoded as 1 or 0 to match the Parcel constructor's comparison with 1.
        parcel.writeInt(mIsRemoved ? 1 : 0);
        parcel.writeLong(mAddDate);
        parcel.writeLong(mLastUpdated);
    }

    @Override
    public Model.ModelType getModelType() {
        return Model.ModelType.CATEGORIES;
    }

    /**
     * Supplies the model layer with the row mapping and table description for Categories.
     */
    static class CategoriesLoader extends ModelLoader {

        private CategoriesLoader() {
            // Registers one JSON parser per column, keyed by column name, with each parser type
            // matching that column's SQL type.
            putParserHelper(KEY_CATEGORY_ID, new JsonLongParser(KEY_CATEGORY_ID));
            putParserHelper(KEY_CATEGORY_NAME, new JsonStringParser(KEY_CATEGORY_NAME));
            putParserHelper(KEY_CATEGORY_TYPE, new JsonStringParser(KEY_CATEGORY_TYPE));
            putParserHelper(KEY_PARENT_CATEGORY_ID, new JsonLongParser(KEY_PARENT_CATEGORY_ID));
            putParserHelper(KEY_IS_REMOVED, new JsonBooleanParser(KEY_IS_REMOVED));
            putParserHelper(KEY_ADD_DATE, new JsonLongParser(KEY_ADD_DATE));
            putParserHelper(KEY_LAST_UPDATED, new JsonLongParser(KEY_LAST_UPDATED));
        }

        @Override
        public Model.ModelType getModelType() {
            return ModelType.CATEGORIES;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Values are read by column name, so the column order in the table does not matter
            // here.
            Categories categories = new Categories();
            categories.setId(readLong(cursor, KEY_CATEGORY_ID));
            categories.setCategoryType(readString(cursor, KEY_CATEGORY_TYPE));
            categories.setCategoryName(readString(cursor, KEY_CATEGORY_NAME));
            categories.setCategoryParentId(readLong(cursor, KEY_PARENT_CATEGORY_ID));
            categories.setIsRemoved(readBoolean(cursor, KEY_IS_REMOVED));
            categories.setAddDate(readLong(cursor, KEY_ADD_DATE));
            categories.setLastUpdated(readLong(cursor, KEY_LAST_UPDATED));
            return categories;
        }

        @Override
        public String getIdColumnName() {
            return KEY_CATEGORY_ID;
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getSqlCreateString() {
            // CategoryId is the INTEGER PRIMARY KEY, and IF NOT EXISTS makes repeated creation a
            // no-op once the table exists.
            return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" +
                    KEY_CATEGORY_ID + " INTEGER PRIMARY KEY," +
                    KEY_CATEGORY_NAME + " TEXT," +
                    KEY_CATEGORY_TYPE + " TEXT," +
                    KEY_PARENT_CATEGORY_ID + " INTEGER," +
                    KEY_IS_REMOVED + " INTEGER," +
                    KEY_ADD_DATE + " INTEGER," +
                    KEY_LAST_UPDATED + " INTEGER)";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // No table map is supplied for this type.
            return null;
        }
    }
}
