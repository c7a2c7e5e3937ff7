/*
 * Wraps one SQLiteDatabase and passes each call straight to it, except the one-argument rawQuery,
 * which forces its statement to run. Callers own every returned Cursor and close it. Transactions
 * go in SQLite's order: begin, setTransactionSuccessful, then endTransaction.
 */
package com.bridania.master.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One open SQLite database, with the calls the models and screens make on it.
 */
public class Database {
    private final SQLiteDatabase db;

    public Database(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Runs the statement at once (Android's cursor would wait for its first read), as callers also
     * pass a DELETE here.
     */
    public Cursor rawQuery(String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        // The count is discarded; counting is what executes the statement.
        cursor.getCount();
        return cursor;
    }

    public Cursor rawQuery(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    public Cursor query(String table, String[] columns, String selection, String[] args, String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, args, groupBy, having, orderBy);
    }

    public Cursor query(String table, String[] columns, String selection, String[] args, String groupBy, String having, String orderBy, String limit) {
        return db.query(table, columns, selection, args, groupBy, having, orderBy, limit);
    }

    public long insert(String table, ContentValues values) {
        // Returns the new row id, or -1 when the insert fails, since SQLiteDatabase.insert logs
        // the error rather than throwing.
        return db.insert(table, null, values);
    }

    public long insertWithOnConflict(String table, ContentValues values, int conflictAlgorithm) {
        // conflictAlgorithm is one of the SQLiteDatabase.CONFLICT_ constants, e.g.
        // CONFLICT_REPLACE, which deletes a clashing row before inserting.
        return db.insertWithOnConflict(table, null, values, conflictAlgorithm);
    }

    public int update(String table, ContentValues values, String where) {
        // A null where updates every row; the result is the number of rows changed.
        return db.update(table, values, where, null);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return db.update(table, values, where, args);
    }

    public int delete(String table, String where) {
        // A null where deletes every row, but SQLite then reports 0 rather than the count.
        return db.delete(table, where, null);
    }

    public int delete(String table, String where, String[] args) {
        return db.delete(table, where, args);
    }

    public void beginTransactionImmediateMode() {
        // Begins in IMMEDIATE mode: the write lock is taken at once, and readers are not shut out.
        db.beginTransactionNonExclusive();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        // Commits only if setTransactionSuccessful was called since the begin; otherwise it rolls
        // back.
        db.endTransaction();
    }

    public boolean yieldIfContendedSafely() {
        // Inside a transaction, commits the work so far and lets a waiting thread in; true when it
        // yielded.
        return db.yieldIfContendedSafely();
    }
}
