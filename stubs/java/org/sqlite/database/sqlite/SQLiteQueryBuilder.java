// Replacement for the SQLite Android bindings (org.sqlite.database.sqlite), which no registry serves:
// it hands on to Android's own android.database.sqlite.
package org.sqlite.database.sqlite;

import android.database.Cursor;

public class SQLiteQueryBuilder {
    private final android.database.sqlite.SQLiteQueryBuilder mBuilder = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String tables) {
        mBuilder.setTables(tables);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        return mBuilder.query(db.mDatabase, projectionIn, selection, selectionArgs, groupBy, having, sortOrder);
    }
}
