// Stand-in for the Spotify auth SDK's AuthenticationClient (Spotify sign-in is not available here): opening login starts LoginActivity for a result; the response is read from the result intent
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;

public class AuthenticationClient {

    public static void openLoginActivity(Activity activity, int requestCode, AuthenticationRequest request) {
        activity.startActivityForResult(LoginActivity.getAuthIntent(activity, request), requestCode);
    }

    /**
     * EMPTY when the login was left without an answer (cancelled).
     */
    public static AuthenticationResponse getResponse(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra(LoginActivity.EXTRA_RESPONSE_TYPE)) {
            return new AuthenticationResponse(AuthenticationResponse.Type.EMPTY, null);
        }
        return new AuthenticationResponse(AuthenticationResponse.Type.valueOf(data.getStringExtra(LoginActivity.EXTRA_RESPONSE_TYPE)),
                data.getStringExtra(LoginActivity.EXTRA_CODE));
    }
}
