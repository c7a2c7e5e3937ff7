/*
 * Gathers the per-table loaders into two lookups, one by model type and one by subpackage name,
 * and uses them to load a single model by type and id. It stands for no table of its own, so most
 * single-table methods of ModelLoader throw UnsupportedOperationException here, and
 * getTableHashMap returns null. loadModel(ModelType, long) picks the loader and builds a SELECT on
 * its table and id column. It then queries either the global or the app database and hands the
 * first row to that loader.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.Model.ModelType;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class MasterModelLoader extends ModelLoader {

    private static final String TAG = "MasterModelLoader";

    /**
     * Keyed by each loader's model type. If two loaders reported the same type, the later one in
     * the constructor's array would replace the earlier.
     */
    private final java.util.Map<ModelType, ModelLoader> mTypeMap;
    /**
     * Keyed by every subpackage name a loader reports, so one loader can sit under several names.
     */
    private final java.util.Map<String, ModelLoader> mNameMap;

    //region ModelLoader Stuff

    public MasterModelLoader() {
        mTypeMap = new HashMap<>();
        mNameMap = new HashMap<>();

        for (ModelLoader loader : new ModelLoader[] { Artist.LOADER,
                Categories.LOADER,
                Event.LOADER,
                EventArtist.LOADER,
                EventType.LOADER,
                Faq.LOADER,
                FaqCategory.LOADER,
                FeaturedEvent.LOADER,
                FeaturedNews.LOADER,
                Feed.LOADER,
                Filter.LOADER,
                FilterImageOverlays.LOADER,
                FoodType.LOADER,
                MapPinCategories.LOADER,
                MapPinItems.LOADER,
                MapPinSubTypes.LOADER,
                MapPinItemTypes.LOADER,
                MapPinTypes.LOADER,
                MenuItem.LOADER,
                News.LOADER,
                Parking.LOADER,
                ParkingTypes.LOADER,
                Partners.LOADER,
                POI.LOADER,
                RadioHistory.LOADER,
                ScheduleDay.LOADER,
                Sponsors.LOADER,
                Stage.LOADER,
                StageAddress.LOADER,
                SubTypes.LOADER,
                VendorFoodType.LOADER,
                VendorReview.LOADER,
                MapPinAddress.LOADER,
                Weathers.LOADER,
                PushTag.LOADER,
                EventAlert.LOADER,
                FacebookFriendLocation.LOADER,
                Map.LOADER
        }) {
            mTypeMap.put(loader.getModelType(), loader);

            for (String table : loader.getSupportedSubpackages()) {
                mNameMap.put(table, loader);
            }
        }
    }

    /**
     * Every loader registered here, each once.
     */
    public Collection<ModelLoader> getLoaders() {
        // The set is built from the name map, so it holds only loaders that report at least one
        // subpackage name. HashSet keeps a loader registered under several names just once, and
        // each call returns a new set.
        return new HashSet<>(mNameMap.values());
    }

    @Override
    public String getIdColumnName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModelType getModelType() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModelLoader getSpecificLoader(String modelName) {
        // Returns null for a name that no loader registered.
        return mNameMap.get(modelName);
    }

    @Override
    public Collection<String> getSupportedSubpackages() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getSqlCreateString() {
        throw new UnsupportedOperationException();
    }

    @Override
    public HashMap<String, HashMap<String, String>> getTableHashMap() {
        return null;
    }

    @Override
    public String getTableName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Model loadModel(ModelType modelType, long id) {
        // If no loader is registered for modelType, this is null and the next line throws
        // NullPointerException.
        ModelLoader loader = mTypeMap.get(modelType);
        String tableName = loader.getTableName();
        // The id goes in as a bound argument, while the table and column names are concatenated.
        // For MAP_PIN_TYPE this gives SELECT * FROM MapPinTypes WHERE MapPinTypeId= ?.
        String rawSql = "SELECT * FROM " + tableName + " WHERE " + loader.getIdColumnName() + "= ?";

        Database db;
        // The global database is used only for NEWS or FEED in FEST_PROMOTER mode with the master
        // app news option enabled. Short-circuiting means the preferences are read only for those
        // two types, and every other case uses the app database.
        if((modelType == ModelType.NEWS || modelType == ModelType.FEED) &&
                PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER &&
                PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()){
            db = DatabaseFactory.getGlobalDatabase();
        } else {
            db = DatabaseFactory.getAppDatabase();
        }

        Cursor cursor = db.rawQuery(rawSql, new String[]{ String.valueOf(id)});

        try {
            if(cursor.getCount() != 1) {
                new StringBuilder().append("ModelType: ").append(modelType);
            }

            // Zero rows gives null, and with several rows only the first is turned into a model.
            if(cursor.moveToFirst()) {
                return loader.loadModel(cursor);
            }

            return null;

        } finally {
            // Runs whether loadModel returns or throws, after the row's values have been copied
            // into the model.
            cursor.close();
        }
    }

    @Override
    public Model loadModel(Cursor cursor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ContentValues parseModel(JsonReader reader, ModelLoader loader, Database db) throws IOException {
        throw new UnsupportedOperationException();
    }

    //endregion
}
