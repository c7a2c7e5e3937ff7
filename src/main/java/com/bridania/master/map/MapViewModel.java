/*
 * Loads the pins of one map from SQLite into in-memory caches, builds their marker bitmaps, and
 * tracks which categories, types, saved pins and friends are switched on. The initialize methods
 * fill three things: the marker map, keyed by entity type and id; the icon caches; and the filter
 * maps. The get methods then read the filter maps to build filter rows for the UI. The update
 * methods turn filter toggles into add or delete events on the PublishSubjects and keep the list
 * of on-map keys in step. The get and update methods read what the initialize calls stored, so
 * those calls need to complete first. Map styles and KML are cached as files under the app's files
 * directory, and pin images under its cache directory.
 */
package com.bridania.master.map;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.ViewModel;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.map.models.Pin;
import com.bridania.master.model.FacebookFriendLocation;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Parking;
import com.bridania.master.model.ParkingTypes;
import com.bridania.master.model.SavedPin;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.LocationShare;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.util.Utils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A ViewModel holds the per-map state, so it survives configuration changes of the screen using
 * it. Every collection is a plain map or list that the Rx callables change on whichever scheduler
 * they are subscribed on.
 */
public class MapViewModel extends ViewModel {

    /**
     * The three parking availability ids. They are stored in mEntityCategoryMap as each parking's
     * status, and they are also the keys in the category filter map that the parking filter rows
     * look up.
     */
    public static final long STATUS_OPEN = 1L;
    public static final long STATUS_CLOSED = 2L;
    public static final long STATUS_FULL = 3L;

    //Marker map is a cheeky way to store all pins locally
    //It also helps with seeing if the marker is available
    //key = EntityType_EntityId
    private HashMap<String, Pin> mMarkerMap = new HashMap<>();

    // Key = intCategoryId, Boolean if filter is enabled
    private LongSparseArray<Boolean> mCategoryFilterMap = new LongSparseArray<>();
    /**
     * Enabled flags for finer-grained items, all in one key space: pin type ids, saved pin ids and
     * friend ids go here. LongSparseArray.get returns null for a key that was never put.
     */
    private LongSparseArray<Boolean> mTypesFilterMap = new LongSparseArray<>();

    // Key = intCategoryId, bitmap of pin
    private HashMap<Long, Bitmap> mPinIconMap = new HashMap<>();
    /**
     * Selected-state bitmaps, put right after the matching mPinIconMap entry and under the same
     * key.
     */
    private HashMap<Long, Bitmap> mSelectedPinIconMap = new HashMap<>();

    //key = EntityType_EntityId
    private ArrayList<String> mPinsOnMap = new ArrayList<>();

    /**
     * Single-pin events, sent by the saved-pin, friend and parking toggles; category and type
     * toggles use the list subjects below instead.
     */
    private PublishSubject<Pin> mAddPinSubject = PublishSubject.create();
    private PublishSubject<Pin> mDeletePinSubject = PublishSubject.create();

    /**
     * List events, sent once per category or type toggle; each toggle emits on both subjects, and
     * one of the two lists is empty.
     */
    private PublishSubject<List<Pin>> mAddPinListSubject = PublishSubject.create();
    private PublishSubject<List<Pin>> mDeletePinListSubject = PublishSubject.create();

    /**
     * Friend filter rows keyed by the friend id, which is the hashCode of the Facebook id widened
     * to long. The whole array is rebuilt on each getFacebookFriends call.
     */
    private LongSparseArray<MapPinCategoryFilter> mFriends = new LongSparseArray<>();
    /**
     * Maps a parking id to its availability status (STATUS_OPEN, STATUS_CLOSED or STATUS_FULL).
     * initializeParkingMap fills it, and updateParkingCategory scans it to find the parkings with
     * a given status.
     */
    private HashMap<Long, Long> mEntityCategoryMap = new HashMap<>();

    public LongSparseArray<MapPinCategoryFilter> getFriendsMap() {
        return mFriends;
    }

    public PublishSubject<Pin> getAddPinSubject() {
        return mAddPinSubject;
    }

    public PublishSubject<Pin> getDeletePinSubject() {
        return mDeletePinSubject;
    }

    public PublishSubject<List<Pin>> getAddPinListSubject() {
        return mAddPinListSubject;
    }

    public PublishSubject<List<Pin>> getDeletePinListSubject() {
        return mDeletePinListSubject;
    }

    /**
     * Returns the live list. Keys are added per toggle with no duplicate check, so a key can
     * appear more than once, and ArrayList.remove drops only its first occurrence.
     */
    public ArrayList<String> getPinsOnMap() {
        return mPinsOnMap;
    }

    public HashMap<Long, Bitmap> getPinIconMap() {
        return mPinIconMap;
    }

    public HashMap<Long, Bitmap> getSelectedPinIconMap() {
        return mSelectedPinIconMap;
    }

    /**
     * Returns the live map; all keys follow entityType + "_" + entityId, e.g. "4_17" for parking
     * 17.
     */
    public HashMap<String, Pin> getMarkerMap() {
        return mMarkerMap;
    }

    public LongSparseArray<Boolean> getCategoryFilterMap() {
        return mCategoryFilterMap;
    }

    public LongSparseArray<Boolean> getTypesFilterMap() {
        return mTypesFilterMap;
    }

    /**
     * Clears pins, filters and friends but keeps mPinIconMap, mSelectedPinIconMap and
     * mEntityCategoryMap, so bitmaps built earlier are reused when the same ids are loaded again.
     */
    public void resetData() {
        mMarkerMap.clear();
        mCategoryFilterMap.clear();
        mTypesFilterMap.clear();
        mPinsOnMap.clear();
        mFriends.clear();
    }

