/*
 * Describes an event category, with a name and a color, kept in the EventTypes table and used as a
 * FilterableType. The nested loader gives the schema, registers JSON parser helpers for the four
 * columns and rebuilds instances from cursor rows. The static lookup turns a type name into its id
 * with a parameterized query and returns null when nothing matches.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.util.Utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class EventType extends Model implements FilterableType {

    static final public ModelLoader LOADER = new EventTypeLoader();

    private long mAppId;
    private long mId;
    private String mName;
    private String mColor;

    /**
     * Sort order is held only in memory. The table has no column for it and loadModel does not
     * read it, so every loaded type starts at 0 until setSortOrder is called.
     */
    private int mSortOrder = 0;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public void setId(long id) {
        mId = id;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    public String getColor() {
        return mColor;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_TYPE;
    }

    @Override
    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    @Override
    public int getSortOrder() {
        return mSortOrder;
    }

    static class EventTypeLoader extends ModelLoader {

        private EventTypeLoader() {
            putParserHelper("EventTypeId", new JsonLongParser("EventTypeId"));
            putParserHelper("AppId", new JsonLongParser("AppId"));
            putParserHelper("EventTypeName", new JsonStringParser("EventTypeName"));
            putParserHelper("EventTypeColor", new JsonStringParser("EventTypeColor"));
        }

        @Override
        public String getTableName() {
            return "EventTypes";
        }

        @Override
        public String getSqlCreateString() {

            // EventTypeId is a plain INTEGER PRIMARY KEY with no AUTOINCREMENT, so a row keeps the
            // id written on insert, or gets a rowid chosen by SQLite when none is given.
            return "CREATE TABLE IF NOT EXISTS " + getTableName() + "("
                    + "EventTypeId INTEGER PRIMARY KEY,"
                    + "AppId INTEGER,"
                    + "EventTypeName TEXT,"
                    + "EventTypeColor TEXT"

                    + ")";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(getTableName());
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT_TYPE;
        }

        @Override
        public Model loadModel(Cursor cursor) {
            EventType type = new EventType();

            type.mId = this.readLong(cursor, "EventTypeId");
            type.mName = this.readString(cursor, "EventTypeName");
            type.mColor = this.readString(cursor, "EventTypeColor");
            type.mAppId = this.readLong(cursor, "AppId");

            return type;
        }

        @Override
        public String getIdColumnName() {
            return "EventTypeId";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }
    }

    public static Long getEventTypeIdFromName(String name) {

        Long id = null;
        try {
            Database appDB = DatabaseFactory.getAppDatabase();

            // The name is bound through the ? placeholder rather than joined into the SQL text.
            // String.valueOf turns a null name into the text "null".
            String sql = "SELECT " + "EventTypeId" + " FROM " + "EventTypes" + " WHERE " +
                    "EventTypeName" + "=?";

            List<Long> list = Utils.convertCursorToIds(appDB.rawQuery(sql, new String[]{String.valueOf(name)}));

            // When several types share a name, only the first matching id is returned. With no
            // match the list is empty, get(0) throws, and the catch below leaves id as null.
            id = list.get(0);

        } catch (Exception e) {
            // no matching type: return null
        }

        return id;
    }
}
