// Stand-in for the Citizen SDK (com.bridania.citizen.Citizen), the user-account and sign-in service:
// it keeps an anonymous user and token on the device and records the permission groups joined.
package com.bridania.citizen;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bridania.master.util.ContextHelper;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Everything is kept in the "Citizen" shared preferences; joining a group builds the
 * JoinPermissionGroupMutation the service would be sent, and the groups joined are reported as the
 * user's permissions.
 */
public class Citizen {

    public interface OnCompleteListener {
        void onComplete();
        void onError(String error);
    }

    private static final long TOKEN_LIFETIME_SECONDS = 365L * 24 * 60 * 60;

    private static Citizen instance;

    private String citizenAppId = "";

    public static synchronized Citizen getInstance() {
        if (instance == null) {
            instance = new Citizen();
        }
        return instance;
    }

    private SharedPreferences store() {
        return ContextHelper.getApplicationContext().getSharedPreferences("Citizen", Context.MODE_PRIVATE);
    }

    public void initialize(String appId, String secret, String appToken, OnCompleteListener listener) {
        citizenAppId = appId == null ? "" : appId;
        listener.onComplete();
    }

    public void createAnonymousUser(OnCompleteListener listener) {
        store().edit()
                .putString("userId", UUID.randomUUID().toString())
                .putString("token", UUID.randomUUID().toString())
                .putBoolean("anonymous", true)
                .putLong("expiration", System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS)
                .apply();
        listener.onComplete();
    }

    public void loginWithFacebook(String facebookToken, OnCompleteListener listener) {
        if (getUserToken() == null) {
            listener.onError("no user");
            return;
        }
        store().edit().putBoolean("anonymous", false).apply();
        listener.onComplete();
    }

    public void postPushToken(String pushToken, PushTokenType type, OnCompleteListener listener) {
        store().edit().putString("pushToken", type + ":" + pushToken).apply();
        listener.onComplete();
    }

    public void logout() {
        store().edit().clear().apply();
    }

    public String getUserToken() {
        return store().getString("token", null);
    }

    public synchronized String getDeviceId() {
        String deviceId = store().getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            store().edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    public long getExpiration() {
        return store().getLong("expiration", 0);
    }

    public boolean isUserAnonymous() {
        return store().getBoolean("anonymous", true);
    }

    public String getCitizenUserId() {
        return store().getString("userId", null);
    }

    public List<String> getCachedUserPermissions() {
        String groups = store().getString("groups", "");
        return groups.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(groups.split(",")));
    }

    public Completable joinPermissionsGroup(String groupName) {
        return Completable.fromAction(() -> {
            if (getUserToken() == null) {
                throw new IllegalStateException("no user");
            }
            JoinPermissionGroupMutation mutation = new JoinPermissionGroupMutation(groupName, citizenAppId);
            List<String> groups = getCachedUserPermissions();
            if (!groups.contains(mutation.variables().groupName())) {
                groups.add(mutation.variables().groupName());
            }
            store().edit().putString("groups", TextUtils.join(",", groups)).apply();
        });
    }

    public Single<List<String>> fetchUserPermissions() {
        return Single.fromCallable(this::getCachedUserPermissions);
    }
}