    /**
     * Loads the parkings assigned to mapId, builds an open, closed or full bitmap pair per
     * parking, and enables all three status filters. An exception while reading either cursor is
     * printed and swallowed, and the Completable still completes.
     */
    public Completable initializeParkingMap(Context context, Database database, long mapId) {
        // fromCallable runs this body on subscription and ignores the Completable it returns;
        // completion is signalled once the body returns normally.
        return Completable.fromCallable(() -> {
            //Parking queries
            Cursor c = database.rawQuery("SELECT ParkingId, ParkingName, Lat, Long, ParkingStatus, ParkingTypes.ParkingTypeColor, 4 FROM Parking INNER JOIN ParkingTypes ON Parking.ParkingTypeId = ParkingTypes.ParkingTypeId, json_each(MapIds) WHERE json_each.value = " + mapId);

            try {
                // json_each expands each parking's MapIds JSON array, so a parking comes back once
                // for every array element equal to mapId.
                while (c.moveToNext()) {
                    long parkingAvailabilityId;
                    long parkingId = c.getLong(0);
                    String parkingName = c.getString(1);
                    double parkingLatitude = c.getDouble(2);
                    double parkingLongitude = c.getDouble(3);
                    String categoryName;
                    String status = c.getString(4);
                    // The match ignores case. Any other status, e.g. "Limited", falls through to
                    // the open branch.
                    if (status.equalsIgnoreCase("Closed")) {
                        categoryName = context.getString(R.string.parking_closed);
                        parkingAvailabilityId = STATUS_CLOSED;
                    } else if (status.equalsIgnoreCase("Full")) {
                        categoryName = context.getString(R.string.parking_full);
                        parkingAvailabilityId = STATUS_FULL;
                    } else {
                        categoryName = context.getString(R.string.parking_open);
                        parkingAvailabilityId = STATUS_OPEN;
                    }

                    String categoryColor = c.getString(5);
                    // Column 6 is the query's literal 4, so every parking pin gets entity type 4.
                    int entityType = c.getInt(6);

                    Pin pin = new Pin();
                    pin.setEntityId(parkingId);
                    pin.setName(parkingName);
                    pin.setLatitude(parkingLatitude);
                    pin.setLongitude(parkingLongitude);
                    pin.setCanGroup(false);
                    pin.setColor(categoryColor);
                    pin.setMapPinCategoryName(categoryName);
                    // The category id is the parking id itself, so each parking has its own entry
                    // in the icon maps.
                    pin.setMapPinCategoryId(parkingId);
                    pin.setType(entityType);

                    // Bitmaps are built only when this parking id is not cached yet; an existing
                    // entry is reused as it is.
                    if (!getPinIconMap().containsKey(parkingId)) {
                        Bitmap pinBitmap = createParkingPinIcon(context, pin, parkingAvailabilityId, false);
                        getPinIconMap().put(parkingId, pinBitmap);
                        Bitmap selectedPinBitmap = createParkingPinIcon(context, pin, parkingAvailabilityId, true);
                        getSelectedPinIconMap().put(parkingId, selectedPinBitmap);
                    }

                    // Key built from the type read from the cursor, e.g. "4_17";
                    // updateParkingCategory rebuilds the same key with a literal "4_".
                    getMarkerMap().put(entityType + "_" + parkingId, pin);

                    // Recorded so updateParkingCategory can find every parking with a given
                    // status.
                    mEntityCategoryMap.put(parkingId, parkingAvailabilityId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }

            // Also caches bitmaps for the map's saved-pin category, so they are present before any
            // saved pin exists. LIMIT 1 keeps a single row.
            c = database.rawQuery("SELECT MapPinCategories.MapPinCategoryId, MapPinCategories.IconUrl, MapPinCategories.CategoryColor FROM MapPinCategories INNER JOIN Maps ON MapPinCategories.MapPinCategoryId = Maps.SavedPinCategoryId WHERE MapId = " + mapId + " LIMIT 1");
            try {
                // If the map has no saved-pin category, the cursor is empty, getLong throws, and
                // the catch below swallows it, leaving the caches unchanged.
                c.moveToFirst();
                long categoryId = c.getLong(0);
                String iconUrl = c.getString(1);
                String categoryColor = c.getString(2);

                if (!getPinIconMap().containsKey(categoryId)) {
                    Bitmap pinIcon = createPinIcon(context, iconUrl);
                    Bitmap pinBitmap = composePinBitmap(context, pinIcon, categoryColor);
                    getPinIconMap().put(categoryId, pinBitmap);
                    Bitmap selectedPinBitmap = composeSelectedPinBitmap(context, pinIcon, categoryColor);
                    getSelectedPinIconMap().put(categoryId, selectedPinBitmap);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }

            // Turns all three parking statuses on; getMapPinCategories(Context) reads these keys
            // and updateParkingCategory flips them.
            getCategoryFilterMap().put(STATUS_OPEN, true);
            getCategoryFilterMap().put(STATUS_CLOSED, true);
            getCategoryFilterMap().put(STATUS_FULL, true);

            return Completable.complete();
        });
    }

    /**
     * Builds the three parking status filter rows in the fixed order open, closed, full. Each
     * row's enabled flag is read from the category filter map, which initializeParkingMap fills.
     */
    public List<MapPinCategoryFilter> getMapPinCategories(Context context) {
        List<MapPinCategoryFilter> pinCategoryFilters = new ArrayList<>();
        MapPinCategoryFilter parkingOpen = new MapPinCategoryFilter();
        parkingOpen.setId(STATUS_OPEN);
        parkingOpen.setName(context.getString(R.string.parking_open));
        parkingOpen.setEntityType(MapPinCategoryFilter.PARKING);
        parkingOpen.setEnabled(getCategoryFilterMap().get(STATUS_OPEN));

        MapPinCategoryFilter parkingClosed = new MapPinCategoryFilter();
        parkingClosed.setId(STATUS_CLOSED);
        parkingClosed.setName(context.getString(R.string.parking_closed));
        parkingClosed.setEntityType(MapPinCategoryFilter.PARKING);
        parkingClosed.setEnabled(getCategoryFilterMap().get(STATUS_CLOSED));

        MapPinCategoryFilter parkingFull = new MapPinCategoryFilter();
        parkingFull.setId(STATUS_FULL);
        parkingFull.setName(context.getString(R.string.parking_full));
        parkingFull.setEntityType(MapPinCategoryFilter.PARKING);
        parkingFull.setEnabled(getCategoryFilterMap().get(STATUS_FULL));

        pinCategoryFilters.add(parkingOpen);
        pinCategoryFilters.add(parkingClosed);
        pinCategoryFilters.add(parkingFull);

        return pinCategoryFilters;
    }

    /**
     * Returns the map's saved-pin category as a filter row with the literal entity type 2. It
     * returns null when the map has none, and only the first row is read.
     */
    public MapPinCategoryFilter getSavedPinCategory(Database database, long mapId) {
        MapPinCategoryFilter mapPinCategory = null;
        Cursor c = database.rawQuery("SELECT DISTINCT MapPinCategories.MapPinCategoryId, MapPinCategories.MapPinCategoryName, 2, MapPinCategories.IconUrl, MapPinCategories.CategoryColor, MapPinCategories.SortOrder FROM Maps INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = Maps.SavedPinCategoryId WHERE MapId = " + mapId);
        try {
            if (c.moveToNext()) {
                long categoryId = c.getLong(0);
                String categoryName = c.getString(1);
                int entityType = c.getInt(2);
                String iconUrl = c.getString(3);
                String categoryColor = c.getString(4);
                mapPinCategory = new MapPinCategoryFilter();
                mapPinCategory.setId(categoryId);
                mapPinCategory.setName(categoryName);
                mapPinCategory.setEntityType(entityType);
                mapPinCategory.setImageUrl(iconUrl);
                mapPinCategory.setColor(categoryColor);
            }
        } finally {
            c.close();
        }
        return mapPinCategory;
    }

    /**
     * Lists the map's saved pins sorted by name, each with its category's icon and color. The
     * enabled flag comes from the types filter map keyed by saved pin id, as set by
     * initializeSavedPins or createSavedPin.
     */
    public List<MapPinCategoryFilter> getSavedPins(Database database, long mapId) {
        List<MapPinCategoryFilter> savedPins = new ArrayList<>();
        Cursor c = database.rawQuery("SELECT SavedPin.SavedPinId, SavedPin.Name, MapPinCategories.IconUrl, MapPinCategories.CategoryColor FROM SavedPin INNER JOIN MapPinCategories ON SavedPin.MapPinCategoryId = MapPinCategories.MapPinCategoryId WHERE SavedPin.MapId = " + mapId + " ORDER BY SavedPin.Name ASC");
        try {
            while (c.moveToNext()) {
                long savedPinId = c.getLong(0);
                String name = c.getString(1);
                String imageUrl = c.getString(2);
                String categoryColor = c.getString(3);
                MapPinCategoryFilter savedPinFilter = new MapPinCategoryFilter();
                savedPinFilter.setId(savedPinId);
                savedPinFilter.setName(name);
                savedPinFilter.setImageUrl(imageUrl);
                savedPinFilter.setColor(categoryColor);
                // A saved pin never registered in the types filter map reads back as null here.
                savedPinFilter.setEnabled(getTypesFilterMap().get(savedPinId));

                savedPins.add(savedPinFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return savedPins;
    }

    /**
     * Sends one single-pin event per parking with the toggled status, found by scanning
     * mEntityCategoryMap. For example, with parking 17 full and parking 18 open, toggling
     * STATUS_FULL off emits a delete for "4_17" only. Unlike the other toggles it leaves
     * mPinsOnMap untouched.
     */
    public void updateParkingCategory(long categoryId, boolean isChecked) {
        for (Map.Entry<Long, Long> entry : mEntityCategoryMap.entrySet()) {
            long entityId = entry.getKey();
            long parkingStatus = entry.getValue();
            if (parkingStatus == categoryId) {
                if (isChecked) {
                    getAddPinSubject().onNext(
                            getMarkerMap().get("4_" + entityId));
                } else {
                    getDeletePinSubject().onNext(
                            getMarkerMap().get("4_" + entityId));
                }
            }
        }
        // Stored after the loop, so the flag changes even when no parking has this status.
        getCategoryFilterMap().put(categoryId, isChecked);
    }

    /**
     * The status is always one of the three constants here, since initializeParkingMap passes only
     * those.
     */
    private Bitmap createParkingPinIcon(Context context, Pin pin, long status, Boolean selected) {
        Bitmap pinBitmap = null;

        if (status == STATUS_OPEN) {
            pinBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.parking_open);
        } else if (status == STATUS_CLOSED) {
            pinBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.parking_closed);
        } else if (status == STATUS_FULL) {
            pinBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.parking_full);
        }

        // The pin color comes from ParkingTypes.ParkingTypeColor, so the base is tinted by parking
        // type while the drawable shows the status.
        if (selected) {
            return composeSelectedPinBitmap(context, pinBitmap, pin.getColor());
        } else {
            return composePinBitmap(context, pinBitmap, pin.getColor());
        }
    }

    /**
     * Expects {"Parkings":[{"Parking":[...]},{"ParkingTypes":[...]}]}, with parking rows at index
     * 0 and types at index 1. Parking rows replace the stored ones (conflict mode 5), so a new
     * status is saved; type rows use conflict mode 4 and keep the stored ones. A missing key or index
     * throws a JSONException, which fails the Completable after any rows already inserted.
     */
    public Completable saveParkingData(String parkingJsonArray) {
        return Completable.fromCallable(() -> {
            JSONObject jsonObject = new JSONObject(parkingJsonArray);
            JSONArray parkingArray = jsonObject.getJSONArray("Parkings");
            // Parking rows are read only from the object at index 0.
            JSONArray parkingEntities = parkingArray.getJSONObject(0).getJSONArray("Parking");

            // Writes to the active app's database taken from preferences, not to a database passed
            // in by the caller.
            Database database = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());
            for (int i = 0; i < parkingEntities.length(); i++) {
                JSONObject parkingObj = parkingEntities.getJSONObject(i);
                Parking parking = new Parking(parkingObj.toString());
                // Parking(String) builds each row from its JSON text, and getContentValues
                // supplies the column values for the insert.
                database.insertWithOnConflict("Parking", parking.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            }
            parkingArray = jsonObject.getJSONArray("Parkings");
            JSONArray parkingTypesArray = parkingArray.getJSONObject(1).getJSONArray("ParkingTypes");

            for (int j = 0; j < parkingTypesArray.length(); j++) {
                JSONObject parkingTypesObj = parkingTypesArray.getJSONObject(j);
                ParkingTypes parkingTypes = new ParkingTypes(parkingTypesObj.toString());
                database.insertWithOnConflict("ParkingTypes", parkingTypes.getContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
            }

            return Completable.complete();
        });
    }

    /**
     * Toggles one saved pin: emits a single-pin add or delete for key "2_" + id, keeps mPinsOnMap
     * in step, and stores the flag in the types filter map.
     */
    public void updateSavedPins(long savedPinId, boolean isChecked) {
        if (isChecked) {
            getAddPinSubject().onNext(getMarkerMap().get("2_" + savedPinId));
            getPinsOnMap().add("2_" + savedPinId);
        } else {
            getDeletePinSubject().onNext(getMarkerMap().get("2_" + savedPinId));
            getPinsOnMap().remove("2_" + savedPinId);
        }
        getTypesFilterMap().put(savedPinId, isChecked);
    }

    /**
     * Takes the pin off the map without changing its filter flag or dropping it from the marker
     * map.
     */
    public void removeSavedPin(long savedPinId) {
        getDeletePinSubject().onNext(getMarkerMap().get("2_" + savedPinId));
        getPinsOnMap().remove("2_" + savedPinId);
    }

    /**
     * Loads POIs (type 0), stages (type 1) and saved pins (type 2) of the map into the marker map
     * and marks each one as on the map. Bitmap pairs are built once per category id. Unlike
     * initializeParkingMap, an exception while reading the first cursor is not caught and fails
     * the Completable.
     */
    public Completable initializeMap(Context context, Database database, long mapId) {
        return Completable.fromCallable(() -> {

            // UNION removes only rows identical in all ten columns; the literal type column keeps
            // a POI and a stage with the same id apart.
            Cursor c = database.rawQuery("SELECT MapPinId, MapPinName, Lat, Long, " +
                    "MapPinCategories.IconUrl, MapPinCategories.CanGroup, MapPinCategories.CategoryColor, MapPinCategories.MapPinCategoryName, POI.MapPinCategoryId, 0 " +
                    "FROM POI INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = POI.MapPinCategoryId, " +
                    "json_each(MapIds) WHERE json_each.value = " + mapId + " UNION " +
                    "SELECT StageId, StageName, Latitude, Longitude, MapPinCategories.IconUrl, MapPinCategories.CanGroup, MapPinCategories.CategoryColor, MapPinCategories.MapPinCategoryName, Stages.MapPinCategoryId, 1 " +
                    "FROM Stages INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = Stages.MapPinCategoryId, " +
                    "json_each(MapIds) WHERE json_each.value = " + mapId + " " +
                    "UNION " +
                    "SELECT SavedPinId, Name, Latitude, Longitude, MapPinCategories.IconUrl, MapPinCategories.CanGroup, MapPinCategories.CategoryColor, MapPinCategories.MapPinCategoryName, SavedPin.MapPinCategoryId, 2 " +
                    "FROM SavedPin " +
                    "INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = SavedPin.MapPinCategoryId " +
                    "WHERE MapId = " + mapId);
            try {
                while (c.moveToNext()) {
                    long entityId = c.getLong(0);
                    String pinEntityName = c.getString(1);
                    double pinEntityLatitude = c.getDouble(2);
                    double pinEntityLongitude = c.getDouble(3);
                    String categoryIconUrl = c.getString(4);
                    // CanGroup is stored as an integer, and only 1 counts as true.
                    boolean categoryCanGroup = c.getInt(5) == 1;
                    String categoryColor = c.getString(6);
                    String categoryName = c.getString(7);
                    long categoryId = c.getLong(8);
                    int entityType = c.getInt(9);

                    Pin pin = new Pin();
                    pin.setEntityId(entityId);
                    pin.setName(pinEntityName);
                    pin.setLatitude(pinEntityLatitude);
                    pin.setLongitude(pinEntityLongitude);
                    pin.setIconUrl(categoryIconUrl);
                    pin.setCanGroup(categoryCanGroup);
                    pin.setColor(categoryColor);
                    pin.setMapPinCategoryName(categoryName);
                    pin.setMapPinCategoryId(categoryId);
                    pin.setType(entityType);

                    // Cached per category, so all pins in a category share one bitmap pair. For
                    // example, ten POIs in category 5 fetch and compose the icon only for the
                    // first.
                    if (!getPinIconMap().containsKey(categoryId)) {
                        Bitmap pinIcon = createPinIcon(context, categoryIconUrl);
                        Bitmap pinBitmap = composePinBitmap(context, pinIcon, categoryColor);
                        getPinIconMap().put(categoryId, pinBitmap);
                        Bitmap selectedPinBitmap = composeSelectedPinBitmap(context, pinIcon, categoryColor);
                        getSelectedPinIconMap().put(categoryId, selectedPinBitmap);
                    }

                    getMarkerMap().put(entityType + "_" + entityId, pin);
                    // Every loaded pin starts as shown, matching the filters that
                    // initializeMapPinCategories enables.
                    getPinsOnMap().add(entityType + "_" + entityId);
                }
            } finally {
                c.close();
            }

            // The same saved-pin category step as in initializeParkingMap; an empty result is
            // swallowed by the catch.
            c = database.rawQuery("SELECT MapPinCategories.MapPinCategoryId, MapPinCategories.IconUrl, MapPinCategories.CategoryColor FROM MapPinCategories INNER JOIN Maps ON MapPinCategories.MapPinCategoryId = Maps.SavedPinCategoryId WHERE MapId = " + mapId + " LIMIT 1");
            try {
                c.moveToFirst();
                long categoryId = c.getLong(0);
                String iconUrl = c.getString(1);
                String categoryColor = c.getString(2);

                if (!getPinIconMap().containsKey(categoryId)) {
                    Bitmap pinIcon = createPinIcon(context, iconUrl);
                    Bitmap pinBitmap = composePinBitmap(context, pinIcon, categoryColor);
                    getPinIconMap().put(categoryId, pinBitmap);
                    Bitmap selectedPinBitmap = composeSelectedPinBitmap(context, pinIcon, categoryColor);
                    getSelectedPinIconMap().put(categoryId, selectedPinBitmap);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }

            return Completable.complete();
        });
    }

    /**
     * Enables every category that has a POI or stage on the map, plus the map's saved-pin
     * category. For each one it also enables the pin types that have POIs on this map. UNION
     * collapses duplicate category ids, so each category is handled once.
     */
    public Completable initializeMapPinCategories(Database database, long mapId) {
        return Completable.fromCallable(() -> {
            //All queries
            Cursor c = database.rawQuery("SELECT DISTINCT MapPinCategories.MapPinCategoryId " +
                    "FROM POI INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = POI.MapPinCategoryId, " +
                    "json_each(MapIds) WHERE json_each.value = " + mapId + " UNION " +
                    "SELECT DISTINCT MapPinCategories.MapPinCategoryId " +
                    "FROM Stages INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = Stages.MapPinCategoryId, " +
                    "json_each(MapIds) WHERE json_each.value = " + mapId + " UNION " +
                    "SELECT DISTINCT MapPinCategories.MapPinCategoryId FROM Maps INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = Maps.SavedPinCategoryId WHERE MapId = " + mapId);


            try {

                while (c.moveToNext()) {
                    long categoryId = c.getLong(0);
                    initializeMapPinTypes(database, mapId, categoryId);
                    getCategoryFilterMap().put(categoryId, true);
                }
            } finally {
                c.close();

            }
            return Completable.complete();
        });
    }

    /**
     * Enables the POI types of one category that occur on the map. The inner join with POI leaves
     * out types that have no POI, and only the type id column is used.
     */
    private void initializeMapPinTypes(Database database, long mapId, long categoryId) {
        Cursor c = database.rawQuery("SELECT DISTINCT MapPinTypes.MapPinTypeId, MapPinTypes.MapPinTypeDisplayName, MapPinCategories.IconUrl, MapPinCategories.CategoryColor, MapPinTypes.SortOrder FROM MapPinTypes INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = MapPinTypes.MapPinCategoryId INNER JOIN POI ON MapPinTypes.MapPinTypeId = POI.MapPinTypeId, json_each(MapIds) WHERE json_each.value = " + mapId + " AND MapPinTypes.MapPinCategoryId = " + categoryId + " ORDER BY MapPinTypes.SortOrder ASC");

        try {

            while (c.moveToNext()) {
                long typeId = c.getLong(0);
                getTypesFilterMap().put(typeId, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
    }

    /**
     * Enables every saved pin of the map in the given category. A category id of 0 skips the query
     * and leaves the filters unchanged.
     */
    public Completable initializeSavedPins(Database database, long mapId, long categoryId) {
        return Completable.fromCallable(() -> {

            if (categoryId != 0) {
                Cursor c = database.rawQuery("SELECT SavedPin.SavedPinId FROM SavedPin WHERE MapId = " + mapId + " AND SavedPin.MapPinCategoryId = " + categoryId);
                try {

                    while (c.moveToNext()) {
                        long savedPinId = c.getLong(0);
                        getTypesFilterMap().put(savedPinId, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    c.close();
                }
            }
            return Completable.complete();
        });
    }

    /**
     * Builds one filter row per category on the map, ordered by SortOrder, with entity type 0, 1
     * or 2 depending on the branch it came from. UNION drops only identical rows, so a category
     * used by both POIs and stages gives two rows that differ in entity type.
     */
    public List<MapPinCategoryFilter> getMapPinCategories(Database database, long mapId) {
        List<MapPinCategoryFilter> mapPinCategories = new ArrayList<>();
        //All queries
        Cursor c = database.rawQuery("SELECT * FROM (" +
                "SELECT DISTINCT MapPinCategories.MapPinCategoryId, MapPinCategories.MapPinCategoryName, 0, MapPinCategories.IconUrl, MapPinCategories.CategoryColor, MapPinCategories.SortOrder " +
                "FROM POI INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = POI.MapPinCategoryId, " +
                "json_each(MapIds) WHERE json_each.value = " + mapId + " UNION " +
                "SELECT DISTINCT MapPinCategories.MapPinCategoryId, MapPinCategories.MapPinCategoryName, 1, MapPinCategories.IconUrl, MapPinCategories.CategoryColor, MapPinCategories.SortOrder " +
                "FROM Stages INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = Stages.MapPinCategoryId, " +
                "json_each(MapIds) WHERE json_each.value = " + mapId + " UNION " +
                "SELECT DISTINCT MapPinCategories.MapPinCategoryId, MapPinCategories.MapPinCategoryName, 2, MapPinCategories.IconUrl, MapPinCategories.CategoryColor, MapPinCategories.SortOrder FROM Maps " +
                "INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = Maps.SavedPinCategoryId WHERE MapId = " + mapId + ")" +
                " ORDER BY SortOrder ASC");

        try {
            while (c.moveToNext()) {
                long categoryId = c.getLong(0);
                String categoryName = c.getString(1);
                int entityType = c.getInt(2);
                String iconUrl = c.getString(3);
                String categoryColor = c.getString(4);
                MapPinCategoryFilter mapPinCategory = new MapPinCategoryFilter();
                mapPinCategory.setId(categoryId);
                mapPinCategory.setName(categoryName);
                mapPinCategory.setEntityType(entityType);
                mapPinCategory.setImageUrl(iconUrl);
                // Reads the flag set by initializeMapPinCategories or updateCategory; a category
                // never set reads as null.
                mapPinCategory.setEnabled(getCategoryFilterMap().get(categoryId));
                mapPinCategory.setColor(categoryColor);
                mapPinCategories.add(mapPinCategory);
            }

        } finally {
            c.close();

        }

        return mapPinCategories;
    }

    /**
     * Collects every POI, stage and saved pin in the category on the map, then emits them as one
     * add list or one delete list; the other subject gets an empty list. The category flag is
     * stored even when reading the cursor fails.
     */
    public void updateCategory(Database database, long categoryId, long mapId, boolean isChecked) {
        Cursor c = database.rawQuery("SELECT POI.MapPinId, 0 FROM POI, json_each(MapIds) WHERE json_each.value = " + mapId + " AND POI.MapPinCategoryId = " + categoryId +
                " UNION SELECT Stages.StageId, 1 FROM Stages, json_each(MapIds) WHERE json_each.value = " + mapId + " AND Stages.MapPinCategoryId = " + categoryId +
                " UNION SELECT SavedPin.SavedPinId, 2 FROM SavedPin WHERE MapId = " + mapId + " AND SavedPin.MapPinCategoryId = " + categoryId);
        try {
            List<Pin> addList = new ArrayList<>();
            List<Pin> deleteList = new ArrayList<>();

            // Keys are rebuilt from the literal type column, so they match the ones initializeMap
            // made, e.g. "1_42" for stage 42.
            while (c.moveToNext()) {
                long entityId = c.getLong(0);
                int entityType = c.getInt(1);
                if (isChecked) {
                    addList.add(getMarkerMap().get(entityType + "_" + entityId));
                    getPinsOnMap().add(entityType + "_" + entityId);
                } else {
                    deleteList.add(getMarkerMap().get(entityType + "_" + entityId));
                    getPinsOnMap().remove(entityType + "_" + entityId);
                }
            }
            getAddPinListSubject().onNext(addList);
            getDeletePinListSubject().onNext(deleteList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }

        getCategoryFilterMap().put(categoryId, isChecked);
    }

    /**
     * Counts the distinct pin types among the category's POIs on the map, so a type used by
     * several POIs counts once. COUNT always returns one row, so moveToFirst finds a row even when
     * no POI matches, and the result is then 0.
     */
    public int getMapPinTypeCount(Database database, long mapId, long categoryId) {
        Cursor c = database.rawQuery("SELECT COUNT(DISTINCT MapPinTypeId) FROM POI, json_each(MapIds) WHERE json_each.value = " + mapId + " AND MapPinCategoryId = " + categoryId);

        c.moveToFirst();

        int count = c.getInt(0);

        c.close();

        return count;
    }

    /**
     * Builds type filter rows in SortOrder for one category, using the same query as
     * initializeMapPinTypes. Icon and color come from the category, and the enabled flag from the
     * types filter map.
     */
    public List<MapPinCategoryFilter> getMapPinTypes(Database database, long mapId, long categoryId) {
        List<MapPinCategoryFilter> mapPinTypes = new ArrayList<>();
        Cursor c = database.rawQuery("SELECT DISTINCT MapPinTypes.MapPinTypeId, MapPinTypes.MapPinTypeDisplayName, MapPinCategories.IconUrl, MapPinCategories.CategoryColor, MapPinTypes.SortOrder FROM MapPinTypes INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = MapPinTypes.MapPinCategoryId INNER JOIN POI ON MapPinTypes.MapPinTypeId = POI.MapPinTypeId, json_each(MapIds) WHERE json_each.value = " + mapId + " AND MapPinTypes.MapPinCategoryId = " + categoryId + " ORDER BY MapPinTypes.SortOrder ASC");

        try {

            while (c.moveToNext()) {
                long typeId = c.getLong(0);
                String typeName = c.getString(1);
                String iconUrl = c.getString(2);
                String categoryColor = c.getString(3);
                MapPinCategoryFilter mapPinCategory = new MapPinCategoryFilter();
                mapPinCategory.setId(typeId);
                mapPinCategory.setName(typeName);
                mapPinCategory.setImageUrl(iconUrl);
                mapPinCategory.setEnabled(getTypesFilterMap().get(typeId));
                mapPinCategory.setColor(categoryColor);
                mapPinTypes.add(mapPinCategory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }

        return mapPinTypes;
    }

    /**
     * Works like updateCategory but for one POI type; the query returns only POIs, so every key
     * starts with "0_".
     */
    public void updateType(Database database, long typeId, long mapId, boolean isChecked) {
        Cursor c = database.rawQuery("SELECT POI.MapPinId, 0 FROM POI, json_each(MapIds) WHERE json_each.value = " + mapId + " AND POI.MapPinTypeId = " + typeId);
        try {
            List<Pin> addList = new ArrayList<>();
            List<Pin> deleteList = new ArrayList<>();

            while (c.moveToNext()) {
                long entityId = c.getLong(0);
                int entityType = c.getInt(1);
                if (isChecked) {
                    addList.add(getMarkerMap().get(entityType + "_" + entityId));
                    getPinsOnMap().add(entityType + "_" + entityId);
                } else {
                    deleteList.add(getMarkerMap().get(entityType + "_" + entityId));
                    getPinsOnMap().remove(entityType + "_" + entityId);
                }
            }
            getAddPinListSubject().onNext(addList);
            getDeletePinListSubject().onNext(deleteList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }

        getTypesFilterMap().put(typeId, isChecked);
    }

    /**
     * Toggles a friend's pin under key "3_" + id and updates the enabled flag on the friend's row.
     * The id has to be in mFriends, which getFacebookFriends fills.
     */
    public void updateFriendPin(long id, boolean isChecked){
        if (isChecked) {
            getAddPinSubject().onNext(getMarkerMap().get("3_" + id));
            getPinsOnMap().add("3_" + id);
        } else {
            getDeletePinSubject().onNext(getMarkerMap().get("3_" + id));
            getPinsOnMap().remove("3_" + id);
        }
        mFriends.get(id).setEnabled(isChecked);
    }

    /**
     * Returns friend filter rows. When online, it fetches friends and their shared locations,
     * empties the FacebookFriendLocation table and builds rows from the matches. When offline, it
     * builds rows from the table saved earlier. It returns an empty list when Facebook is off or
     * the user is not logged in.
     */
    public Single<List<MapPinCategoryFilter>> getFacebookFriends(Context context, boolean isFacebookEnabled, boolean isLogged) {
        return Single.fromCallable(() -> {
            // Cleared first, so no rows from an earlier call remain, even when this call returns
            // an empty list.
            mFriends.clear();
            List<MapPinCategoryFilter> facebookFriends = new ArrayList<>();
            if (isFacebookEnabled && isLogged) {
                Database database = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());
                if (Utils.hasNetwork(context)) {
                    List<FacebookFriend> friends = FacebookShareUtil.retrieveFacebookFriends();
                    // A null friend list leaves the saved table as it is and returns an empty
                    // list.
                    if (friends != null) {
                        List<LocationShare> usersHere = LocationShareManager.retrieveFriendsLocationsByFriends(friends);
                        // The table is emptied before inserting, so after this branch it holds
                        // only the current matches.
                        ModelQueries.dropFacebookFriendLocationTable(database);

                        for (LocationShare locationShare : usersHere) {
                            for (FacebookFriend facebookFriend : friends) {
                                // Pairs each shared location with the friend whose id matches,
                                // ignoring case. Every pairing is added, so a friend matched by
                                // two locations gives two rows with the same id, and the second
                                // replaces the first in mFriends.
                                if (locationShare.facebook_id.equalsIgnoreCase(facebookFriend.id)) {
                                    // The profile picture URL is the configured graph URL, then
                                    // the friend id, then a request for a 100 by 100 picture.
                                    String profileUrl = PreferencesFactory.getGlobalPreferences().getFacebookGraphUrl() + facebookFriend.id + "/picture?width=100&height=100";
                                    FacebookFriendLocation facebookLocation = new FacebookFriendLocation();
                                    // String.hashCode returns an int, which becomes the long id
                                    // used for filters, icons and marker keys.
                                    facebookLocation.setId(facebookFriend.id.hashCode());
                                    facebookLocation.setFacebookId(facebookFriend.id);
                                    facebookLocation.setName(facebookFriend.name);
                                    facebookLocation.setProfileUrl(profileUrl);
                                    facebookLocation.setLatitude(locationShare.latitude);
                                    facebookLocation.setLongitude(locationShare.longitude);
                                    facebookLocation.setUpdatedAt(locationShare.updatedAt);

                                    database.insertWithOnConflict("FacebookFriendLocation", facebookLocation.getContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
                                    MapPinCategoryFilter filter = createFriendFilter(context, facebookLocation);
                                    facebookFriends.add(filter);
                                    mFriends.put(facebookLocation.getId(), filter);
                                }
                            }
                        }
                    }
                } else {
                    // The offline path reuses the last saved locations; the pin description built
                    // from their timestamps shows when each was updated.
                    List<FacebookFriendLocation> friendLocations = ModelQueries.getFacebookFriendLocations(database);

                    for (FacebookFriendLocation friendLocation : friendLocations) {
                        MapPinCategoryFilter filter = createFriendFilter(context, friendLocation);
                        facebookFriends.add(filter);
                        mFriends.put(friendLocation.getId(), filter);
                    }
                }
                return facebookFriends;
            } else {
                return facebookFriends;
            }
        });
    }

    /**
     * Switches every friend off by emitting a delete for each; the rows stay in mFriends with
     * enabled false.
     */
    public void removeFriendsFromMap() {
        for (int i = 0; i < mFriends.size(); i++) {
            updateFriendPin(mFriends.valueAt(i).getId(), false);
        }
    }

    /**
     * Formats a millisecond timestamp as the updated string resource, a space, then hour and
     * minute with a lower-cased AM/PM marker, followed by month and day; e.g. 9:30PM becomes
     * 9:30pm. The replace acts only on markers spelled AM or PM, so locales with other markers
     * keep their own form.
     */
    private String getLastUpdatedTime(Context context, long lastUpdatedTime) {
        Date date = new Date(lastUpdatedTime);
        SimpleDateFormat sdf = new SimpleDateFormat("h:mma, MMM d", Locale.getDefault());
        return context.getString(R.string.updated) + " " + sdf.format(date).replace("AM", "am").replace("PM", "pm");
    }

    /**
     * Builds the friend's pin and its bitmap pair keyed by friend id, enables the friend in the
     * types filter map, and stores the pin under "3_" + id. It returns the filter row; the pin
     * itself is shown later through showFriendPins or updateFriendPin.
     */
    private MapPinCategoryFilter createFriendFilter(Context context, FacebookFriendLocation friend) {
        Pin pin = new Pin();
        pin.setName(friend.getName());
        pin.setLatitude(friend.getLatitude());
        pin.setLongitude(friend.getLongitude());
        pin.setIconUrl(friend.getProfileUrl());
        // Friend pins use a fixed dark grey, the same value composeFriendPinBitmap tints the base
        // with.
        pin.setColor("333333");
        pin.setType(Pin.FRIEND);
        pin.setCanGroup(false);
        pin.setEntityId(friend.getId());
        pin.setMapPinCategoryId(friend.getId());
        pin.setDescription(getLastUpdatedTime(context, friend.getUpdatedAt()));

        // When the friend id is already cached, the existing bitmap pair is reused and no picture
        // is fetched.
        if (!getPinIconMap().containsKey(friend.getId())) {
            Bitmap friendIcon = createFriendPinIcon(context, pin.getIconUrl());
            Bitmap pinBitmap = composeFriendPinBitmap(context, friendIcon);
            getPinIconMap().put(friend.getId(), pinBitmap);
            Bitmap selectedPinBitmap = composeSelectedFriendPinBitmap(context, friendIcon);
            getSelectedPinIconMap().put(friend.getId(), selectedPinBitmap);
        }

        //Set the friend pins enabled
        getTypesFilterMap().put(friend.getId(), true);

        MapPinCategoryFilter mapPinCategory = new MapPinCategoryFilter();
        mapPinCategory.setId(friend.getId());
        mapPinCategory.setName(friend.getName());
        mapPinCategory.setImageUrl(friend.getProfileUrl());
        mapPinCategory.setColor("333333");
        mapPinCategory.setEnabled(getTypesFilterMap().get(friend.getId()));
        mapPinCategory.setEntityType(MapPinCategoryFilter.FRIEND);

        getMarkerMap().put("3_" + friend.getId(), pin);

        return mapPinCategory;
    }

    /**
     * Shows every given friend by emitting a single-pin add per row and recording its key in
     * mPinsOnMap. Each key is built from the row's entity type and id.
     */
    public void showFriendPins(List<MapPinCategoryFilter> filters) {
        for (MapPinCategoryFilter mapPinCategoryFilter : filters) {
            String pinKey = mapPinCategoryFilter.getEntityType() + "_" + mapPinCategoryFilter.getId();
            getAddPinSubject().onNext(getMarkerMap().get(pinKey));
            getPinsOnMap().add(pinKey);
        }
    }

    /**
     * Loads an image by URL through a disk cache. The file name is the decimal hashCode of the
     * path in the app cache directory, e.g. a path whose hashCode is -123 uses file "-123". A hit
     * is decoded from disk; a miss is downloaded, decoded and written back as PNG. Returns null
     * for a null or empty path, or when the download or decode fails.
     */
    private Bitmap baseCreatePinIcon(Context context, String path) {
        Bitmap bitmap = null;
        if (path != null && !path.isEmpty()) {
            String fileName = String.valueOf(path.hashCode());
            File image = new File(context.getCacheDir(), fileName);
            if (image.exists()) {
                bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
            } else {
                try {
                    java.net.URL url = new java.net.URL(path);
                    try (InputStream inputStream = url.openStream()) {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    }
                    //save file to cache
                    try (FileOutputStream outputStream = new FileOutputStream(image)) {
                        // PNG is lossless, so the quality argument 100 has no effect. A failure
                        // while writing is caught, and the bitmap already decoded is still
                        // returned.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Composes a round avatar pin in this order: a grey-tinted base, the white center, the
     * outline, then the profile picture cut to an oval by a rounded-rect mask. The result is
     * scaled by 1.5.
     */
    private Bitmap composeFriendPinBitmap(Context context, Bitmap pinIcon) {
        Bitmap pinBase = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_base);
        Bitmap pinCenterWhite = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_center);
        Bitmap pinOutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_outline);
        // The avatar is scaled to 5 pixels less than the center drawable in each direction,
        // leaving a thin white ring; e.g. a 40 by 40 center gives a 35 by 35 avatar.
        Bitmap scaledIcon = Bitmap.createScaledBitmap(pinIcon, pinCenterWhite.getWidth() - 5, pinCenterWhite.getHeight() - 5, false);

        Bitmap pinIconBitmap = Bitmap.createBitmap(pinBase.getWidth(), pinBase.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pinIconBitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // SRC_ATOP keeps the base's alpha and replaces its colors with the tint, so only the
        // opaque pin shape turns grey.
        paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(pinBase, 0, 0, paint);

        // Both vertical offsets use the base width rather than its height, which puts the center
        // as far from the top as from the sides. For example, a 40-wide base and a 30-wide center
        // give a left and top of 5.
        int left = (canvas.getWidth() - pinCenterWhite.getWidth()) / 2;
        int top = (pinBase.getWidth() - pinCenterWhite.getWidth()) / 2;

        int leftImage = (canvas.getWidth() - scaledIcon.getWidth()) / 2;
        int topImage = (pinBase.getWidth() - scaledIcon.getWidth()) / 2;

        Paint bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bitmapPaint.setAntiAlias(true);
        // The shader paints with the scaled avatar, so shapes drawn with bitmapPaint are filled
        // with the picture; CLAMP repeats its edge pixels beyond its bounds.
        BitmapShader shader = new BitmapShader(scaledIcon, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setShader(shader);
        canvas.drawBitmap(pinCenterWhite, left, top, bitmapPaint);

        //Mask it
        Bitmap output = Bitmap.createBitmap(scaledIcon.getWidth(),
                scaledIcon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasMask = new Canvas(output);

        RectF rect = new RectF(0, 0, scaledIcon.getWidth(), scaledIcon.getHeight());

        // Radii of half the width and half the height turn the rounded rectangle into an ellipse,
        // so output holds the avatar cut to an oval, or a circle when the avatar is square.
        canvasMask.drawRoundRect(rect, scaledIcon.getWidth() / 2, scaledIcon.getHeight() / 2, bitmapPaint);

        // The outline is drawn before the avatar, so the picture sits on top of the outline.
        canvas.drawBitmap(pinOutline, 0, 0, null);
        canvas.drawBitmap(output, leftImage, topImage, bitmapPaint);
        // Scales by 1.5 and truncates to int; e.g. 40 by 60 becomes 60 by 90.
        return Bitmap.createScaledBitmap(pinIconBitmap,
                (int) (pinIconBitmap.getWidth() * 1.5),
                (int) (pinIconBitmap.getHeight() * 1.5), false);
    }

    /**
     * Selected variant: it uses the selected base and oval, insets the avatar by 20 pixels instead
     * of 5, and draws no outline.
     */
    private Bitmap composeSelectedFriendPinBitmap(Context context, Bitmap pinIcon) {
        Bitmap pinBase = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_pin_base);
        Bitmap pinCenterWhite = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_pin_oval);
        Bitmap scaledIcon = Bitmap.createScaledBitmap(pinIcon, pinCenterWhite.getWidth() - 20, pinCenterWhite.getHeight() - 20, false);

        Bitmap pinIconBitmap = Bitmap.createBitmap(pinBase.getWidth(), pinBase.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pinIconBitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(pinBase, 0, 0, paint);

        int left = (canvas.getWidth() - pinCenterWhite.getWidth()) / 2;
        int top = (pinBase.getWidth() - pinCenterWhite.getWidth()) / 2;

        int leftImage = (canvas.getWidth() - scaledIcon.getWidth()) / 2;
        int topImage = (pinBase.getWidth() - scaledIcon.getWidth()) / 2;

        Paint bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bitmapPaint.setAntiAlias(true);
        BitmapShader shader = new BitmapShader(scaledIcon, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setShader(shader);
        canvas.drawBitmap(pinCenterWhite, left, top, bitmapPaint);

        //Mask it
        Bitmap output = Bitmap.createBitmap(scaledIcon.getWidth(),
                scaledIcon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasMask = new Canvas(output);

        RectF rect = new RectF(0, 0, scaledIcon.getWidth(), scaledIcon.getHeight());

        canvasMask.drawRoundRect(rect, scaledIcon.getWidth() / 2, scaledIcon.getHeight() / 2, bitmapPaint);

        canvas.drawBitmap(output, leftImage, topImage, bitmapPaint);
        return Bitmap.createScaledBitmap(pinIconBitmap,
                (int) (pinIconBitmap.getWidth() * 1.5),
                (int) (pinIconBitmap.getHeight() * 1.5), false);
    }

    /**
     * Loads only the map's saved pins into the marker map and icon caches, enabling each one in
     * the types filter map. Unlike initializeMap, it does not add them to mPinsOnMap.
     */
    public Completable initializeSavedPins(Context context, Database database, long mapId) {
        return Completable.fromCallable(() -> {
            Cursor c = database.rawQuery("SELECT SavedPinId, Name, Latitude, Longitude, " +
                    "MapPinCategories.IconUrl, MapPinCategories.CanGroup, MapPinCategories.CategoryColor, MapPinCategories.MapPinCategoryName, SavedPin.MapPinCategoryId, 2 " +
                    "FROM SavedPin " +
                    "INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = SavedPin.MapPinCategoryId " +
                    "WHERE MapId = " + mapId);
            try {
                while (c.moveToNext()) {
                    long entityId = c.getLong(0);
                    String pinEntityName = c.getString(1);
                    double pinEntityLatitude = c.getDouble(2);
                    double pinEntityLongitude = c.getDouble(3);
                    String categoryIconUrl = c.getString(4);
                    boolean categoryCanGroup = c.getInt(5) == 1;
                    String categoryColor = c.getString(6);
                    String categoryName = c.getString(7);
                    long categoryId = c.getLong(8);
                    int entityType = c.getInt(9);

                    Pin pin = new Pin();
                    pin.setEntityId(entityId);
                    pin.setName(pinEntityName);
                    pin.setLatitude(pinEntityLatitude);
                    pin.setLongitude(pinEntityLongitude);
                    pin.setIconUrl(categoryIconUrl);
                    pin.setCanGroup(categoryCanGroup);
                    pin.setColor(categoryColor);
                    pin.setMapPinCategoryName(categoryName);
                    pin.setMapPinCategoryId(categoryId);
                    pin.setType(entityType);

                    if (!mPinIconMap.containsKey(categoryId)) {
                        Bitmap pinIcon = createPinIcon(context, categoryIconUrl);
                        Bitmap pinBitmap = composePinBitmap(context, pinIcon, categoryColor);
                        mPinIconMap.put(categoryId, pinBitmap);
                        Bitmap selectedPinBitmap = composeSelectedPinBitmap(context, pinIcon, categoryColor);
                        mSelectedPinIconMap.put(categoryId, selectedPinBitmap);
                    }

                    //Set saved pins enabled on the map, default behavior
                    getTypesFilterMap().put(entityId, true);
                    // Key "2_" + id, the same key that updateSavedPins and removeSavedPin build.
                    mMarkerMap.put(entityType + "_" + entityId, pin);
                }
            } finally {
                c.close();
            }
            return Completable.complete();
        });
    }

    /**
     * Saves a new pin with the current time in milliseconds as its id, then builds its map Pin
     * from the map's saved-pin category. The pin goes into the marker map, the filters and
     * mPinsOnMap, but no add event is emitted; the caller gets the pin back to place it.
     */
    public Pin createSavedPin(Database mDatabase, com.bridania.master.model.Map activeMap, String name, double latitude, double longitude) {
        SavedPin newPin = new SavedPin();
        newPin.setId(System.currentTimeMillis());
        newPin.setName(name);
        newPin.setMapId(activeMap.getId());
        newPin.setMapPinCategoryId(activeMap.getSavedPinCategoryId());
        newPin.setLatitude(latitude);
        newPin.setLongitude(longitude);
        newPin.save(mDatabase);

        // Reads the icon, color, grouping flag and name of the map's saved-pin category from the
        // first row.
        Cursor c = mDatabase.rawQuery("SELECT IconUrl, CategoryColor, CanGroup, MapPinCategoryId, MapPinCategoryName FROM MapPinCategories WHERE MapPinCategories.MapPinCategoryId = " + activeMap.getSavedPinCategoryId());
        c.moveToFirst();
        String iconUrl = c.getString(0);
        String categoryColor = c.getString(1);
        boolean canGroup = c.getInt(2) == 1;
        long categoryId = c.getLong(3);
        String categoryName = c.getString(4);
        c.close();

        Pin pin = new Pin();
        pin.setType(Pin.SAVED_PIN);
        pin.setName(name);
        pin.setIconUrl(iconUrl);
        pin.setColor(categoryColor);
        pin.setCanGroup(canGroup);
        pin.setLatitude(latitude);
        pin.setLongitude(longitude);
        pin.setEntityId(newPin.getId());
        pin.setMapPinCategoryId(categoryId);
        pin.setMapPinCategoryName(categoryName);

        //Add pin to markerMap and set filter
        getMarkerMap().put("2_" + newPin.getId(), pin);
        getTypesFilterMap().put(newPin.getId(), true);
        getPinsOnMap().add("2_" + newPin.getId());

        return pin;
    }

    /**
     * Returns the map's style JSON, read from a file cache when present and otherwise downloaded
     * and saved there. The file name is the map id, an underscore and the last URL segment; e.g.
     * map 7 with a URL ending in dark.json uses map_styles/<appId>/7_dark.json.
     */
    public Single<String> fetchMapStyleJson(Context context, com.bridania.master.model.Map activeMap, int appId) {
        return Single.fromCallable(() -> {
            String[] styleUrlSplit = activeMap.getStyleUrl().split("/");
            String fileName = activeMap.getId() + "_" + styleUrlSplit[styleUrlSplit.length - 1];
            File savedMapStyle = new File(context.getFilesDir() + File.separator + "map_styles" + File.separator + appId + File.separator + fileName);
            if (savedMapStyle.exists()) {
                FileInputStream fileInputStream = new FileInputStream(savedMapStyle);

                BufferedReader in = new BufferedReader(new InputStreamReader(fileInputStream));

                StringBuilder response = new StringBuilder();
                String inputLine;

                // readLine strips line endings and each line gets "\n" back, so the returned text
                // ends with a newline even when the file does not.
                while ((inputLine = in.readLine()) != null) {

                    response.append(inputLine);
                    response.append("\n");

                }
                in.close();
                return response.toString();
            } else {
                // Creates the map_styles and app id folders if they are absent, before the file is
                // written.
                savedMapStyle.getParentFile().mkdirs();
                InputStream inputStream = Utils.download(activeMap.getStyleUrl());
                // When the download yields no stream, the callable returns null, which RxJava 2's
                // fromCallable reports as an error rather than a value.
                if (inputStream != null) {
                    String styleJson = Utils.streamToString(inputStream);
                    BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(savedMapStyle));
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    outputStream.write(styleJson.getBytes());
                    outputStream.flush();
                    outputStream.close();
                    return styleJson;
                }
            }
            return null;
        });
    }

    /**
     * Uses the same file cache scheme as fetchMapStyleJson, but under map_kmls, and returns a
     * stream over the cached file; the subscriber owns that stream and closes it.
     */
    public Single<InputStream> fetchKml(Context context, com.bridania.master.model.Map activeMap, int appId) {
        return Single.fromCallable(() -> {
            String[] kmlUrlSplit = activeMap.getKmlUrl().split("/");
            String fileName = activeMap.getId() + "_" + kmlUrlSplit[kmlUrlSplit.length - 1];
            File savedMapKml = new File(context.getFilesDir() + File.separator + "map_kmls" + File.separator + appId + File.separator + fileName);
            if (savedMapKml.exists()) {
                return new FileInputStream(savedMapKml);
            } else {
                savedMapKml.getParentFile().mkdirs();
                String url = activeMap.getKmlUrl();
                InputStream is = new java.net.URL(url).openStream();
                if (is != null) {
                    // Buffers the whole download in memory before writing it. Lines are rejoined
                    // with '\n', so the cached copy has Unix line endings whatever the source
                    // used.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder out = new StringBuilder();
                    String line;
                    try {
                        while ((line = reader.readLine()) != null) {
                            out.append(line);
                            out.append('\n');
                        }
                        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(savedMapKml));
                        outputStream.write(out.toString().getBytes());
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        reader.close();
                    }
                    // The returned stream reads the saved file, not the network stream, which the
                    // finally block has already closed.
                    return new FileInputStream(savedMapKml);
                }
            }
            return null;
        });
    }

    /**
     * Used for the POI, stage, saved-pin and parking categories; falls back to the parking_full
     * drawable when baseCreatePinIcon returns null.
     */
    public Bitmap createPinIcon(Context context, String path) {
        Bitmap pinIcon = baseCreatePinIcon(context, path);
        if (pinIcon == null) {
            pinIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.parking_full);
        }
        return pinIcon;
    }

    /**
     * Uses the same fallback scheme with the friends placeholder drawable, for profile pictures
     * that cannot be loaded.
     */
    private Bitmap createFriendPinIcon(Context context, String path) {
        Bitmap pinIcon = baseCreatePinIcon(context, path);
        if (pinIcon == null) {
            pinIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.maps_friends_placeholder);
        }
        return pinIcon;
    }

    /**
     * Stacks shadow, tinted base, white center, outline and icon on a canvas 6 pixels taller than
     * the base, then scales the whole image by 1.5. For example, a 40 by 60 base gives a 40 by 66
     * canvas and a 60 by 99 result.
     */
    private Bitmap composePinBitmap(Context context, Bitmap pinIcon, String color) {
        Bitmap pinBase = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_base);
        Bitmap pinCenterWhite = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_center);
        Bitmap pinOutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_outline);
        Bitmap pinShadow = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_shadow);
        // The icon is 15 pixels smaller than the white center in each direction; e.g. a 30 by 30
        // center gives a 15 by 15 icon.
        Bitmap scaledIcon = Bitmap.createScaledBitmap(pinIcon, pinCenterWhite.getWidth() - 15, pinCenterWhite.getHeight() - 15, false);
        // Colors from the database may lack the hash, so "FF8800" becomes "#FF8800", and null or
        // empty falls back to white. Color.parseColor throws IllegalArgumentException for any
        // other text it cannot parse.
        if (color == null || color.isEmpty()) {
            color = "#FFFFFF";
        } else {
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
        }

        Bitmap pinIconBitmap = Bitmap.createBitmap(pinBase.getWidth(), pinBase.getHeight() + 6, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pinIconBitmap);
        // The shadow is centered horizontally and aligned to the canvas bottom, in the room the
        // extra 6 pixels leave below the base.
        canvas.drawBitmap(pinShadow, (canvas.getWidth() - pinShadow.getWidth()) / 2, canvas.getHeight() - pinShadow.getHeight(), null);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        paint.setAntiAlias(true);
        paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(pinBase, 0, 0, paint);

        // All four offsets use widths, which centers the white center and the icon horizontally
        // and puts them as far from the top as from the sides; e.g. a base of 40 and a center of
        // 30 give 5 and 5.
        int left = (pinBase.getWidth() - pinCenterWhite.getWidth()) / 2;
        int top = (pinBase.getWidth() - pinCenterWhite.getWidth()) / 2;

        int leftImage = (pinBase.getWidth() - scaledIcon.getWidth()) / 2;
        int topImage = (pinBase.getWidth() - scaledIcon.getWidth()) / 2;

        Paint bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        canvas.drawBitmap(pinCenterWhite, left, top, bitmapPaint);
        canvas.drawBitmap(pinOutline, 0, 0, null);
        // The icon is drawn with the tinted paint, so SRC_ATOP recolors its opaque pixels with the
        // category color as well.
        canvas.drawBitmap(scaledIcon, leftImage, topImage, paint);
        return Bitmap.createScaledBitmap(pinIconBitmap, (int) (pinIconBitmap.getWidth() * 1.5), (int) (pinIconBitmap.getHeight() * 1.5), false);
    }

    /**
     * Selected counterpart: it uses the selected drawables, a 45-pixel icon inset and 12 extra
     * pixels of canvas height for the shadow, with the same drawing order and 1.5 scale.
     */
    public Bitmap composeSelectedPinBitmap(Context context, Bitmap pinIcon, String color) {
        Bitmap pinBase = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_pin_base);
        Bitmap pinCenterWhite = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_pin_oval);
        Bitmap pinOutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_pin_outline);
        Bitmap pinShadow = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_pin_shadow);
        Bitmap scaledIcon = Bitmap.createScaledBitmap(pinIcon, pinCenterWhite.getWidth() - 45, pinCenterWhite.getHeight() - 45, false);
        if (color == null || color.isEmpty()) {
            color = "#FFFFFF";
        } else {
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
        }
        Bitmap pinIconBitmap = Bitmap.createBitmap(pinBase.getWidth(), pinBase.getHeight() + 12, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pinIconBitmap);
        canvas.drawBitmap(pinShadow, (canvas.getWidth() - pinShadow.getWidth()) / 2, canvas.getHeight() - pinShadow.getHeight(), null);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        paint.setAntiAlias(true);
        paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(pinBase, 0, 0, paint);

        // The canvas width equals the base width, so these horizontal offsets come out the same as
        // if the base width were used.
        int left = (canvas.getWidth() - pinCenterWhite.getWidth()) / 2;
        int top = (pinBase.getWidth() - pinCenterWhite.getWidth()) / 2;

        int leftImage = (canvas.getWidth() - scaledIcon.getWidth()) / 2;
        int topImage = (pinBase.getWidth() - scaledIcon.getWidth()) / 2;

        Paint bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        canvas.drawBitmap(pinCenterWhite, left, top, bitmapPaint);
        canvas.drawBitmap(pinOutline, 0, 0, null);
        canvas.drawBitmap(scaledIcon, leftImage, topImage, paint);
        return Bitmap.createScaledBitmap(pinIconBitmap, (int) (pinIconBitmap.getWidth() * 1.5), (int) (pinIconBitmap.getHeight() * 1.5), false);
    }
}
