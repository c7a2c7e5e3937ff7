package com.bridania.master.map.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bridania.master.map.search.models.MapSearchResult;
import com.bridania.master.model.MapPinCategories;

import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteOpenHelper;
import org.sqlite.database.sqlite.SQLiteQueryBuilder;

/**
 * Wraps a database with no file name, holding a full text search table of map entities and a table
 * of categories.
 */
public class MapSearchDatabaseHelper {

    public static final String COL_WORD = "words";
    public static final String COL_DEFINITION = "definition";
    public static final String COL_TYPE = "model_type";
    public static final String COL_ENTITY_ID = "entity_id";
    public static final String COL_IMAGE = "image";
    public static final String COL_CATEGORY_ID = "category_id";

    private static final String TAG = "MapSearchDatabase";
    private static final String SEARCH_TABLE = "search";
    private static final String CATEGORY_TABLE = "category";
    private static final int DATABASE_VERSION = 1;

    private final DatabaseOpenHelper mDatabaseOpenHelper;

    public MapSearchDatabaseHelper(Context context) {
        mDatabaseOpenHelper = new DatabaseOpenHelper(context);
        // The writable handle is opened once here and kept for all inserts; the onCreate callback
        // also sets it.
        mDatabaseOpenHelper.mDatabase = mDatabaseOpenHelper.getWritableDatabase();
    }

    /**
     * Removes all search results from the search table.
     */
    public void clearSearchTable() {
        mDatabaseOpenHelper.mDatabase.execSQL("DELETE FROM " + SEARCH_TABLE);
    }

    /**
     * Adds a list of search results to the database.
     *
     * @param searchResults The results to add.
     */
    public void addSearchResults(List<MapSearchResult> searchResults) {
        mDatabaseOpenHelper.addSearchResults(searchResults);
    }

    /**
     * Adds a list of map pin categories to the category table.
     *
     * @param categories The categories to add.
     */
    public void addCategories(List<MapPinCategories> categories) {
        mDatabaseOpenHelper.addCategories(categories);
    }

    /**
     * Searches for a match of the given query within the given category.
     *
     * @param query The query to search for.
     * @return Cursor
     */
    public Cursor getWordMatches(String query, long categoryId) {
        // The query gets a trailing star, so it matches words that start with the typed text, for
        // example "sta" matches "stage".
        String selection = COL_WORD + " MATCH ? AND " + COL_CATEGORY_ID + " = ?";
        String[] selectionArgs = new String[]{query + "*", String.valueOf(categoryId)};

        // Rows come back sorted by definition, which holds the result key.
        return query(selection, selectionArgs, new String[]{COL_DEFINITION, COL_TYPE, COL_ENTITY_ID, COL_IMAGE, COL_CATEGORY_ID});
    }

