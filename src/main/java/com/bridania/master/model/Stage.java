/*
 * Models one festival stage and its round trip between a JSON object, the "Stages" table and
 * in-memory Stage objects. The JSON constructor fills the fields, getContentValues writes them as
 * table columns, and the nested StageLoader rebuilds a Stage from a Cursor row using the same
 * column names. The static helpers get stage ids from ModelQueries, resolve each one through
 * ModelCore.requestModel, and sort the results by order or by name. Two raw SQL queries at the end
 * expand the JSON text in MapIds with json_each to find the stages and pin categories that belong
 * to one map.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.profile.ProfileModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Besides the table mapping, this serves as a searchable map pin and a profile page; most profile
 * getters below return null because a stage carries none of that data.
 */
public class Stage extends Model implements FestModel, Searchable, ProfileModel {
    private static final String TAG = "Stage";

    //Keys
    public static final String KEY_BIG_IMAGE_URL = "BigImageUrl";
    /**
     * The public keys are both JSON keys and column names, so renaming one changes the parser, the
     * columns and the queries that use it.
     */
    public static final String KEY_LIST_IMAGE_URL = "ListViewImageUrl";
    public static final String KEY_PREFERRED_MAP_ID = "PreferredMapId";
    public static final String KEY_MAP_PIN_CATEGORY_ID = "MapPinCategoryId";
    public static final String KEY_MAP_IDS = "MapIds";
    public static final String KEY_DESCRIPTION = "StageDescription";

    /**
     * The JSON keys "Lat" and "Long" differ from the columns "Latitude" and "Longitude", which
     * getContentValues and loadModel use by literal name.
     */
    private static final String STAGE_ID = "StageId";
    private static final String STAGE_NAME = "StageName";
    private static final String STAGE_ORDER = "StageOrder";
    private static final String LAT = "Lat";
    private static final String LONG = "Long";
    private static final String BIG_IMAGE_URL = "BigImageUrl";
    private static final String LISTVIEW_IMAGE_URL = "ListViewImageUrl";
    private static final String STAGE_DESCRIPTION = "StageDescription";
    private static final String ADDRESS = "Address";

    /**
     * One shared loader; getTableName on any Stage delegates to it, so the table name is defined
     * in one place.
     */
    public static final ModelLoader LOADER = new StageLoader();

    private long mId;
    private String mName;
    private String mDescription;
    /**
     * Sort key for the order-based lists; it is 0 when the JSON value is null.
     */
    private long mOrder;
    /**
     * A value of 0 acts as "unknown" in getLatLng and getCoordinates, not as a real position.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * Set only by the JSON constructor; neither getContentValues nor loadModel handles it, so
     * Stages read back from the table have it null.
     */
    private StageAddress mStageAddress;
    private String mBigImageUrl;
    private String mListImageUrl;
    private long mMapPinCategoryId;
    private long mPreferredMapId;
    /**
     * Holds the JSON text of an id array such as "[3,7]", which the json_each queries expand into
     * rows.
     */
    private String mMapIds;

    public Stage(){
    }

    public Stage(long id){
        mId = id;
    }

