package com.bridania.master.facebook;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

/**
 * Facebook sign-in for a screen: a fragment without a view, one per fragment manager, that runs
 * the sign-in (its result comes back through onActivityResult) and reports how it ended. A
 * finished sign-in leaves its token in FacebookUtil.getAccessToken().
 */
public class FacebookFragment extends Fragment {

    private static final String TAG = "FacebookFragment";
    /** The profile, and the friends the map shows. */
    private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "user_friends");

    /**
     * Each fragment instance makes its own, so a recreated fragment has no callback registered
     * until the next login.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public interface FacebookCallbackListener {
        void onFinished();

        void onCanceled();

        void onError();
    }

    /**
     * The fragment manager's FacebookFragment; one is added when it has none.
     */
    public static FacebookFragment getInstance(FragmentManager fragmentManager) {
        FacebookFragment fragment = (FacebookFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new FacebookFragment();
            // Added without a view under TAG, so later calls on the same manager can find it by
            // that tag.
            fragmentManager.beginTransaction().add(fragment, TAG).commit();
        }
        return fragment;
    }

    public void loginWithCallback(final FacebookCallbackListener listener) {
        // The callback goes on this fragment's own manager, which only onActivityResult below
        // feeds.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                listener.onFinished();
            }

            @Override
            public void onCancel() {
                listener.onCanceled();
            }

            @Override
            public void onError(FacebookException error) {
                listener.onError();
            }
        });
        // Passing the fragment makes the sign-in result come back to this fragment's
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, READ_PERMISSIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the registered callback never runs and the listener is never told.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
