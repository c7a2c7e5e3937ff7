/*
 * Models a push notification tag stored in the PushTags table, holding its name, display name, app
 * ids, ad hoc, registered and removed flags and a text column of category ids. Instances come from
 * PushTagModelLoader.loadModel, which the static lookups call once per cursor row, or are built
 * directly and saved through insertOrUpdateTag, which writes getContentValues into the database of
 * the global master app id. setRegistered is the only setter that saves at once; the other setters
 * change the object alone. The list queries read whichever app database the caller names.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class PushTag extends Model {

    /**
     * Column names shared by the schema, the loader, getContentValues and the raw SQL queries, so
     * a rename here changes all of them together.
     */
    public interface Columns {
        String TABLE_NAME = "PushTags";
        String TAG_ID = "PushTagId";
        String NAME = "PushTagName";
        String DISPLAY_NAME = "DisplayName";
        String APP_ID = "AppId";
        String SUB_APP_ID = "SubAppId";
        String IS_AD_HOC = "IsAdHoc";
        String IS_REGISTERED = "IsRegistered";
        String IS_REMOVED = "IsRemoved";
        String CATEGORY_IDS = "CategoryIds";
    }

    public static final PushTagModelLoader LOADER = new PushTagModelLoader();

    //Database columns
    private long mTagId;
    private String mName;
    private String mDisplayName;
    private int mAppId;
    private int mSubAppId;
    private boolean mIsAdHoc;
    private boolean mIsRegistered;
    private String mCategoryIds;

    /**
     * Nothing assigns this after construction, so getIsRegisteredToggled always returns false.
     */
    private boolean mRegisteredToggled    = false;
    private boolean mIsRemoved            = false;

    public PushTag(){}

    /**
     * Leaves the id at 0 and the other fields at their defaults; nothing is written until
     * insertOrUpdateTag or setRegistered runs.
     */
    public PushTag(String mName, boolean registered) {
        this.mName = mName;
        this.mIsRegistered = registered;
    }


    @Override
    public long getId() {
        return mTagId;
    }

    public void setId(long tagId) {
        this.mTagId = tagId;
    }

    public String getName() {
        return mName;
    }

    public boolean isRegistered() {
        return mIsRegistered;
    }

    public void setRegistered(boolean registered) {
        this.mIsRegistered = registered;
        // Saving here sends the new registered state to the database at once, together with
        // whatever other fields the object holds at that moment.
        this.insertOrUpdateTag();
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getDisplayName() {
        return this.mDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public int getAppId() {
        return this.mAppId;
    }

    public void setAppId(int appId) {
        this.mAppId = appId;
    }

    public int getSubAppId() {
        return this.mSubAppId;
    }

    public void setSubAppId(int subAppId) {
        this.mSubAppId = subAppId;
    }

    public boolean isAdHoc() {
        return mIsAdHoc;
    }

    public void setAdHoc(boolean isAdHoc) {
        this.mIsAdHoc = isAdHoc;
    }

    public boolean getIsRegisteredToggled() {
        return mRegisteredToggled;
    }


    public void setIsRemoved(boolean removed) {
        this.mIsRemoved = removed;
    }

    public boolean isRemoved() {
        return mIsRemoved;
    }


    public String getCategoryIds() {
        return this.mCategoryIds;
    }

    public void setmCategoryIds(String mCategoryIds) {
        this.mCategoryIds = mCategoryIds;
    }


    /**
     * Packs seven columns; IsAdHoc and IsRemoved are not among the values handed to the save.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put(Columns.TAG_ID, this.mTagId);
        values.put(Columns.NAME, this.mName);
        values.put(Columns.DISPLAY_NAME, this.mDisplayName);
        values.put(Columns.APP_ID, this.mAppId);
        values.put(Columns.SUB_APP_ID, this.mSubAppId);
        values.put(Columns.IS_REGISTERED, this.mIsRegistered);
        values.put(Columns.CATEGORY_IDS, this.mCategoryIds);

        return values;
    }

    public void insertOrUpdateTag() {

        // The database comes from the global master app id, not from mAppId.
        Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getGlobalPreferences().getMasterAppId());
        ModelCore.getCore().persistData(db, Columns.TABLE_NAME, Columns.TAG_ID, getContentValues());
    }

    public ModelType getModelType() {
        return ModelType.PUSH_TAG;
    }


    /**
     * Looks in the master app's database and returns null when the cursor is null or no row has
     * that id; otherwise only the first row is loaded. The finally block closes the cursor even on
     * the early return.
     */
    public static PushTag getTagFromId(long tagId) {
        Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getGlobalPreferences().getMasterAppId());

        Cursor cursor = db.rawQuery("SELECT * FROM " + Columns.TABLE_NAME + " WHERE " + Columns.TAG_ID + " = " + String.valueOf(tagId));

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return (PushTag) LOADER.loadModel(cursor);
                }
            } finally {
                cursor.close();
            }

        }

        return null;
    }


    public static List<PushTag> getNotAdHocTags(int appId) {

        Database db = DatabaseFactory.getAppDatabase(appId);
        // Keeps rows with IsAdHoc = 0 whose name does not start with AllUsers, sorted by name;
        // SQLite LIKE ignores ASCII case, so a name starting with allusers is dropped too.
        Cursor cursor = db.rawQuery("SELECT * FROM " + Columns.TABLE_NAME + " WHERE " + Columns.IS_AD_HOC + " = 0 AND " + Columns.NAME + " NOT LIKE 'AllUsers%' ORDER BY " + Columns.NAME);

        return convertTagCursorToList(cursor);
    }


    public static List<PushTag> getNotAdHocCategorizedTags(int appId, String pushCategoryIds) {
        Database db = DatabaseFactory.getAppDatabase(appId);

        // CategoryIds holds a JSON array as text; joining with json_each yields one row per
        // element, and a tag matches when an element is in pushCategoryIds, which is pasted
        // verbatim into IN (...) and must be a comma-separated SQL list. Example: CategoryIds
        // [3,7] with pushCategoryIds "7,9" matches once through 7; with "3,7" the same tag comes
        // back twice.
        String query = "SELECT * FROM " + Columns.TABLE_NAME + ", json_each(" + Columns.CATEGORY_IDS + ") WHERE json_each.value IN (" + pushCategoryIds + ") AND " + Columns.IS_AD_HOC + " = 0 AND " + Columns.NAME + " NOT LIKE 'AllUsers%' ORDER BY " + Columns.NAME;
        Cursor cursor = db.rawQuery(query);

        return convertTagCursorToList(cursor);
    }

    /**
     * Walks every row from the first, building one PushTag per row; a null or empty cursor gives
     * an empty list. The cursor is closed here, so callers must not reuse it.
     */
    public static List<PushTag> convertTagCursorToList(Cursor cursor) {
        List<PushTag> result = new ArrayList<PushTag>();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        PushTag tag = (PushTag) LOADER.loadModel(cursor);
                        result.add(tag);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    public static JSONArray getAllRegisteredTagsAsJSONArray(int appId) {
        List<PushTag> tags = ModelQueries.getAllRegisteredTags(appId);
        JSONArray tagNames = new JSONArray();

        for (PushTag tag: tags)
        {
            // Collects display names, not PushTagName values, in the order ModelQueries returns
            // the tags.
            tagNames.put(tag.mDisplayName);
        }

        return tagNames;

    }

    public static List getAllRegisteredTagsAsList(int appId) {
        return ModelQueries.getAllRegisteredTags(appId);

    }

    public static class PushTagModelLoader extends ModelLoader {

        /**
         * IsRegistered is the one table column with no parser entry here.
         */
        protected PushTagModelLoader() {
            this.putParserHelper(Columns.TAG_ID, new JsonLongParser(Columns.TAG_ID));
            this.putParserHelper(Columns.NAME, new JsonStringParser(Columns.NAME));
            this.putParserHelper(Columns.DISPLAY_NAME, new JsonStringParser(Columns.DISPLAY_NAME));
            this.putParserHelper(Columns.APP_ID, new JsonLongParser(Columns.APP_ID));
            this.putParserHelper(Columns.SUB_APP_ID, new JsonLongParser(Columns.SUB_APP_ID));
            this.putParserHelper(Columns.IS_AD_HOC, new JsonBooleanParser(Columns.IS_AD_HOC));
            this.putParserHelper(Columns.IS_REMOVED, new JsonBooleanParser(Columns.IS_REMOVED));
            this.putParserHelper(Columns.CATEGORY_IDS, new JsonLongArrayParser(Columns.CATEGORY_IDS));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PUSH_TAG;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(Columns.TABLE_NAME);
        }

        @Override
        public String getIdColumnName() {
            return Columns.TAG_ID;
        }

        @Override
        public String getTableName() {
            return Columns.TABLE_NAME;
        }

        @Override
        public String getSqlCreateString() {
            StringBuilder sb = new StringBuilder();

            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(Columns.TABLE_NAME);
            sb.append("(");
            sb.append(Columns.TAG_ID).append(" INTEGER PRIMARY KEY,");
            sb.append(Columns.NAME).append(" TEXT,");
            sb.append(Columns.DISPLAY_NAME).append(" TEXT,");
            sb.append(Columns.APP_ID).append(" INTEGER,");
            sb.append(Columns.SUB_APP_ID).append(" INTEGER,");
            sb.append(Columns.IS_AD_HOC).append(" BOOLEAN,");
            // IsRegistered is declared INTEGER while the other flags are BOOLEAN; SQLite keeps 1
            // and 0 as integers either way, and loadModel reads all three with readBoolean.
            sb.append(Columns.IS_REGISTERED).append(" INTEGER,");
            sb.append(Columns.IS_REMOVED).append(" BOOLEAN,");
            sb.append(Columns.CATEGORY_IDS).append(" TEXT");
            sb.append(")");

            return sb.toString();
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // This loader has no table map; a caller asking for one gets an exception instead of
            // the null the other loaders return.
            throw new UnsupportedOperationException();
        }

        @Override
        public Model loadModel(Cursor cursor) {
            PushTag model = new PushTag();

            model.mTagId = this.readLong(cursor, Columns.TAG_ID);
            model.mName = this.readString(cursor, Columns.NAME);
            model.mDisplayName = this.readString(cursor, Columns.DISPLAY_NAME);
            model.mAppId = this.readInt(cursor, Columns.APP_ID);
            model.mSubAppId = this.readInt(cursor, Columns.SUB_APP_ID);
            model.mIsAdHoc = this.readBoolean(cursor, Columns.IS_AD_HOC);
            model.mIsRegistered = this.readBoolean(cursor, Columns.IS_REGISTERED);
            model.mIsRemoved = this.readBoolean(cursor, Columns.IS_REMOVED);
            model.mCategoryIds = this.readString(cursor, Columns.CATEGORY_IDS);

            return model;
        }

    }

}