    /**
     * Any parse failure is printed and swallowed, so the object keeps whatever fields were set
     * before the failure and defaults for the rest; getString and getLong throw when a required
     * key like StageId or StageName is missing.
     */
    public Stage(String jsonString) {
        try {
            JSONObject jStage = new JSONObject(jsonString);
            mId = jStage.getLong(STAGE_ID);
            mName = jStage.getString(STAGE_NAME);
            mDescription = jStage.getString(STAGE_DESCRIPTION);
            // isNull is true both for an absent key and for an explicit JSON null, so order and
            // coordinates default to 0 in either case.
            if (jStage.isNull(STAGE_ORDER)) {
                mOrder = 0;
            } else {
                mOrder = jStage.getLong(STAGE_ORDER);
            }
            if (jStage.isNull(LAT)) {
                mLatitude = 0d;
            } else {
                mLatitude = jStage.getDouble(LAT);
            }

            if (jStage.isNull(LONG)) {
                mLongitude = 0d;
            } else {
                mLongitude = jStage.getDouble(LONG);
            }

            mBigImageUrl = jStage.getString(BIG_IMAGE_URL);
            mListImageUrl = jStage.getString(LISTVIEW_IMAGE_URL);

            // The stage id is copied into the address so the address row can be linked back to
            // this stage.
            if(!jStage.isNull(ADDRESS)) {
                JSONObject stageAddressJson = jStage.getJSONObject(ADDRESS);
                mStageAddress = new StageAddress(stageAddressJson);
                mStageAddress.setStageId(mId);
            }

            // Missing map fields keep their defaults: 0 for the ids and null for MapIds.
            if (!jStage.isNull(KEY_MAP_PIN_CATEGORY_ID)) {
                mMapPinCategoryId = jStage.getLong(KEY_MAP_PIN_CATEGORY_ID);
            }

            if (!jStage.isNull(KEY_PREFERRED_MAP_ID)) {
                mPreferredMapId = jStage.getLong(KEY_PREFERRED_MAP_ID);
            }

            if (!jStage.isNull(KEY_MAP_IDS)) {
                // The array is kept as text instead of being parsed, which matches the MapIds TEXT
                // column.
                mMapIds = jStage.getJSONArray(KEY_MAP_IDS).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTableName() {
        return LOADER.getTableName();
    }

    /**
     * Fills the caller's ContentValues and returns that same object; the keys must match the
     * columns in getSqlCreateString, and the address is not written.
     */
    @Override
    public ContentValues getContentValues(ContentValues values) {
        values.put(STAGE_ID, mId);
        values.put(STAGE_NAME, mName);
        values.put(STAGE_ORDER, mOrder);
        values.put("Latitude", mLatitude);
        values.put("Longitude", mLongitude);
        values.put("StageDescription", mDescription);
        values.put("BigImageUrl", mBigImageUrl);
        values.put("ListViewImageUrl", mListImageUrl);
        values.put("MapPinCategoryId", mMapPinCategoryId);
        values.put("PreferredMapId", mPreferredMapId);
        values.put("MapIds", mMapIds);
        return values;
    }

    /**
     * Maps each JSON key to a parser helper that names the target column, so rows can also be
     * built straight from JSON; LAT and LONG are stored under "Latitude" and "Longitude". Its
     * private constructor limits it to the LOADER instance.
     */
    public static class StageLoader extends ModelLoader {
        private StageLoader() {
            putParserHelper(STAGE_ID, new JsonLongParser(STAGE_ID));
            putParserHelper(STAGE_NAME, new JsonStringParser(STAGE_NAME));
            putParserHelper(STAGE_ORDER, new JsonLongParser(STAGE_ORDER));
            putParserHelper(LAT, new JsonDoubleParser("Latitude"));
            putParserHelper(LONG, new JsonDoubleParser("Longitude"));
            putParserHelper(STAGE_DESCRIPTION, new JsonStringParser(STAGE_DESCRIPTION));
            putParserHelper(BIG_IMAGE_URL, new JsonStringParser(BIG_IMAGE_URL));
            putParserHelper(LISTVIEW_IMAGE_URL, new JsonStringParser(LISTVIEW_IMAGE_URL));
            putParserHelper(KEY_MAP_PIN_CATEGORY_ID, new JsonLongParser(KEY_MAP_PIN_CATEGORY_ID));
            putParserHelper(KEY_PREFERRED_MAP_ID, new JsonLongParser(KEY_PREFERRED_MAP_ID));
            // MapIds is an array of longs in JSON, unlike every other field here, so it has its
            // own parser.
            putParserHelper(KEY_MAP_IDS, new JsonLongArrayParser(KEY_MAP_IDS));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.STAGE;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(new String[]{"Stages"});
        }

        @Override
        public String getTableName() {
            return "Stages";
        }

        @Override
        public String getIdColumnName() {
            return "StageId";
        }

        @Override
        public String getSqlCreateString() {
            // StageId is the primary key, so a second row with the same id conflicts; MapIds is
            // plain TEXT holding the JSON array.
            return "CREATE TABLE IF NOT EXISTS Stages(StageId INTEGER PRIMARY KEY,StageName TEXT,StageOrder INTEGER,Latitude REAL,Longitude REAL,StageDescription TEXT,BigImageUrl TEXT,ListViewImageUrl TEXT,MapPinCategoryId INTEGER,PreferredMapId INTEGER,MapIds TEXT)";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap(){
            return null;
        }

        /**
         * Reads columns by name, so their order in the table does not matter. A failure while
         * reading the description or image columns only leaves those fields null, and loading
         * carries on with the map fields.
         */
        @Override
        public Model loadModel(Cursor c) {
            Stage model = new Stage();
            model.mId = readLong(c, "StageId");
            model.mName = readString(c, "StageName");
            model.mOrder = readLong(c, "StageOrder");
            model.mLatitude = readDouble(c, "Latitude");
            model.mLongitude = readDouble(c, "Longitude");
            try {
                model.mDescription = readString(c, "StageDescription");
                model.mListImageUrl = readString(c, "ListViewImageUrl");
                model.mBigImageUrl = readString(c, "BigImageUrl");
            } catch (Exception e) {
                e.printStackTrace();
            }
            model.mMapPinCategoryId = readLong(c, "MapPinCategoryId");
            model.mPreferredMapId = readLong(c, "PreferredMapId");
            model.mMapIds = readString(c, "MapIds");

            return model;
        }
    };

    public void setId(long Id) {
        mId = Id;
    }
    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.STAGE;
    }

    public void setName(String Name) {
        mName = Name;
    }
    @Override
    public String getName() {
        return mName;
    }

    public void setDescription(String Description) {
        mDescription = Description;
    }
    @Override
    public String getDescription() {
        return mDescription;
    }

    public long getOrder() {
        return mOrder;
    }
    public double getLongitude() { return mLongitude; }
    public double getLatitude() { return mLatitude; }
    /**
     * Starts with the stage's own position and runs a database lookup for its address on every
     * call. The address is used only when both stage values are exactly 0: stage (0,0) with
     * address (51.5,-0.1) gives the address, but stage (51.4,0) stays (51.4,0).
     */
    public LatLng getLatLng() {
        LatLng stagePos = new LatLng(getLatitude(), getLongitude());

        StageAddress stageAddress = ModelQueries.getStageAddressFromStageId(DatabaseFactory.getAppDatabase(), getId());
        if (stageAddress != null) {
            if (getLatitude() == 0 && getLongitude() == 0) {
                stagePos = new LatLng(stageAddress.getLat(), stageAddress.getLong());
            }
        }

        return stagePos;
    }

    /**
     * Mutable lat/lon pair; areValid needs both values nonzero, so any point on the equator or the
     * prime meridian counts as invalid.
     */
    public static class Coordinates {
        public double lat, lon;

        public Coordinates(double latitude, double longitude) {
            lat = latitude;
            lon = longitude;
        }

        public boolean areValid() {
            return 0 != lat && 0 != lon;
        }
    }

    //We prefer the address lat/lon coords. If they aren't provided
    //use the stage ones.
    public Coordinates getCoordinates(StageAddress stageAddress) {
        // Preference runs opposite to getLatLng: the address first, then the stage, each needing
        // both values nonzero. The stage values replace the pair only when valid, so with address
        // (0,5) and stage (52.1,0) the result stays (0,5). With no address and an invalid stage,
        // it is (0,0).
        Coordinates coordinates = new Coordinates(0,0);
        if (null != stageAddress) {
            coordinates.lat = stageAddress.getLat();
            coordinates.lon = stageAddress.getLong();
            if (coordinates.areValid()) {
                return coordinates;
            }
        }

        if (0 != getLatitude() && 0 != getLongitude()) {
            coordinates.lat = getLatitude();
            coordinates.lon = getLongitude();
        }
        return coordinates;
    }

    public String getBigImageUrl() {
        return mBigImageUrl;
    }

    public String getListImageUrl() {
        return mListImageUrl;
    }

    /**
     * These profile fields have no source in the stage data, so they return null. Text about the
     * stage comes from getDescription or getBio, which return the same field.
     */
    @Override
    public String getVideo() {
        return null;
    }

    @Override
    public String getTwitter() {
        return null;
    }

    @Override
    public String getFacebook() {
        return null;
    }

    @Override
    public String getInstagram() {
        return null;
    }

    @Override
    public String getSpotify() {
        return null;
    }

    @Override
    public String getSoundcloud() {
        return null;
    }

    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public String getAbout() {
        return null;
    }

    @Override
    public String getType() {
        return "stage";
    }

    public String getBio() {
        return mDescription;
    }

    /**
     * Keeps the order of the input ids without sorting or removing duplicates; an id whose request
     * or cast throws is skipped silently, so the result can be shorter than the input.
     */
    public static List<Stage> getStagesFromStageIds(List<Long> stageIds) {
        ArrayList<Stage> returnList = new ArrayList<Stage>();

        for (long stageId : stageIds) {
            try {
                returnList.add((Stage)ModelCore.getCore().requestModel(ModelType.STAGE, stageId));
            } catch (Exception e) {}
        }

        return returnList;
    }

    /**
     * Sorts ascending by mOrder; Collections.sort is stable, so stages with equal orders keep the
     * order the query returned them in.
     */
    public static List<Stage> getSortedStages() {
        List<Stage> stages = new ArrayList<Stage>();

        for (long stageid : ModelQueries.getAllStages(DatabaseFactory.getAppDatabase())) {
            try {
                stages.add((Stage)ModelCore.getCore().requestModel(ModelType.STAGE, stageid));
            } catch (Exception e) { }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage lhs, Stage rhs) {
                return (int)(lhs.getOrder() - rhs.getOrder());
            }
        });

        return stages;
    }

    public static List<Stage> getSortedStagesWithEventTypeIds(String eventTypes) {
        List<Stage> stages = new ArrayList<Stage>();

        for (long stageid : ModelQueries.getStageIdsWithEventTypeIds(DatabaseFactory.getAppDatabase(), eventTypes)) {
            try {
                Stage stage = (Stage)ModelCore.getCore().requestModel(ModelType.STAGE, stageid);
                // Skips a stage already in the list, as judged by its equals, so an id returned
                // more than once by the query yields one entry.
                if (!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) { }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage lhs, Stage rhs) {
                return (int)(lhs.getOrder() - rhs.getOrder());
            }
        });

        return stages;
    }

