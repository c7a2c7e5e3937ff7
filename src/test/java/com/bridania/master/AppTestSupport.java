package com.bridania.master;

import android.app.Application;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.google.android.gms.location.GeofencingApi;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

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
            for (Class<?> type : new Class<?>[] {PreferencesFactory.class, DatabaseFactory.class, ModelCore.class, FestApiClient.class, LocalBroadcastManager.class, GeofencingApi.class}) {
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value instanceof SparseArray) {
                        ((SparseArray<?>) value).clear();
                    } else if (value instanceof Map) {
                        ((Map<?, ?>) value).clear();
                    } else if (value instanceof Collection) {
                        ((Collection<?>) value).clear();
                    } else if (!Modifier.isFinal(field.getModifiers())) {
                        field.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        ModelCore.purgeCache();
        Application app = RuntimeEnvironment.getApplication();
        ContextHelper.init(app);
        PreferencesFactory.init(app);
        return app;
    }

    /** Imports the festival package of stubs/data into the active app's database. */
    public static void importPackage() throws Exception {
        ModelCore.getCore().updateCoreData(new FileInputStream(new File(DATA, "package-1.json")), DatabaseFactory.getAppDatabase(), false);
    }

    /** Starts the local backend and points the app's API setting at it. */
    public static LocalBackend startBackend() {
        LocalBackend backend = LocalBackend.start(0, DATA);
        PreferencesFactory.getGlobalPreferences().setFestApiUrl(backend.baseUrl());
        return backend;
    }
}
