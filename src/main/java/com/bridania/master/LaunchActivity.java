/*
 * Reads the active app id and downloads that app's package on an IO thread. Still on that thread,
 * it imports the package into the app database. Only then does it switch to the main thread to
 * open the next screen, whether the download succeeded or failed. The subscription is kept so the
 * download can be cancelled when the screen goes.
 */
package com.bridania.master;

import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import retrofit2.Response;

/**
 * The launcher: downloads the active app's festival package, imports it off the main thread, then
 * opens the screen LaunchManager names. A failed download goes on with the data already stored.
 */
public class LaunchActivity extends BaseActivity {
    /**
     * Set in onCreate and disposed in onDestroy.
     */
    private Disposable download;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        // doOnSuccess sits before observeOn, so the import runs on the IO thread and openNext
        // waits for it. An exception thrown while importing reaches the error handler, which also
        // opens the next screen.
        download = FestApiClient.getInstance().downloadPackage(appId, null)
                .subscribeOn(Schedulers.io())
                .doOnSuccess(LaunchActivity::importPackage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> openNext(), error -> openNext());
    }

    private static void importPackage(Response<String> response) {
        // An unsuccessful HTTP answer or an empty body leaves the stored data as it was.
        if (response.isSuccessful() && response.body() != null) {
            Database db = DatabaseFactory.getAppDatabase();
            // False when the app database holds no schedule days yet, e.g. when its file is new.
            boolean hadData = !ModelQueries.getAllScheduleDays(db).isEmpty();
            ModelCore.getCore().updateCoreData(new ByteArrayInputStream(response.body().getBytes(StandardCharsets.UTF_8)), db, hadData);
        }
    }

    private void openNext() {
        startActivity(new Intent(this, LaunchManager.getLaunchClass(this)));
        // Finishing removes the launcher, so Back from the next screen does not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops a download still running, so openNext is not called on a destroyed activity.
        download.dispose();
        super.onDestroy();
    }
}
