package com.bridania.master.sharing;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.schedulers.Schedulers;

/**
 * Uploads the user's schedule so that it can be shared, each time it changes.
 */
public class ScheduleShareManager {
    private static ScheduleShareManager instance;

    public static synchronized ScheduleShareManager getInstance() {
        if (instance == null) {
            instance = new ScheduleShareManager();
        }
        return instance;
    }

    /**
     * Sends the ids of the scheduled events; a failed upload is dropped and the next change sends
     * the whole schedule again.
     */
    public void triggerSchedulePush() {
        try {
            JSONObject request = new JSONObject();
            request.put("Udid", PreferencesFactory.getGlobalPreferences().getDeviceId());
            request.put("AppId", PreferencesFactory.getGlobalPreferences().getActiveAppId());
            request.put("EventIds", new JSONArray(ScheduledEvent.getScheduledEvents(DatabaseFactory.getUserDatabase())));
            FestApiClient.getInstance().getService().postEventSyncList("EventSync.svc", request.toString())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> { }, error -> { });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
