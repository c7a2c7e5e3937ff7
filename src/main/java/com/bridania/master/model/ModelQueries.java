package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.search.SearchResult;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Static SQL helpers the models and screens read through. Lists of ids come in as comma
 * separated text, for example "3,7", and are bound as one JSON array parameter.
 */
public final class ModelQueries {

    /**
     * Events with a category in the JSON array bound to its one parameter.
     */
    private static final String CATEGORIZED_EVENTS = "SELECT Events.EventId FROM Events, json_each(Events.CategoryIds) AS category"
            + " WHERE category.value IN (SELECT value FROM json_each(?))";

    /**
     * Artists on an event (as its artist or one of its EventArtists) in the categories bound to
     * its two parameters.
     */
    private static final String CATEGORIZED_ARTISTS = "SELECT ArtistId FROM Events WHERE EventId IN (" + CATEGORIZED_EVENTS + ")"
            + " UNION SELECT ArtistId FROM EventArtists WHERE EventId IN (" + CATEGORIZED_EVENTS + ")";

    /**
     * Lineup artists with a category in the JSON array bound first.
     */
    private static final String LINEUP_IN_CATEGORIES = "SELECT * FROM Artists WHERE IsLineup = 1 AND EXISTS"
            + " (SELECT 1 FROM json_each(Artists.CategoryIds) AS category WHERE category.value IN (SELECT value FROM json_each(?)))";

    /**
     * Lineup artists with no category in the JSON array bound first.
     */
    private static final String LINEUP_NOT_IN_CATEGORIES = "SELECT * FROM Artists WHERE IsLineup = 1 AND NOT EXISTS"
            + " (SELECT 1 FROM json_each(Artists.CategoryIds) AS category WHERE category.value IN (SELECT value FROM json_each(?)))";

    /**
     * The lineup's order: by name without case, a leading "the " left out, unnamed artists last.
     */
    private static final String LINEUP_ORDER = " ORDER BY ArtistName IS NULL,"
            + " CASE WHEN ArtistName LIKE 'the %' THEN substr(ArtistName, 5) ELSE ArtistName END COLLATE NOCASE";

    /**
     * One row per event with the columns {@link #eventCells} reads; callers add a WHERE or JOIN and the order.
     */
    private static final String EVENT_CELLS = "SELECT Events.EventId, Events.ArtistId, IFNULL(Events.EventTitle, '') AS Title,"
            + " IFNULL(Stages.StageName, '') AS Stage, IFNULL(Artists.ListViewImage, '') AS Image, Events.IsPaidEvent,"
            + " Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.TicketingUrl, Events.IsFeatured,"
            + " Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.StartTime, Events.EndTime,"
            + " Events.StageId, Events.EventTypeId, Events.Scheduled, Artists.Likes"
            + " FROM Events LEFT JOIN Stages ON Stages.StageId = Events.StageId"
            + " LEFT JOIN Artists ON Artists.ArtistId = Events.ArtistId";

    /**
     * Events with the same start time are ordered by title, so their order is fixed.
     */
    private static final String BY_START = " ORDER BY Events.StartTime, Events.EventTitle";

    private ModelQueries() {
    }

