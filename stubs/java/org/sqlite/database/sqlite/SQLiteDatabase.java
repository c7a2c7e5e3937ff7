// Replacement for the SQLite Android bindings (org.sqlite.database.sqlite), which no registry serves:
// it hands on to Android's own android.database.sqlite.
package org.sqlite.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Offers only these calls of the bindings' class, and each goes to the wrapped platform database
 * unchanged.
 */
public class SQLiteDatabase {
    final android.database.sqlite.SQLiteDatabase mDatabase;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        mDatabase = database;
    }

    public void execSQL(String sql) {
        mDatabase.execSQL(sql);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDatabase.insert(table, nullColumnHack, values);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return mDatabase.rawQuery(sql, selectionArgs);
    }

    public void beginTransaction() {
        mDatabase.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDatabase.endTransaction();
    }
}
