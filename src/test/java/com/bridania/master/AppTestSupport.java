package com.bridania.master;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.api.DataFetcher;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.livechat.LiveChatWebViewFragment;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.home.HomeActivity;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.trivia.network.TriviaClient;
import com.bridania.master.util.ContextHelper;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.LocalBackend;

/**
 * Robolectric keeps static fields between tests; this empties the app's singletons and caches so
 * that each test starts on its own application, with fresh databases and preferences.
 */
public final class AppTestSupport {
    public static final File DATA = new File("stubs/data");

    private AppTestSupport() {
    }

    public static Application reset() {
        try {
            // Every class whose static state survives between tests.
            for (Class<?> type : new Class<?>[] {PreferencesFactory.class, DatabaseFactory.class, ModelCore.class, FestApiClient.class,
                    LocalBroadcastManager.class, GeofencingApi.class, AnalyticsManagerVersion4.class, GoogleAnalytics.class,
                    LiveChatWebViewFragment.class, FileProvider.class, SponsorsCache.class,
                    TriviaClient.class, DataFetcher.class, EventBus.class}) {
                for (Field field : type.getDeclaredFields()) {
                    // Primitive statics are skipped and keep their values between tests.
                    if (!Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(null);
                    // Containers are emptied in place, which also reaches final fields whose
                    // reference cannot be replaced.
                    if (value instanceof SparseArray) {
                        ((SparseArray<?>) value).clear();
                    } else if (value instanceof Map) {
                        ((Map<?, ?>) value).clear();
                    } else if (value instanceof Collection) {
                        ((Collection<?>) value).clear();
                    } else if (!Modifier.isFinal(field.getModifiers())) {
                        // Non-final references are dropped; final fields that hold no container
                        // keep their object.
                        field.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // An inaccessible field fails the test instead of leaving old state behind.
            throw new AssertionError(e);
        }
        ModelCore.purgeCache();
        Application app = RuntimeEnvironment.getApplication();
        // The helpers get the current test's application, not an earlier one's.
        ContextHelper.init(app);
        PreferencesFactory.init(app);
        return app;
    }

    /** Imports the festival package of stubs/data into the active app's database. */
    public static void importPackage() throws Exception {
        // Reads package-1.json from stubs/data into the active app database.
        ModelCore.getCore().updateCoreData(new FileInputStream(new File(DATA, "package-1.json")), DatabaseFactory.getAppDatabase(), false);
    }

    /** Starts the local backend and points the app's service URL settings (API, live chat, trivia, Spotify swap and profile, search, Facebook pictures) at it. */
    public static LocalBackend startBackend() {
        LocalBackend backend = LocalBackend.start(0, DATA);
        // commit writes the settings before returning, so they are in place before anything reads
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("GlobalPreferences", Context.MODE_PRIVATE).edit()
                .putString("GP_FEST_API_URL", backend.baseUrl())
                .putString("GP_TRIVIA_API_URL", backend.baseUrl())
                .putString("GP_SPOTIFY_SWAP_API_URL", backend.baseUrl() + "spotify/v1/")
                .putString("GP_SPOTIFY_PROFILE_URL", backend.baseUrl() + "spotify/v1/me/")
                .putString("GP_FACEBOOK_GRAPH_URL", backend.baseUrl() + "graph/")
                .commit();
        // These two are app settings, not global preferences.
        PreferencesFactory.getActiveAppPreferences().putSetting("LiveChatUrl", backend.baseUrl() + "livechat");
        PreferencesFactory.getActiveAppPreferences().putSetting("UniversalSearchApiUrl", backend.baseUrl() + "search/");
        return backend;
    }

    /** Imports the festival package as the backend serves it (its map assets pointing at the backend). */
    public static void importPackage(LocalBackend backend) throws Exception {
        ModelCore.getCore().updateCoreData(new java.net.URL(backend.baseUrl() + "Fest.svc/packages/1").openStream(), DatabaseFactory.getAppDatabase(), false);
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it); fails after 10 s. */
    /** The text of the view with the given id in each row the list shows. */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only rows currently laid out are read, not the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row must hold a TextView with this id.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Runs the main looper until the condition holds; fails after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, where work from other threads lands.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives other threads time to finish their work.
            Thread.sleep(5);
        }
        // Checked once more, so a condition met at the deadline still passes.
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Taps the named category on the track choice (its screen or the home Tracks tab) once its list has loaded, and confirms it in the card dialog. */
    public static void chooseCategory(Activity activity, String name) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.category_list_recycler);
        // Rows appear only after the list loads.
        waitFor(() -> list.getChildCount() > 0);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // No break: of several matching rows, the last one is tapped.
            if (((TextView) list.getChildAt(i).findViewById(R.id.track_title)).getText().toString().equals(name)) {
                row = list.getChildAt(i);
            }
        }
        // When no row shows the name, row is null and this throws NullPointerException.
        row.performClick();
        // The card dialog opened by the tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.category_confirm_button).performClick();
    }

    /** Starts the home screen and taps the tab with the given title. */
    public static HomeActivity openHomeTab(String title) {
        // setup takes the activity through create, start, resume and visible.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                // Runs the work the tab change posted, such as loading its page.
                shadowOf(Looper.getMainLooper()).idle();
                return home;
            }
        }
        throw new AssertionError("no home tab " + title);
    }

    /** Taps the home screen's menu item with the given title. */
    public static void chooseHomeMenu(HomeActivity home, String title) {
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                // Runs the item's action as a tap would.
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no home menu item " + title);
    }

    /**
     * Moves "now" (festival time, TimeUtils.getCurrentUserTimeAsFestivalTime; forward only). Needs
     * {@code @Config(instrumentedPackages = "com.bridania.master.util")}: then TimeUtils' System
     * time is Robolectric's SystemClock, which starts in 1970, before any festival.
     */
    public static void setNow(long festivalTime) {
        // At UTC+2, festival time 20:00 becomes the instant 18:00 UTC, then milliseconds.
        android.os.SystemClock.setCurrentTimeMillis(com.bridania.master.util.TimeUtils.getUTCFestivalTimeFromServerTime(festivalTime) * 1000);
    }
}