    /**
     * Gets all search results for the given category.
     *
     * @param categoryId The category to look up.
     * @return Cursor
     */
    public Cursor getAllItemsForCategory(long categoryId) {
        String selection = COL_CATEGORY_ID + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(categoryId)};
        return query(selection, selectionArgs, new String[]{COL_DEFINITION, COL_TYPE, COL_ENTITY_ID, COL_IMAGE, COL_CATEGORY_ID});
    }

    /**
     * Run the query and return the results as a Cursor.
     *
     * @param selection         The SQL WHERE clause
     * @param selectionArgs     The arguments for the SQL WHERE clause
     * @param columns           Result columns
     * @return A Cursor pointing to the matching rows, or null if the query failed or matched nothing
     */
    private Cursor query(String selection, String[] selectionArgs, String[] columns) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(SEARCH_TABLE);

        Cursor cursor = builder.query(mDatabaseOpenHelper.getReadableDatabase(),
                columns, selection, selectionArgs, null, null, COL_DEFINITION + " ASC");

        // Callers get null both when the query fails and when it matches nothing, never an empty
        // cursor.
        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * Returns all categories that exist, sorted by sort order.
     *
     * @return Cursor
     */
    public Cursor getCategories() {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(CATEGORY_TABLE);

        // The three column names are passed as one string, which goes into the select list as
        // written.
        Cursor cursor = builder.query(mDatabaseOpenHelper.getReadableDatabase(), new String[]{"id, name, sort_order"}, null, null, null, null, "sort_order ASC");
        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * Returns all distinct categories that exist for the given query, sorted by sort order.
     *
     * @return Cursor
     */
    public Cursor getCategoriesForQuery(String query) {
        SQLiteDatabase database = mDatabaseOpenHelper.getReadableDatabase();
        // The join condition sits in the WHERE clause. DISTINCT leaves one row per category,
        // ordered by its sort order. The query gets the same prefix match as getWordMatches.
        Cursor cursor = database.rawQuery("SELECT DISTINCT " + SEARCH_TABLE + "." + MapSearchDatabaseHelper.COL_CATEGORY_ID + ", " + CATEGORY_TABLE + "." + "name FROM " + SEARCH_TABLE
                + " INNER JOIN " + CATEGORY_TABLE + " ON " + CATEGORY_TABLE + ".id WHERE " + CATEGORY_TABLE + ".id = " + SEARCH_TABLE + "." + MapSearchDatabaseHelper.COL_CATEGORY_ID + " AND "
                + MapSearchDatabaseHelper.COL_WORD + " MATCH ? ORDER BY " + CATEGORY_TABLE + ".sort_order ASC", new String[]{query + "*"});

        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * This creates/opens the database.
     */
    static class DatabaseOpenHelper extends SQLiteOpenHelper {

        /**
         * Set by onCreate and by the outer constructor; the insert methods rely on it being
         * already open.
         */
        private SQLiteDatabase mDatabase;
        private static final String FTS_TABLE_CREATE = "CREATE VIRTUAL TABLE " + SEARCH_TABLE + " USING fts4 (words, definition, model_type, entity_id, image, category_id)";
        private static final String CATEGORY_TABLE_CREATE = "CREATE TABLE " + CATEGORY_TABLE + " (id INTEGER, name TEXT, sort_order INTEGER)";

        DatabaseOpenHelper(Context context) {
            // A null name makes SQLite keep this database in memory, so it is empty each time a
            // helper is built and must be filled again.
            super(context, null, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            mDatabase = db;
            mDatabase.execSQL(FTS_TABLE_CREATE);
            mDatabase.execSQL(CATEGORY_TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            StringBuilder sb = new StringBuilder();
            sb.append("Upgrading database from version ").append(oldVersion).append(" to ");
            sb.append(newVersion).append(", which will destroy all old data");

            // drop old table and create a new one
            db.execSQL("DROP TABLE IF EXISTS " + SEARCH_TABLE);
            onCreate(db);
        }

        /**
         * Saves the list of objects for searching to the database.
         *
         * @param searchResults The results to add.
         */
        public void addSearchResults(List<MapSearchResult> searchResults) {
            // All rows go in one transaction. An exception is logged and the transaction rolls
            // back, so no row from the list is kept.
            mDatabase.beginTransaction();
            try {
                for (MapSearchResult searchResult : searchResults) {
                    ContentValues initialValues = new ContentValues();
                    initialValues.put(COL_WORD, searchResult.getWords());
                    initialValues.put(COL_DEFINITION, searchResult.getKey());
                    initialValues.put(COL_TYPE, searchResult.getType());
                    initialValues.put(COL_ENTITY_ID, searchResult.getEntityId());
                    initialValues.put(COL_IMAGE, searchResult.getImage());
                    // The category id is stored as text to match the string arguments used when
                    // selecting by category.
                    initialValues.put(COL_CATEGORY_ID, String.valueOf(searchResult.getCategoryId()));
                    mDatabase.insert(SEARCH_TABLE, null, initialValues);
                }

                mDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();
            }
        }

        /**
         * Adds categories to the category table.
         *
         * @param categories The categories to add.
         */
        public void addCategories(List<MapPinCategories> categories) {
            // Same all or nothing rule as addSearchResults: any exception logs and rolls back
            // every category.
            mDatabase.beginTransaction();
            try {
                for (final MapPinCategories category : categories) {
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("id", category.getId());
                    initialValues.put("name", category.getName());
                    initialValues.put("sort_order", category.getSortOrder());
                    mDatabase.insert(CATEGORY_TABLE, null, initialValues);
                }

                mDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.endTransaction();
            }
        }
    }
}
