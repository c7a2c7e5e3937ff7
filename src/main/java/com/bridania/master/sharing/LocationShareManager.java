package com.bridania.master.sharing;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

/**
 * Location sharing with Facebook friends: whether this device shares its location (kept on the
 * device) and the locations friends share, from the festival backend's sharing service.
 */
public class LocationShareManager {

    private static final String PREFERENCES = "location_share";
    private static final String KEY_SHARING_LOCATION = "sharing_location";

    public static boolean isSharingLocation() {
        return preferences().getBoolean(KEY_SHARING_LOCATION, false);
    }

    public static void toggleLocationSharing() {
        preferences().edit().putBoolean(KEY_SHARING_LOCATION, !isSharingLocation()).apply();
    }

    /**
     * Blocks until the sharing service answers: the last locations of those friends who share one.
     * A failed request gives an empty list.
     */
    public static List<LocationShare> retrieveFriendsLocationsByFriends(List<FacebookFriend> friends) {
        try {
            JSONArray ids = new JSONArray();
            for (FacebookFriend friend : friends) {
                ids.put(friend.id);
            }
            JSONObject request = new JSONObject();
            request.put("AppId", PreferencesFactory.getActiveAppPreferences().getAppId());
            request.put("Udid", PreferencesFactory.getGlobalPreferences().getDeviceId());
            request.put("FacebookIds", ids);
            Response<String> response = FestApiClient.getInstance().getService()
                    .postForm("Sharing.svc/locations", request.toString(), Collections.singletonMap("Content-Type", "application/json"))
                    .blockingGet();
            if (response.isSuccessful() && response.body() != null) {
                List<LocationShare> locations = new Gson().fromJson(response.body(), new TypeToken<List<LocationShare>>() {}.getType());
                if (locations != null) {
                    return locations;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    private static SharedPreferences preferences() {
        return ContextHelper.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
