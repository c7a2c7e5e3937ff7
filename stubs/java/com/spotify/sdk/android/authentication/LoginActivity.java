// Stand-in for the Spotify auth SDK's LoginActivity (Spotify sign-in is not available here): shows no sign-in screen and answers at once, with a code for a local test user while sign-in is allowed (setSignInAllowed, or -Dspotify.signIn=true), else with the error access_denied
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LoginActivity extends Activity {
    public static final String EXTRA_CLIENT_ID = "client_id";
    public static final String EXTRA_REDIRECT_URI = "redirect_uri";
    public static final String EXTRA_SCOPES = "scopes";
    static final String EXTRA_RESPONSE_TYPE = "response_type";
    static final String EXTRA_CODE = "code";

    private static boolean signInAllowed = Boolean.getBoolean("spotify.signIn");

    public static void setSignInAllowed(boolean allowed) {
        signInAllowed = allowed;
    }

    static Intent getAuthIntent(Context context, AuthenticationRequest request) {
        return new Intent(context, LoginActivity.class)
                .putExtra(EXTRA_CLIENT_ID, request.clientId)
                .putExtra(EXTRA_REDIRECT_URI, request.redirectUri)
                .putExtra(EXTRA_SCOPES, request.scopes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        if (signInAllowed) {
            answer.putExtra(EXTRA_RESPONSE_TYPE, AuthenticationResponse.Type.CODE.name())
                    .putExtra(EXTRA_CODE, "local-test-user");
        } else {
            answer.putExtra(EXTRA_RESPONSE_TYPE, AuthenticationResponse.Type.ERROR.name());
        }
        setResult(RESULT_OK, answer);
        finish();
    }
}
