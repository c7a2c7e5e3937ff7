/*
 * Fetches single model records and data packages from the festival API through one lazily built
 * Retrofit client. The private constructor wires an OkHttp client with a disk cache and a base URL
 * from global preferences, and getService creates the FestApiClientService proxy from that
 * Retrofit instance on first use. fetchAndSaveItem runs the request on a new thread, then on the
 * main thread parses the body into a FestModel, inserts it and any attached address into the
 * database for the given app, and reports through FestApiCallback. The package download methods
 * return the raw Single for the caller to subscribe to.
 */
package com.bridania.master.api;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.MapPinAddress;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@SuppressLint("CheckResult") // Results of subscribe() are intentionally not kept.
public class FestApiClient {
    public static final String TAG = "FestApiClient";
    private static FestApiClient instance;
    private static FestApiClientService service;
    private static Retrofit retrofit;
    private Cache cache;

    private FestApiClient() {
        File cacheDirectory = new File(ContextHelper.getApplicationContext().getCacheDir(), "retrofit_cache");
        // 10 * 1024 * 1024 = 10,485,760 bytes of cached responses, kept in a "retrofit_cache"
        // folder under the app cache directory.
        cache = new Cache(cacheDirectory, 10 * 1024 * 1024);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE logs nothing, so the interceptor stays in the chain but writes no output.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okhttpClient = new OkHttpClient.Builder().cache(cache).addInterceptor(loggingInterceptor).build();
        // The scalars converter is added before Gson, and Retrofit uses the first converter that
        // accepts a type, so String bodies and results pass through as raw text while other types
        // go through Gson.
        retrofit = new Retrofit.Builder()
                        .baseUrl(PreferencesFactory.getGlobalPreferences().getFestApiUrl())
                        .client(okhttpClient)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
    }

    public static FestApiClient getInstance() {
        if (instance == null) {
            instance = new FestApiClient();
        }
        return instance;
    }

    // Passing null to FestApiCallback.onComplete indicates an error
    public void fetchAndSaveItem(final String modelName, final long entityId, final int appId, final FestApiCallback apiCallback) {
        // Builds the request body; entityId 42 and appId 7 give
        // {"EntityId":42,"AppId":7,"Udid":<device id>}. A failed put is only logged, and the
        // request still goes out with whatever fields were set.
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("EntityId", entityId);
            requestObject.put("AppId", appId);
            requestObject.put("Udid", PreferencesFactory.getGlobalPreferences().getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Authorization header carries the token stored for this appId.
        final String AUTH_TOKEN = PreferencesFactory.getGlobalPreferences().getTokenForAppId(appId);
        final String requestJson = requestObject.toString();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", AUTH_TOKEN);
        // POSTs to Fest.svc/<modelName>. The HTTP call runs on a fresh thread, while parsing,
        // database inserts and the callback run on the main thread because observeOn comes before
        // flatMap.
        getInstance().getService().getFestItem("Fest.svc", modelName, headers, requestJson)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(source -> parseModelSource(modelName, source))
                .subscribe(
                        model -> deliverResult(apiCallback, appId, modelName, model),
                        error -> deliverError(apiCallback, error)
                );
    }

    /**
     * A null body, an empty one or the literal text "null" becomes an error, which reaches the
     * caller as onComplete(null) through deliverError.
     */
    private SingleSource<FestModel> parseModelSource(String modelName, String source) throws Exception {
        if (source == null || source.equals("null") || source.isEmpty()) {
            return Single.error(new Exception());
        } else {
            return createModelFromJson(modelName, source);
        }
    }

    /**
     * Inserts the model before calling back, so its row exists when the callback runs. For "stage"
     * and "mappin" the casts to Stage and POI depend on those names deserializing to those
     * classes, and each nested address is stored as its own row.
     */
    private void deliverResult(FestApiCallback apiCallback, int appId, String modelName, FestModel model) throws Exception {
        if (model == null) {
            apiCallback.onComplete(null);
            return;
        }

        saveModel(model, appId);
        if (modelName.equals("stage")) {
            StageAddress stageAddress = ((Stage) model).getStageAddress();
            if (stageAddress != null) {
                saveModel(stageAddress, appId);
            }
        } else if (modelName.equals("mappin")) {
            MapPinAddress mapPinAddress = ((POI) model).getMapPinAddress();
            if (mapPinAddress != null) {
                saveModel(mapPinAddress, appId);
            }
        }
        apiCallback.onComplete(model);
    }

    /**
     * Drops the error detail; the caller learns of the failure only through the null model.
     */
    private static void deliverError(FestApiCallback apiCallback, Throwable error) throws Exception {
        apiCallback.onComplete(null);
    }

    /**
     * evictAll can throw an IOException; any exception here is swallowed, so clearing the cache
     * never fails the caller.
     */
    public void clearCache() {
        try {
            if (cache != null) {
                cache.evictAll();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Requests Fest.svc/packages/<appId> with no token; Retrofit leaves a null query parameter
     * out, so appId 7 and loc "en" give Fest.svc/packages/7?loc=en.
     */
    public Single<Response<String>> downloadPackage(final int appId, final String loc) {
        return requestPackage("packages", appId, null, loc);
    }

    /**
     * Same request on the packages-v2 path, with the token sent as a query parameter.
     */
    public Single<Response<String>> downloadV2Package(final int appId, final String token, final String loc) {
        return requestPackage("packages-v2", appId, token, loc);
    }

    private static Single<Response<String>> requestPackage(final String packagesOrPackagesV2, final int appId, final String token, final String loc) {
        return getInstance().getService().downloadPackage("Fest.svc", packagesOrPackagesV2, appId, token, loc);
    }

    /**
     * Looks up the deserializer registered for modelName and parses json with it; an unknown name
     * or null json leaves the model null.
     */
    public Single<FestModel> createModelFromJson(String modelName, String json) {
        FestModel model = null;
        if (json != null) {
            FestApiModel festApiModel = FestApiModel.getModel(modelName);
            if (festApiModel != null) {
                model = festApiModel.deserialize(json);
            }
        }
        return Single.just(model);
    }

    /**
     * CONFLICT_IGNORE skips the insert when the row would violate a constraint such as an existing
     * key, so a record already stored keeps its old values.
     */
    private static void saveModel(FestModel model, int appId) {
        if (model != null) {
            DatabaseFactory.getAppDatabase(appId).insertWithOnConflict(model.getTableName(), model.getContentValues(new ContentValues()), SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Built on first call from the static retrofit that the constructor sets; this is reached only
     * through an instance, so the constructor has already run.
     */
    public FestApiClientService getService() {
        if (service == null) {
            service = retrofit.create(FestApiClientService.class);
        }
        return service;
    }

    public interface FestApiCallback {
        void onComplete(FestModel model);
    }

    public interface FestStringCallback {
        void onComplete(String result);
    }
}
