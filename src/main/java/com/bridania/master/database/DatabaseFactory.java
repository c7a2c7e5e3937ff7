/*
 * Caches one Database per file in static fields, filled on first request under the class lock, so
 * every caller shares each connection for the life of the process. Each file is opened through
 * SQLiteOpenHelper at VERSION. onCreate runs the listed CREATE statements only for a file that
 * does not exist yet, and onUpgrade does nothing, so a table later added to a list reaches only
 * new files. The no-argument getAppDatabase follows whichever app id is active when it is called.
 */
package com.bridania.master.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.bridania.master.model.EventReview;
import com.bridania.master.model.Feed;
import com.bridania.master.model.MasterModelLoader;
import com.bridania.master.model.News;
import com.bridania.master.model.SavedPin;
import com.bridania.master.model.Social;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.RuleGroup;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.userdb.POISaved;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.userdb.SelectedCategory;
import com.bridania.master.util.ContextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens each database once and keeps it: one per festival app, a global one and the user's own.
 * Tables are created from the models' create strings when a database file is new.
 */
public class DatabaseFactory {
    /**
     * The schema version every file is opened at; with onUpgrade empty, a higher value changes no
     * table.
     */
    private static final int VERSION = 1;
    /**
     * Keyed by app id, so each festival app gets its own file, e.g. app_12.db for id 12, opened
     * once.
     */
    private static final SparseArray<Database> appDatabases = new SparseArray<>();
    private static Database globalDatabase;
    private static Database userDatabase;
    private static Database proximityDatabase;

    public static Database getAppDatabase() {
        // Reads the active id on each call, so the database returned changes when the active app
        // changes.
        return getAppDatabase(PreferencesFactory.getGlobalPreferences().getActiveAppId());
    }

    /**
     * Synchronized so two threads asking for the same new id open its file only once.
     */
    public static synchronized Database getAppDatabase(int appId) {
        Database database = appDatabases.get(appId);
        if (database == null) {
            List<String> tables = new ArrayList<>();
            // A new MasterModelLoader is built here only to list its tables. Its loaders' create
            // strings come first, followed by the review, saved pin and social tables.
            for (ModelLoader loader : new MasterModelLoader().getLoaders()) {
                tables.add(loader.getSqlCreateString());
            }
            tables.add(EventReview.LOADER.getSqlCreateString());
            tables.add(SavedPin.LOADER.getSqlCreateString());
            tables.addAll(Arrays.asList(Social.SQL_CREATE_STRINGS));
            database = open("app_" + appId + ".db", tables);
            appDatabases.put(appId, database);
        }
        return database;
    }

    public static synchronized Database getGlobalDatabase() {
        if (globalDatabase == null) {
            globalDatabase = open("global.db", Arrays.asList(News.LOADER.getSqlCreateString(), Feed.LOADER.getSqlCreateString()));
        }
        return globalDatabase;
    }

    public static synchronized Database getUserDatabase() {
        if (userDatabase == null) {
            userDatabase = open("user.db", Arrays.asList(ArtistLike.CREATOR.getSqlCreateString(),
                    ScheduledEvent.CREATOR.getSqlCreateString(), POISaved.CREATOR.getSqlCreateString(),
                    MapPinItemSaved.CREATOR.getSqlCreateString(), SelectedCategory.CREATOR.getSqlCreateString()));
        }
        return userDatabase;
    }

    public static synchronized Database getProximityDatabase() {
        if (proximityDatabase == null) {
            proximityDatabase = open("proximity.db", Arrays.asList(Group.getSqlCreateString(), RuleGroup.getSqlCreateString()));
        }
        return proximityDatabase;
    }

    private static Database open(String name, final List<String> tables) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(ContextHelper.getApplicationContext(), name, null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : tables) {
                    // An exception here rolls back the transaction the helper opened, so onCreate
                    // runs again on the next open.
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // getWritableDatabase opens or creates the file right away on the calling thread, so the
        // first request for each database does that disk work there.
        return new Database(helper.getWritableDatabase());
    }
}
