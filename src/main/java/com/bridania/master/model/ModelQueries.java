package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Static SQL helpers the models and screens read through. Lists of ids come in as comma
 * separated text, for example "3,7", and are bound as one JSON array parameter.
 */
public final class ModelQueries {

    private ModelQueries() {
    }

    private static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * The JSON array of a comma separated id list, for use as {@code json_each(?)}.
     */
    private static String idArray(String ids) {
        return "[" + (ids == null ? "" : ids) + "]";
    }

    private static List<Long> ids(Database db, String sql, Object... values) {
        return Utils.convertCursorToIds(db.rawQuery(sql, args(values)));
    }

    public static List<Long> convertCursorToIds(Cursor cursor) {
        return Utils.convertCursorToIds(cursor);
    }

    public static List<Long> getAllSubTypeIdsForPoiId(Database db, long poiId) {
        return ids(db, "SELECT SubTypeId FROM MapPinSubType WHERE MapPinId = ?", poiId);
    }

    public static List<Long> getAllMapPinItemIdsByPOIId(Database db, long poiId) {
        return ids(db, "SELECT MapPinItemId FROM MapPinItem WHERE MapPinId = ? ORDER BY MapPinItemSort", poiId);
    }

    public static boolean getEventIsFeatured(Database db, long eventId) {
        return !ids(db, "SELECT EventId FROM Events WHERE EventId = ? AND IsFeatured = 1", eventId).isEmpty();
    }

    public static List<PushTag> getAllRegisteredTags(int appId) {
        return PushTag.convertTagCursorToList(DatabaseFactory.getAppDatabase(appId)
                .rawQuery("SELECT * FROM PushTags WHERE IsRegistered = 1 ORDER BY PushTagName"));
    }

    public static List<ScheduleDay> getAllScheduleDays(Database db) {
        List<ScheduleDay> days = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM ScheduleDays ORDER BY ScheduleDayStart");
        try {
            while (cursor.moveToNext()) {
                days.add((ScheduleDay) ScheduleDay.LOADER.loadModel(cursor));
            }
        } finally {
            cursor.close();
        }
        return days;
    }

    public static StageAddress getStageAddressFromStageId(Database db, long stageId) {
        Cursor cursor = db.rawQuery("SELECT * FROM Address WHERE StageId = ?", args(stageId));
        try {
            return cursor.moveToFirst() ? (StageAddress) StageAddress.LOADER.loadModel(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public static List<Long> getAllStages(Database db) {
        return ids(db, "SELECT StageId FROM Stages ORDER BY StageOrder");
    }

    public static List<Long> getAllEventStages(Database db) {
        return ids(db, "SELECT DISTINCT StageId FROM Events");
    }

    public static List<Long> getStageIdsWithEventTypeIds(Database db, String eventTypeIds) {
        return ids(db, "SELECT DISTINCT StageId FROM Events WHERE EventTypeId IN (SELECT value FROM json_each(?))",
                idArray(eventTypeIds));
    }

    public static List<Long> getStageIdsWithEventTypeId(Database db, String eventTypeIds) {
        return getStageIdsWithEventTypeIds(db, eventTypeIds);
    }

    public static List<Long> getStageIdsNotWithEventTypeIds(Database db, String eventTypeIds) {
        return ids(db, "SELECT DISTINCT StageId FROM Events WHERE EventTypeId NOT IN (SELECT value FROM json_each(?))",
                idArray(eventTypeIds));
    }

    public static List<Long> getArtistEvents(Database db, long artistId) {
        return ids(db, "SELECT EventId FROM Events WHERE ArtistId = ? UNION SELECT EventId FROM EventArtists WHERE ArtistId = ?",
                artistId, artistId);
    }

    public static List<Long> getDirtyOrLikedArtists(Database db) {
        return ids(db, "SELECT ArtistId FROM Artists WHERE IsLiked = 1 OR IsDirty = 1");
    }

    public static List<Long> getMenuTriedOrDirtyMapPinItemIds(Database db) {
        return ids(db, "SELECT MapPinItemId FROM MapPinItem WHERE IsUserMenu = 1 OR IsUserTried = 1 OR IsDirty = 1");
    }

    /**
     * The categories that have a row in the user database's SelectedCategory table.
     */
    public static List<Long> getCategories(Database db) {
        return ids(db, "SELECT CategoryId FROM SelectedCategory");
    }

    /**
     * Events that overlap the time range, by start time.
     */
    public static List<Long> getEventsByTimeWithEndTimes(Database db, long start, long end) {
        return ids(db, "SELECT EventId FROM Events WHERE StartTime < ? AND EndTime > ? ORDER BY StartTime", end, start);
    }

    // Category queries

    /**
     * Every category, each parent followed by its children, by name.
     */
    public static List<Categories> getAllCategoriesWithParents(Database db) {
        List<Categories> categories = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT c.* FROM Categories c LEFT JOIN Categories p ON p.CategoryId = c.ParentCategoryId"
                + " ORDER BY COALESCE(p.CategoryName, c.CategoryName), c.ParentCategoryId <> 0, c.CategoryName");
        try {
            while (cursor.moveToNext()) {
                categories.add((Categories) Categories.LOADER.loadModel(cursor));
            }
        } finally {
            cursor.close();
        }
        return categories;
    }

    /**
     * The ids of the categories the user has selected (user database).
     */
    public static ArrayList<Long> getSelectedCategories(Database db) {
        return Utils.convertCursorToIds(db.rawQuery("SELECT CategoryId FROM SelectedCategory WHERE IsSelected = 1"));
    }

    /**
     * Unselects every selected category (user database), marking each changed row dirty.
     */
    public static void deselectAllCategories(Database db) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("IsSelected", 0);
        values.put("IsDirty", 1);
        db.update("SelectedCategory", values, "IsSelected = ?", args(1));
    }

    /**
     * The category's name, or null when there is no such category.
     */
    public static String getCategoryNameFromCategoryId(Database db, long categoryId) {
        Cursor cursor = db.rawQuery("SELECT CategoryName FROM Categories WHERE CategoryId = ?", args(categoryId));
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
