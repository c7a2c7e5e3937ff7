/*
 * Checks ModelCore in four areas. The first two are importing a JSON package into the app database
 * through updateCoreData, and later partial imports that update, remove or skip rows. The other
 * two are lookup of models by type and id with caching, and data set loading off the main thread
 * with callbacks on the main looper. setUp resets without importing, so each test that needs the
 * package calls importPackage, while importJson sends inline JSON through the same import path.
 */
package com.bridania.master.modelcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.bridania.master.AppTestSupport;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.Map;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.MasterModelLoader;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelCoreTest {
    private Database db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        db = DatabaseFactory.getAppDatabase();
    }

    private void importJson(String json) {
        // The JSON text goes in as UTF-8 bytes, with the final flag set to true.
        ModelCore.getCore().updateCoreData(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), db, true);
    }

    /**
     * Returns the first column of the first row, which suits the COUNT(*) queries; the finally
     * block closes the cursor even if reading throws.
     */
    private long count(String sql) {
        Cursor c = db.rawQuery(sql);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void importPutsEveryRowOfThePackageInItsTable() throws Exception {
        AppTestSupport.importPackage();

        // Reads the same package file again and compares each tagged array's length with the row
        // count of the table its loader names, so the test follows whatever tags the file holds.
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(new File(AppTestSupport.DATA, "package-1.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        MasterModelLoader loader = new MasterModelLoader();
        int tables = 0;
        for (JsonElement entry : root.get("Package").getAsJsonArray()) {
            for (java.util.Map.Entry<String, JsonElement> tagged : entry.getAsJsonObject().entrySet()) {
                // MapPins holds an object of sub-tags rather than an array. Sub-tags without a
                // specific loader all fill the POI table, so their lengths are added up and
                // compared once after the loop.
                if (tagged.getKey().equals("MapPins")) {
                    long pois = 0;
                    for (java.util.Map.Entry<String, JsonElement> pins : tagged.getValue().getAsJsonObject().entrySet()) {
                        ModelLoader specific = loader.getSpecificLoader(pins.getKey());
                        if (specific == null) {
                            pois += pins.getValue().getAsJsonArray().size();
                        } else {
                            assertEquals(pins.getKey(), pins.getValue().getAsJsonArray().size(), count("SELECT COUNT(*) FROM " + specific.getTableName()));
                        }
                    }
                    assertEquals(pois, count("SELECT COUNT(*) FROM POI"));
                } else if (tagged.getValue().isJsonArray()) {
                    ModelLoader specific = loader.getSpecificLoader(tagged.getKey());
                    assertEquals(tagged.getKey(), tagged.getValue().getAsJsonArray().size(), count("SELECT COUNT(*) FROM " + specific.getTableName()));
                    tables++;
                }
            }
        }
        // More than ten tables must have been checked, so the test cannot pass when the loop
        // matched almost nothing.
        assertTrue(tables > 10);
        assertEquals(4, count("SELECT COUNT(*) FROM POI"));

        // The package also sets preferences: lineup sponsors enabled, with a spacing of 5.
        AppPreferences prefs = PreferencesFactory.getActiveAppPreferences();
        assertTrue(prefs.isLineupSponsorsEnabled());
        assertEquals(5, prefs.getTimeBetweenSponsors());
    }

    @Test
    public void laterImportsUpdateAndRemoveRowsSkipUnknownTagsAndIgnoreUpToDatePackages() throws Exception {
        AppTestSupport.importPackage();

        // The unknown tag is skipped and the import goes on: IsRemoved deletes artist 101 and
        // artist 102 is renamed, which leaves 4 of the 5 artists.
        importJson("{\"Package\": [{\"Unknown\": [{\"X\": 1}]},"
                + " {\"Artists\": [{\"ArtistId\": 101, \"IsRemoved\": true}, {\"ArtistId\": 102, \"ArtistName\": \"Aurora Renamed\"}]}]}");
        assertEquals(0, count("SELECT COUNT(*) FROM Artists WHERE ArtistId = 101"));
        assertEquals(1, count("SELECT COUNT(*) FROM Artists WHERE ArtistId = 102 AND ArtistName = 'Aurora Renamed'"));
        assertEquals(4, count("SELECT COUNT(*) FROM Artists"));

        // When Package is a string rather than an array, nothing is imported: the top-level
        // removal of 102 is ignored and the count stays at 4.
        importJson("{\"Package\": \"up to date\", \"Artists\": [{\"ArtistId\": 102, \"IsRemoved\": true}]}");
        assertEquals(4, count("SELECT COUNT(*) FROM Artists"));

        // An unknown first tag inside MapPins is skipped and the rest of the package still imports.
        importJson("{\"Package\": [{\"MapPins\": {\"Unknown\": [{\"X\": 1}], \"MapPinItems\": [{\"MapPinItemId\": 7, \"MapPinId\": 301,"
                + " \"MapPinMasterImageUrl\": \"master.png\", \"MapPinOriginalImageUrl\": \"original.png\"}]}},"
                + " {\"Artists\": [{\"ArtistId\": 102, \"ArtistName\": \"Aurora Again\"}]}]}");
        assertEquals(1, count("SELECT COUNT(*) FROM Artists WHERE ArtistId = 102 AND ArtistName = 'Aurora Again'"));
        // The MapPinItems row imported after the unknown sub-tag can be loaded through
        // requestModel, with both of its image URLs.
        MapPinItems item = (MapPinItems) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_ITEM, 7);
        assertEquals("master.png", item.getMasterImageUrl());
        assertEquals("original.png", item.getOriginalImageUrl());
    }

    @Test
    public void requestModelLoadsFromTheDatabaseThenFromTheCache() throws Exception {
        AppTestSupport.importPackage();
        ModelCore core = ModelCore.getCore();

        Artist artist = (Artist) core.requestModel(Model.ModelType.ARTIST, 102);
        assertEquals("Aurora Vale", artist.getName());
        // The second request returns the same instance, served from the cache.
        assertSame(artist, core.requestModel(Model.ModelType.ARTIST, 102));
        assertEquals("Big Sky Brass", ((Event) core.requestModel(Model.ModelType.EVENT, 201)).getTitle());
        assertEquals("Main Stage", ((Stage) core.requestModel(Model.ModelType.STAGE, 1)).getName());
        assertEquals(301, ((POI) core.requestModel(Model.ModelType.POI, 301)).getId());
        assertEquals("Festival Map", ((Map) core.requestModel(Model.ModelType.MAP, 1)).getDisplayName());

        // An unknown id throws a NullPointerException whose message names the type and the id as
        // TYPE@id.
        try {
            core.requestModel(Model.ModelType.ARTIST, 999);
            fail("an unknown id must throw");
        } catch (NullPointerException expected) {
            assertTrue(expected.getMessage().contains("ARTIST@999"));
        }
    }

    @Test
    public void requestDataSetLoadsOffTheMainThreadAndReloadsACachedSet() {
        final List<String> calls = new ArrayList<>();
        final Thread main = Thread.currentThread();
        // An empty set used as a marker, so reload can be checked to receive the cached instance.
        DataSet set = new DataSet() { };
        DataSet.DataSetLoader loader = new DataSet.DataSetLoader() {
            @Override
            public DataSet load() {
                // Each callback is recorded, together with whether it ran on the main thread.
                calls.add("load" + (Thread.currentThread() == main ? " on main" : ""));
                return set;
            }

            @Override
            public DataSet reload(DataSet dataSet) {
                calls.add("reload" + (dataSet == set ? " same" : ""));
                return dataSet;
            }

            @Override
            public void process(DataSet dataSet, Object extra) {
            }

            @Override
            public void onReady(DataSet dataSet) {
                calls.add("ready" + (Thread.currentThread() == main ? " on main" : ""));
            }
        };

        ModelCore.getCore().requestDataSet("key", loader);
        // Waits for the first load and its onReady before requesting again, so the second request
        // finds the set cached.
        waitFor(calls, 2);
        ModelCore.getCore().requestDataSet("key", loader);
        waitFor(calls, 4);

        // load runs off the main thread and onReady on it; the second request calls reload with
        // the same set instead of load.
        assertEquals(List.of("load", "ready on main", "reload same", "ready on main"), calls);
    }

    private static void waitFor(List<String> calls, int size) {
        // Polls for up to 5000 ms, idling the main looper on each pass so posted onReady callbacks
        // can run, then fails if fewer than size calls have arrived.
        long end = System.currentTimeMillis() + 5000;
        while (calls.size() < size && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotEquals(0, calls.size());
        assertFalse(calls.size() < size);
    }
}
