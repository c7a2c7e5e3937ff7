package com.bridania.master.facebook;

import com.facebook.AccessToken;

/**
 * Facebook sign-in state as the app uses it.
 */
public class FacebookUtil {

    /**
     * The current Facebook access token, or null when nobody is signed in.
     */
    public static String getAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Returns only the token string, not its expiry or permissions.
        return token == null ? null : token.getToken();
    }
}
