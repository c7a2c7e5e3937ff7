// Stand-in for the Facebook SDK's LoginManager (Facebook sign-in is not available here): no sign-in screen; the answer comes at once, through the fragment's onActivityResult, and is a local test user only while sign-in is allowed (setSignInAllowed, or -Dfacebook.signIn=true), else a cancel
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 0xface;
    private static final String EXTRA_TOKEN = "token";
    private static final LoginManager INSTANCE = new LoginManager();

    private static boolean signInAllowed = Boolean.getBoolean("facebook.signIn");

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public static void setSignInAllowed(boolean allowed) {
        signInAllowed = allowed;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra(EXTRA_TOKEN)));
                callback.onSuccess(new LoginResult());
            } else {
                callback.onCancel();
            }
        });
    }

    /**
     * The permissions are ignored here. The Facebook SDK asks the user to grant them on its
     * sign-in screen.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        int resultCode = signInAllowed ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        Intent data = new Intent().putExtra(EXTRA_TOKEN, "local-test-user");
        new Handler(Looper.getMainLooper()).post(() -> fragment.onActivityResult(REQUEST_CODE, resultCode, data));
    }
}