    /**
     * Every value is bound as text. SQLite applies the column's numeric affinity when comparing,
     * so ids still match numeric columns. A null value becomes the text "null".
     */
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
        // The ids go in as they are, so they must be plain numbers; a space after a comma is fine.
        // Null or "" gives "[]". json_each then yields no rows, so IN matches nothing and NOT IN
        // matches every row.
        return "[" + (ids == null ? "" : ids) + "]";
    }

    private static List<Long> ids(Database db, String sql, Object... values) {
        return Utils.convertCursorToIds(db.rawQuery(sql, args(values)));
    }

    /**
     * Every row of the query loaded through the loader, in the query's order; the cursor is closed.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Model> List<T> models(ModelLoader loader, Database db, String sql, Object... values) {
        List<T> models = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args(values));
        try {
            while (cursor.moveToNext()) {
                models.add((T) loader.loadModel(cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * The first column of the first row as text; "" when there is no row or the value is null, so
     * callers can show or upper-case it without a check.
     */
    private static String text(Database db, String sql, Object... values) {
        Cursor cursor = db.rawQuery(sql, args(values));
        try {
            // Checked for null first, so a null value comes back as "" and never as null.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    /**
     * Same job as {@link Utils#convertCursorToIds(Cursor)}, which callers use; kept under this name.
     */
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
        // False both for an event that is not featured and for an unknown id.
        return !ids(db, "SELECT EventId FROM Events WHERE EventId = ? AND IsFeatured = 1", eventId).isEmpty();
    }

    public static List<PushTag> getAllRegisteredTags(int appId) {
        return PushTag.convertTagCursorToList(DatabaseFactory.getAppDatabase(appId)
                .rawQuery("SELECT * FROM PushTags WHERE IsRegistered = 1 ORDER BY PushTagName"));
    }

    public static List<ScheduleDay> getAllScheduleDays(Database db) {
        return models(ScheduleDay.LOADER, db, "SELECT * FROM ScheduleDays ORDER BY ScheduleDayStart");
    }

    public static StageAddress getStageAddressFromStageId(Database db, long stageId) {
        // Only the first address is read; null when the stage has none.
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
        // No ORDER BY, so the ids come back in whatever order SQLite returns them.
        return ids(db, "SELECT DISTINCT StageId FROM Events");
    }

    /**
     * Stages, by StageOrder, that have an event of one of the types. The Where list shows stages in
     * the order of these ids.
     */
    public static List<Long> getStageIdsWithEventTypeIds(Database db, String eventTypeIds) {
        // An empty list gives no stages.
        return ids(db, "SELECT StageId FROM Stages WHERE StageId IN (SELECT StageId FROM Events"
                + " WHERE EventTypeId IN (SELECT value FROM json_each(?))) ORDER BY StageOrder", idArray(eventTypeIds));
    }

    /**
     * Same job as {@link #getStageIdsWithEventTypeIds(Database, String)}, which callers use; kept
     * under this name.
     */
    public static List<Long> getStageIdsWithEventTypeId(Database db, String eventTypeIds) {
        return getStageIdsWithEventTypeIds(db, eventTypeIds);
    }

    /**
     * Stages, by StageOrder, that have an event of a type outside the list.
     */
    public static List<Long> getStageIdsNotWithEventTypeIds(Database db, String eventTypeIds) {
        // With a non-empty list, an event with a null type is left out, because NULL NOT IN gives
        // NULL. With an empty list, every stage that has an event is returned.
        return ids(db, "SELECT StageId FROM Stages WHERE StageId IN (SELECT StageId FROM Events"
                + " WHERE EventTypeId NOT IN (SELECT value FROM json_each(?))) ORDER BY StageOrder", idArray(eventTypeIds));
    }

    /**
     * Stages, by StageOrder, that have an event in one of the (tracked) categories.
     */
    public static List<Long> getCategorizedStageIds(Database db, String categoryIds) {
        // The category join repeats an event once per matching category; the IN makes those
        // repeats harmless.
        return ids(db, "SELECT StageId FROM Stages WHERE StageId IN (SELECT StageId FROM Events WHERE EventId IN ("
                + CATEGORIZED_EVENTS + ")) ORDER BY StageOrder", idArray(categoryIds));
    }

    /**
     * Stages, by StageOrder, that have an event of one of the types in one of the categories.
     */
    public static List<Long> getCategorizedStageIdsWithEventTypeIds(Database db, String eventTypeIds, String categoryIds) {
        // Bound in placeholder order: the type array first, then the category array.
        return ids(db, "SELECT StageId FROM Stages WHERE StageId IN (SELECT StageId FROM Events"
                + " WHERE EventTypeId IN (SELECT value FROM json_each(?)) AND EventId IN (" + CATEGORIZED_EVENTS + "))"
                + " ORDER BY StageOrder", idArray(eventTypeIds), idArray(categoryIds));
    }

    /**
     * Stages, by StageOrder, that have an event of a type outside the list in one of the categories.
     */
    public static List<Long> getCategorizedStageIdsNotWithEventTypeIds(Database db, String eventTypeIds, String categoryIds) {
        return ids(db, "SELECT StageId FROM Stages WHERE StageId IN (SELECT StageId FROM Events"
                + " WHERE EventTypeId NOT IN (SELECT value FROM json_each(?)) AND EventId IN (" + CATEGORIZED_EVENTS + "))"
                + " ORDER BY StageOrder", idArray(eventTypeIds), idArray(categoryIds));
    }

    public static String getStageNameById(Database db, long stageId) {
        return text(db, "SELECT StageName FROM Stages WHERE StageId = ?", stageId);
    }

    public static List<Long> getArtistEvents(Database db, long artistId) {
        // UNION drops the repeat when the artist is both the event's artist and one of its
        // EventArtists. No order is given.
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
     * The categories the user has selected (user database), the ones category tracking limits to.
     */
    public static ArrayList<Long> getSelectedCategories(Database db) {
        // Sorted by id, so two equal selections give equal lists.
        return Utils.convertCursorToIds(db.rawQuery("SELECT CategoryId FROM SelectedCategory WHERE IsSelected = 1 ORDER BY CategoryId"));
    }

    /**
     * Clears every selection in the user database; the rows stay, marked dirty, so the change can
     * be sent on.
     */
    public static void deselectAllCategories(Database db) {
        ContentValues values = new ContentValues();
        values.put("IsSelected", 0);
        values.put("IsDirty", 1);
        // Only rows that are selected now are changed and marked dirty; rows already deselected
        // are not sent again.
        db.update("SelectedCategory", values, "IsSelected = 1");
    }

    /**
     * Every category, by name, each parent followed by its children.
     */
    public static List<Categories> getAllCategoriesWithParents(Database db) {
        // Sorted by the parent's name (or the category's own), then by its id, so two families
        // with the same name stay apart. Within a family the parent row comes first (false sorts
        // before true), then its children by name. Only one level of parent is looked up.
        return models(Categories.LOADER, db, "SELECT Categories.* FROM Categories LEFT JOIN Categories AS Parent"
                + " ON Parent.CategoryId = Categories.ParentCategoryId"
                + " ORDER BY IFNULL(Parent.CategoryName, Categories.CategoryName) COLLATE NOCASE,"
                + " IFNULL(Parent.CategoryId, Categories.CategoryId), Parent.CategoryId IS NOT NULL,"
                + " Categories.CategoryName COLLATE NOCASE");
    }

    public static List<Categories> getCategoriesIncluding(Database db, String categoryIds) {
        return models(Categories.LOADER, db, "SELECT * FROM Categories WHERE CategoryId IN (SELECT value FROM json_each(?))"
                + " ORDER BY CategoryName COLLATE NOCASE", idArray(categoryIds));
    }

    public static List<Categories> getCategoriesExcluding(Database db, String categoryIds) {
        return models(Categories.LOADER, db, "SELECT * FROM Categories WHERE CategoryId NOT IN (SELECT value FROM json_each(?))"
                + " ORDER BY CategoryName COLLATE NOCASE", idArray(categoryIds));
    }

    public static String getCategoryNameFromCategoryId(Database db, long categoryId) {
        return text(db, "SELECT CategoryName FROM Categories WHERE CategoryId = ?", categoryId);
    }

    public static List<Artist> getLineupArtistsByCategoryIdsIncluding(Database db, String categoryIds) {
        // One placeholder: the category array.
        return models(Artist.LOADER, db, LINEUP_IN_CATEGORIES + LINEUP_ORDER, idArray(categoryIds));
    }

    public static List<Artist> getLineupArtistsByCategoryIdsExcluding(Database db, String categoryIds) {
        return models(Artist.LOADER, db, LINEUP_NOT_IN_CATEGORIES + LINEUP_ORDER, idArray(categoryIds));
    }

    /**
     * As {@link #getLineupArtistsByCategoryIdsIncluding}, kept to artists on an event in one of the
     * tracked categories.
     */
    public static List<Artist> getCategorizedLineupArtistsByCategoryIdsIncluding(Database db, String categoryIds, String trackedIds) {
        // Three placeholders: the category array, then the tracked array twice, once for each half
        // of CATEGORIZED_ARTISTS.
        return models(Artist.LOADER, db, LINEUP_IN_CATEGORIES + " AND ArtistId IN (" + CATEGORIZED_ARTISTS + ")" + LINEUP_ORDER,
                idArray(categoryIds), idArray(trackedIds), idArray(trackedIds));
    }

    public static List<Artist> getCategorizedLineupArtistsByCategoryIdsExcluding(Database db, String categoryIds, String trackedIds) {
        return models(Artist.LOADER, db, LINEUP_NOT_IN_CATEGORIES + " AND ArtistId IN (" + CATEGORIZED_ARTISTS + ")" + LINEUP_ORDER,
                idArray(categoryIds), idArray(trackedIds), idArray(trackedIds));
    }

    /**
     * Events that overlap the time range, by start time.
     */
    public static List<Long> getEventsByTimeWithEndTimes(Database db, long start, long end) {
        // Overlap: the event starts before the range ends and ends after it starts. An event only
        // touching an edge is left out: for the range 10-20, 5-10 is out and 19-25 is in. The
        // arguments go end first, then start.
        return ids(db, "SELECT EventId FROM Events WHERE StartTime < ? AND EndTime > ? ORDER BY StartTime", end, start);
    }

    /**
     * Events with an end time that overlap the time range and have one of the types, by start time.
     */
    public static List<Long> getEventsByTimeWithEventFilterIdsWithEndTimes(Database db, long start, long end, String eventTypeIds) {
        return ids(db, "SELECT EventId FROM Events WHERE StartTime < ? AND EndTime > ?"
                + " AND EventTypeId IN (SELECT value FROM json_each(?)) ORDER BY StartTime", end, start, idArray(eventTypeIds));
    }

    public static List<Long> getEventsByTimeNotWithEventFilterIdsWithEndTimes(Database db, long start, long end, String eventTypeIds) {
        return ids(db, "SELECT EventId FROM Events WHERE StartTime < ? AND EndTime > ?"
                + " AND EventTypeId NOT IN (SELECT value FROM json_each(?)) ORDER BY StartTime", end, start, idArray(eventTypeIds));
    }

    /**
     * Events in one of the (tracked) categories, by start time.
     */
    public static List<Long> getAllCategorizedEvents(Database db, String categoryIds) {
        // Ordered like BY_START: by start time, then title.
        return ids(db, "SELECT EventId FROM Events WHERE EventId IN (" + CATEGORIZED_EVENTS + ") ORDER BY StartTime, EventTitle",
                idArray(categoryIds));
    }

    public static List<EventCellData> getAllEventData(Database db) {
        return eventCells(db, BY_START);
    }

    /**
     * Events starting in the time range (its end left out, as for schedule days), by start time.
     */
    public static List<EventCellData> getEventDataByTime(Database db, long start, long end) {
        // The start is included and the end is not. For the range 0-100, an event starting at 100
        // belongs to the next range.
        return eventCells(db, " WHERE Events.StartTime >= ? AND Events.StartTime < ?" + BY_START, start, end);
    }

    public static List<EventCellData> getEventsByTimeWithEventFilterIds(Database db, long start, long end, String eventTypeIds) {
        return eventCells(db, " WHERE Events.StartTime >= ? AND Events.StartTime < ?"
                + " AND Events.EventTypeId IN (SELECT value FROM json_each(?))" + BY_START, start, end, idArray(eventTypeIds));
    }

    public static List<EventCellData> getEventsByTimeNotWithEventFilterIds(Database db, long start, long end, String eventTypeIds) {
        return eventCells(db, " WHERE Events.StartTime >= ? AND Events.StartTime < ?"
                + " AND Events.EventTypeId NOT IN (SELECT value FROM json_each(?))" + BY_START, start, end, idArray(eventTypeIds));
    }

    public static List<EventCellData> getAllEventsWithEventTypes(Database db, String eventTypeIds) {
        return eventCells(db, " WHERE Events.EventTypeId IN (SELECT value FROM json_each(?))" + BY_START, idArray(eventTypeIds));
    }

    public static List<EventCellData> getAllEventsNotWithEventTypes(Database db, String eventTypeIds) {
        return eventCells(db, " WHERE Events.EventTypeId NOT IN (SELECT value FROM json_each(?))" + BY_START, idArray(eventTypeIds));
    }

    /**
     * The events of the id list in the list's order; unknown ids are left out.
     */
    public static List<EventCellData> createEventCellDataFromEventIds(Database db, String eventIds) {
        // id.key is the position in the array, so rows follow the list. An id given twice gives
        // two rows, and an unknown id joins nothing.
        return eventCells(db, " JOIN json_each(?) AS id ON id.value = Events.EventId ORDER BY id.key", idArray(eventIds));
    }

    private static List<EventCellData> eventCells(Database db, String clause, Object... values) {
        List<EventCellData> cells = new ArrayList<>();
        Cursor cursor = db.rawQuery(EVENT_CELLS + clause, args(values));
        try {
            while (cursor.moveToNext()) {
                EventCellData cell = new EventCellData();
                // These indexes follow the column order of EVENT_CELLS; a column added there must
                // be read here in the same place. Only Title, Stage and Image are turned from null
                // into ""; the other text columns may be null, and a null number is read as 0.
                cell.setEventId(cursor.getLong(0));
                cell.setArtistId(cursor.getLong(1));
                cell.setEventTitle(cursor.getString(2));
                cell.setStageName(cursor.getString(3));
                cell.setImageUrl(cursor.getString(4));
                // Only 1 counts as true; null and any other value give false.
                cell.setPaidEvent(cursor.getInt(5) == 1);
                cell.setTicketStatus(cursor.getString(6));
                cell.setTicketsAvailable(cursor.getDouble(7));
                cell.setRegistrationUrl(cursor.getString(8));
                cell.setTicketingUrl(cursor.getString(9));
                cell.setFeatured(cursor.getInt(10) == 1);
                cell.setCommonButtonUrl(cursor.getString(11));
                cell.setCommonButtonText(cursor.getString(12));
                cell.setCommonButtonColor(cursor.getString(13));
                cell.setStartTime(cursor.getLong(14));
                cell.setEndTime(cursor.getLong(15));
                cell.setStageId(cursor.getLong(16));
                cell.setEventTypeId(cursor.getLong(17));
                cell.setScheduledCount(cursor.getLong(18));
                cell.setArtistLikes(cursor.getInt(19));
                cells.add(cell);
            }
        } finally {
            cursor.close();
        }
        return cells;
    }

    public static List<Long> getAllEventTypes(Database db) {
        return ids(db, "SELECT EventTypeId FROM EventTypes ORDER BY EventTypeId");
    }

    /**
     * The type's colour, for example "#E4572E"; "" for an unknown type.
     */
    public static String getEventTypeColor(Database db, long eventTypeId) {
        return text(db, "SELECT EventTypeColor FROM EventTypes WHERE EventTypeId = ?", eventTypeId);
    }

    public static String getEventTypeName(Database db, long eventTypeId) {
        return text(db, "SELECT EventTypeName FROM EventTypes WHERE EventTypeId = ?", eventTypeId);
    }

    /**
     * When the festival is over: the later of the last schedule day's end and the last event's end;
     * 0 with neither.
     */
    public static long getFestEnd(Database db) {
        // MAX of an empty table is NULL, so each side falls back to 0. For example, days ending at
        // 500 and events ending at 620 give 620.
        Cursor cursor = db.rawQuery("SELECT MAX(IFNULL((SELECT MAX(ScheduleDayEnd) FROM ScheduleDays), 0),"
                + " IFNULL((SELECT MAX(EndTime) FROM Events), 0))");
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public static List<Long> getAllParking(Database db) {
        return ids(db, "SELECT ParkingId FROM Parking ORDER BY ParkingName COLLATE NOCASE");
    }

    public static List<FacebookFriendLocation> getFacebookFriendLocations(Database db) {
        return models(FacebookFriendLocation.LOADER, db, "SELECT * FROM FacebookFriendLocation ORDER BY Name COLLATE NOCASE");
    }

    /**
     * Empties the table; it stays, since the caller fills it again right after.
     */
    public static void dropFacebookFriendLocationTable(Database db) {
        // A null where clause deletes every row.
        db.delete(FacebookFriendLocation.KEY_TABLE_NAME, null);
    }

    /**
     * The map pin categories of the id list, by SortOrder then name.
     */
    public static List<MapPinCategories> getMapPinCategories(Database db, String categoryIds) {
        // An empty list gives no categories.
        return models(MapPinCategories.LOADER, db, "SELECT * FROM MapPinCategories WHERE MapPinCategoryId IN"
                + " (SELECT value FROM json_each(?)) ORDER BY SortOrder, MapPinCategoryName", idArray(categoryIds));
    }

    /**
     * Search rows of a cursor with the columns name, id, bio and image, as an ARTIST each.
     */
    public static List<SearchResult> getArtistSearchData(Cursor cursor) {
        return searchData(cursor, "ARTIST");
    }

    /**
     * Search rows of a cursor with the columns title, id, show info and image, as an EVENT each.
     */
    public static List<SearchResult> getEventSearchData(Cursor cursor) {
        return searchData(cursor, "EVENT");
    }

    /**
     * Search rows of a cursor with the columns name, id, description and image, as a POI each.
     */
    public static List<SearchResult> getPoiSearchData(Cursor cursor) {
        return searchData(cursor, "POI");
    }

    /**
     * Reads columns 0-3 (name, id, description, image) of every row and closes the cursor. The
     * words searched are the name and the description.
     */
    private static List<SearchResult> searchData(Cursor cursor, String type) {
        List<SearchResult> results = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                SearchResult result = new SearchResult();
                // The key is the raw name and may be null; the words use "" for a null name.
                result.setKey(cursor.getString(0));
                result.setEntityId(cursor.getLong(1));
                String name = cursor.isNull(0) ? "" : cursor.getString(0);
                // The description is appended after a space only when present. For example, "Main
                // Stage" with "Open air" gives "Main Stage Open air".
                result.setWords(cursor.isNull(2) ? name : name + " " + cursor.getString(2));
                result.setImage(cursor.getString(3));
                result.setType(type);
                results.add(result);
            }
        } finally {
            cursor.close();
        }
        return results;
    }
}
