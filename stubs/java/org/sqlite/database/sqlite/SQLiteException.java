// Replacement for the SQLite Android bindings (org.sqlite.database.sqlite), which no registry serves:
// it hands on to Android's own android.database.sqlite.
package org.sqlite.database.sqlite;

public class SQLiteException extends android.database.sqlite.SQLiteException {
    public SQLiteException(String message) {
        super(message);
    }
}