    /**
     * Uses the complement query of the one above, covering stages the ModelQueries call reports as
     * not linked to the given event types, and the same deduplication and order sort.
     */
    public static List<Stage> getSortedStagesNotWithEventTypeIds(String eventTypes) {
        List<Stage> stages = new ArrayList<Stage>();

        for (long stageid : ModelQueries.getStageIdsNotWithEventTypeIds(DatabaseFactory.getAppDatabase(), eventTypes)) {
            try {
                Stage stage = (Stage)ModelCore.getCore().requestModel(ModelType.STAGE, stageid);
                if (!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) { }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage lhs, Stage rhs) {
                return (int)(lhs.getOrder() - rhs.getOrder());
            }
        });

        return stages;
    }

    /**
     * String.compareTo on names is case-sensitive, so every uppercase initial sorts before every
     * lowercase one ("Zeta" before "alpha").
     */
    public static List<Stage> getSortedStagesWithEventTypeIdsAlphabetically(String eventTypes) {
        List<Stage> stages = new ArrayList<Stage>();

        for (long stageid : ModelQueries.getStageIdsWithEventTypeIds(DatabaseFactory.getAppDatabase(), eventTypes)) {
            try {
                Stage stage = (Stage)ModelCore.getCore().requestModel(ModelType.STAGE, stageid);
                if (!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) { }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage lhs, Stage rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        return stages;
    }

    /**
     * Same alphabetical sort as above, applied to the stage ids of the complement query.
     */
    public static List<Stage> getSortedStagesWithoutEventTypeIdsAlphabetically(String eventTypes) {
        List<Stage> stages = new ArrayList<Stage>();

        for (long stageid : ModelQueries.getStageIdsNotWithEventTypeIds(DatabaseFactory.getAppDatabase(), eventTypes)) {
            try {
                Stage stage = (Stage)ModelCore.getCore().requestModel(ModelType.STAGE, stageid);
                if (!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) { }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage lhs, Stage rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        return stages;
    }

    /**
     * Every stage id in the table, deduplicated and sorted by name rather than by mOrder.
     */
    public static List<Stage> getSortedStagesByName() {
        List<Stage> stages = new ArrayList<Stage>();

        for (long stageId : ModelQueries.getAllStages(DatabaseFactory.getAppDatabase())) {
            try {
                Stage stage = (Stage)ModelCore.getCore().requestModel(ModelType.STAGE, stageId);
                if (!stages.contains(stage)) {
                    stages.add(stage);
                }
            } catch (Exception e) { }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage lhs, Stage rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        return stages;
    }

    /**
     * A stage is floating when its id is absent from the event-stage id list. List.contains scans
     * that list once for each stage, and the result is sorted by order.
     */
    public static List<Stage> getFloatingStages() {
        List<Stage> stages = new ArrayList<Stage>();

        List<Long> allStageIds = ModelQueries.getAllStages(DatabaseFactory.getAppDatabase());
        List<Long> eventStageIds = ModelQueries.getAllEventStages(DatabaseFactory.getAppDatabase());

        for (long stageid : allStageIds) {
            if (!eventStageIds.contains(stageid)) {
                try {
                    stages.add((Stage)ModelCore.getCore().requestModel(ModelType.STAGE, stageid));
                } catch (Exception e) { }
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage lhs, Stage rhs) {
                return (int)(lhs.getOrder() - rhs.getOrder());
            }
        });

        return stages;
    }

    /**
     * Keyed by the queried id; an id whose request throws is absent, so a get on it returns null.
     */
    public static Map<Long,Stage> getStageMap() {
        Map<Long, Stage> returnMap = new HashMap<Long, Stage>();

        for (long stageId : ModelQueries.getAllStages(DatabaseFactory.getAppDatabase())) {
            try {
                returnMap.put(stageId, (Stage)ModelCore.getCore().requestModel(ModelType.STAGE, stageId));
            } catch (Exception e) { }
        }

        return returnMap;
    }

    public StageAddress getStageAddress() {
        return mStageAddress;
    }

    public void setMapPinCategoryId(long id) {
        mMapPinCategoryId = id;
    }

    @Override
    public long getMapPinCategoryId() {
        return mMapPinCategoryId;
    }

    public void setPreferredMapId(long id) {
        mPreferredMapId = id;
    }

    public long getPreferredMapId() {
        return mPreferredMapId;
    }

    public void setMapIds(String mapIds) {
        mMapIds = mapIds;
    }

    public String getMapIds() {
        return mMapIds;
    }

    @Override
    public String getModelName() {
        return "stage";
    }

    public void setListViewImageUrl(String imageUrl) {
        mListImageUrl = imageUrl;
    }

    @Override
    public String getListViewImageUrl() {
        return mListImageUrl;
    }

    /**
     * @param stageIds text of all stage ids, represented by comma seperated list of numbers (no
     *                 spaces and no brackets). For example: 10002,10003,10004
     */
    public static List<Searchable> getAllStagesForMap(long mapId, Database db, String stageIds) {
        List<Searchable> returnList = new ArrayList<>();

        // json_each turns each stage's MapIds array into one row per element, so a stage with
        // MapIds "[3,7]" and mapId 7 matches once. The stageIds text is placed verbatim inside IN
        // (...), so it must follow the format in the javadoc.
        String sql = "SELECT StageId" +
                ", StageName" +
                ", StageDescription" +
                ", ListViewImageUrl" +
                ", MapPinCategoryId" +
                " FROM Stages" +
                ", json_each(MapIds)" +
                " WHERE json_each.value = " + mapId +
                " AND StageId" +
                " IN (" + stageIds + ")";
        // The cursor is closed in finally, so it is released even when reading a row throws.
        Cursor c = db.rawQuery(sql);
        try {
            while (c.moveToNext()) {
                long stageId = c.getLong(0);

                String stageName = c.getString(1);
                String stageDescription = c.getString(2);
                String listViewImageUrl = c.getString(3);
                long mapPinCategoryId = c.getLong(4);

                // Builds a partial Stage holding only the selected columns; order, coordinates,
                // big image and MapIds keep their defaults, so it is fit for listing on the map
                // but not for saving back.
                Stage stage = new Stage();
                stage.setId(stageId);
                stage.setName(stageName);
                stage.setDescription(stageDescription);
                stage.setListViewImageUrl(listViewImageUrl);
                stage.setMapPinCategoryId(mapPinCategoryId);

                returnList.add(stage);
            }
        } finally {
            c.close();
        }

        return returnList;
    }


    /**
     * Returns one entry for each matching json_each row without deduplication: two stages in
     * category 4 on this map give [4,4].
     */
    public static List<Long> getAllStageCategoriesForMap(long mapId, Database db) {
        List<Long> returnList = new ArrayList<>();

        String sql = "SELECT MapPinCategoryId" +
                " FROM Stages" +
                ", json_each(MapIds)" +
                " WHERE json_each.value = " + mapId;
        Cursor c = db.rawQuery(sql);
        try {
            while (c.moveToNext()) {
                long mapPinCategoryId = c.getLong(0);
                returnList.add(mapPinCategoryId);
            }
        } finally{
            c.close();
        }

        return returnList;
    }
}
