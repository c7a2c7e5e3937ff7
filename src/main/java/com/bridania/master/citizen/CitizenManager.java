/*
 * Wraps the Citizen singleton in static calls with simpler callbacks. Each async call turns
 * Citizen's callback, whose onError carries a message, into a local listener that gets no message.
 * loginIfNeeded chooses between creating an anonymous user, upgrading to a Facebook login, or
 * finishing at once, based on the stored user token and the Facebook token. postPushToken needs a
 * user token first, so it belongs after login, and its outcome is stored in the active app
 * preferences.
 */
package com.bridania.master.citizen;

import com.bridania.citizen.Citizen;
import com.bridania.citizen.PushTokenType;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.List;

public class CitizenManager {

    public static final String TAG = CitizenManager.class.getSimpleName();

    /**
     * These keys are matched by exact string equality in hasCitizenPermission against the user's
     * cached permissions.
     */
    public static final String LOCATION_PERMISSION = "LOCATION_TRACKING_ENABLED";
    public static final String PUSH_NOTIFICATIONS_PERMISSION = "PUSH_NOTIFICATIONS_ENABLED";
    public static final String FACEBOOK_PERMISSION = "FACEBOOK_ENABLED";
    public static final String USER_DATA_PERMISSION = "USER_DATA_ENABLED";
    public static final String USER_INDENTIFIER_PERMISSION = "USER_IDENTIFIER_DATA_ENABLED";
    public static final String SETTINGS_FEEDBACK_ENABLED = "SETTINGS_FEEDBACK_ENABLED";
    public static final String SETTINGS_SUPPORT_ENABLED = "SETTINGS_SUPPORT_ENABLED";

    public interface OnCompleteListener {
        void onComplete();
        void onError();
    }

    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Success and error both end in onFinish and the error text is dropped, so the caller cannot
     * tell whether initialization worked.
     */
    public static void initialize(String appId, String secret, String appToken, final OnFinishListener listener){
        Citizen.getInstance().initialize(appId, secret, appToken, new Citizen.OnCompleteListener() {
            @Override
            public void onComplete() {
                listener.onFinish();
            }

            @Override
            public void onError(String error) {
                listener.onFinish();
            }
        });
    }

    /**
     * No user token means an anonymous user is created. A token plus a Facebook token while still
     * anonymous means a Facebook login. Any other case completes at once with no network call.
     */
    public static void loginIfNeeded(final OnCompleteListener listener){
        if (getUserToken() == null) {
            createAnonymousUser(new OnCompleteListener() {
                @Override
                public void onComplete() {
                    listener.onComplete();
                }

                @Override
                public void onError() {
                    listener.onError();
                }
            });
        } else if (FacebookUtil.getAccessToken() != null && isUserAnonymous()){
            loginWithFacebook(FacebookUtil.getAccessToken(), new OnCompleteListener() {
                @Override
                public void onComplete() {
                    listener.onComplete();
                }

                @Override
                public void onError() {
                    listener.onError();
                }
            });
        } else {
            listener.onComplete();
        }
    }

    /**
     * The Citizen error message is discarded; callers only learn that creation failed.
     */
    public static void createAnonymousUser(final OnCompleteListener listener){
        Citizen.getInstance().createAnonymousUser(new Citizen.OnCompleteListener() {
            @Override
            public void onComplete() {
                listener.onComplete();
            }

            @Override
            public void onError(String error) {
                listener.onError();
            }
        });
    }

    public static void loginWithFacebook(String facebookToken, final OnCompleteListener listener){
        Citizen.getInstance().loginWithFacebook(facebookToken, new Citizen.OnCompleteListener() {
            @Override
            public void onComplete() {
                listener.onComplete();
            }

            @Override
            public void onError(String error) {
                listener.onError();
            }
        });
    }

    /**
     * Does nothing, not even update the preference, when there is no user token or the push token
     * is null or empty; otherwise the flag records whether this post succeeded.
     */
    public static void postPushToken(String pushToken){
        if (getUserToken() != null) {
            if (pushToken != null && !pushToken.isEmpty()) {
                // The token is always sent with type GCM.
                Citizen.getInstance().postPushToken(pushToken, PushTokenType.GCM, new Citizen.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        PreferencesFactory.getActiveAppPreferences().setPostedPushTokenToCitizen(true);
                    }

                    @Override
                    public void onError(String error) {
                        PreferencesFactory.getActiveAppPreferences().setPostedPushTokenToCitizen(false);
                    }
                });
            }
        }
    }

    public static void logout() {
        Citizen.getInstance().logout();
    }

    public static String getUserToken(){
        return Citizen.getInstance().getUserToken();
    }

    public static String getDeviceId(){
        return Citizen.getInstance().getDeviceId();
    }

    public static long getExpirationTime(){
        return Citizen.getInstance().getExpiration();
    }

    public static boolean isUserAnonymous(){
        return Citizen.getInstance().isUserAnonymous();
    }

    public static String getCitizenUserId(){
        return Citizen.getInstance().getCitizenUserId();
    }

    /**
     * Scans the whole cached list without stopping at a match; the result is true if any entry
     * equals the key. With cached ["USER_DATA_ENABLED"], asking for FACEBOOK_PERMISSION returns
     * false, and a null key also returns false.
     */
    public static boolean hasCitizenPermission(String permission){
        List<String> citizenPermissions = Citizen.getInstance().getCachedUserPermissions();
        boolean hasCitizenPermission = false;

        for(int i =0; i < citizenPermissions.size(); i++) {
            if (citizenPermissions.get(i).equals(permission)) {
                hasCitizenPermission = true;
            }
        }
        return hasCitizenPermission;
    }

}
