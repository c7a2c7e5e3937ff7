/*
 * Tests FestApiClient against the local backend, which is started before each test and stopped
 * after. downloadPackage is checked synchronously through blockingGet. fetchAndSaveItem answers
 * through a callback, so fetch pumps the main looper until a result arrives and then requires
 * exactly one. The stage test also reads the app database directly to confirm that both a stage
 * row and an address row were written.
 */
package com.bridania.master.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.bridania.master.AppTestSupport;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.LocalBackend;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class FestApiClientTest {
    private LocalBackend backend;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        backend = AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Polls for up to five seconds, idling the main looper on each pass so callbacks posted there
     * run, and yielding so other threads can progress. It requires exactly one callback, and that
     * callback's item may be null.
     */
    private static List<FestModel> fetch(String model, long id) {
        List<FestModel> results = new ArrayList<>();
        FestApiClient.getInstance().fetchAndSaveItem(model, id, 1, results::add);
        long end = System.currentTimeMillis() + 5000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(1, results.size());
        return results;
    }

    @Test
    public void downloadPackageReturnsTheAppsPackage() {
        // Package 1 exists on the backend and its body is JSON containing an Artists key; package
        // 2 returns 404.
        Response<String> response = FestApiClient.getInstance().downloadPackage(1, null).blockingGet();
        assertEquals(200, response.code());
        assertTrue(response.body().startsWith("{") && response.body().contains("\"Artists\""));
        assertEquals(404, FestApiClient.getInstance().downloadPackage(2, null).blockingGet().code());
    }

    @Test
    public void fetchAndSaveItemSavesTheStageWithItsAddressAndANullBodyHandsNull() {
        Stage stage = (Stage) fetch("stage", 2).get(0);
        assertEquals("Lakeside Stage", stage.getName());

        // Opens the database of package 1, the same id passed to fetchAndSaveItem.
        Database db = DatabaseFactory.getAppDatabase(1);
        Cursor stages = db.rawQuery("SELECT StageName FROM Stages WHERE StageId = 2");
        Cursor addresses = db.rawQuery("SELECT StageId FROM Address WHERE StageId = 2");
        // The cursors are closed in finally so a failed assertion doesn't leave them open.
        try {
            assertTrue(stages.moveToFirst());
            assertEquals("Lakeside Stage", stages.getString(0));
            assertTrue(addresses.moveToFirst());
        } finally {
            stages.close();
            addresses.close();
        }

        // An unknown stage id still calls back exactly once, with a null item.
        assertNull(fetch("stage", 999).get(0));
    }
}
