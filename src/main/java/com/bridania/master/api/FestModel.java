package com.bridania.master.api;

import android.content.ContentValues;

/**
 * A model the festival API serves one at a time and that is saved to the app database.
 */
public interface FestModel {
    String getTableName();

    /**
     * Fills the given ContentValues with this model's row for getTableName.
     */
    ContentValues getContentValues(ContentValues values);

    String getModelName();
}
