package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.location.Location;
import android.text.TextUtils;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A proximity model stored in the proximity database, one row per id. What the server sends is
 * saved with {@link #saveJson()}, which keeps the device's own state of a known row;
 * {@link #save()} stores that state as well.
 */
public abstract class ProximityBaseModel {

    public abstract JSONObject createReport(Location location);

    protected abstract ContentValues getAllDeviceContentValues();

    public abstract ContentValues getJSONContentValues();

    protected abstract String getIdKey();

    protected abstract String getTableName();

    public void saveJson() {
        save(getJSONContentValues());
    }

    public void save() {
        save(getAllDeviceContentValues());
    }

    /**
     * Update first and insert only when no row has the id, so each id stays one row. A saveJson
     * update leaves the device's columns of an existing row untouched.
     */
    private void save(ContentValues values) {
        Database database = DatabaseFactory.getProximityDatabase();
        // The id column must be among the values; its text is the where argument.
        String[] id = {values.getAsString(getIdKey())};
        if (database.update(getTableName(), values, getIdKey() + "=?", id) == 0) {
            database.insert(getTableName(), values);
        }
    }

    /**
     * "4,7,9" gives [4, 7, 9]; null or "" gives an empty list.
     */
    protected static List<Long> fromCommaList(String text) {
        List<Long> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            for (String id : text.split(",")) {
                // A blank or non-number part, as in "4,,7", makes Long.valueOf throw
                // NumberFormatException.
                ids.add(Long.valueOf(id));
            }
        }
        return ids;
    }

    protected static String toCommaList(List<Long> ids) {
        // The inverse of fromCommaList; an empty list gives "".
        return TextUtils.join(",", ids);
    }
}
