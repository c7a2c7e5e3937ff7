/*
 * Hosts the live chat web view fragment and passes it URL arguments that LiveChatViewModel builds
 * from the room, message and thread IDs in the launching intent. On a fresh start it shows a
 * spinner, asks CitizenManager to log in if needed, and shows the chat whether the login succeeds
 * or fails; after recreation it reuses the fragment found under the "live_chat" tag. Back presses
 * go to the web page until the page reports through onBackButtonPressed, after which the activity
 * handles back itself.
 */
package com.bridania.master.livechat;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.citizen.CitizenManager;

public class LiveChatActivity extends BaseActivity implements LiveChatWebViewFragment.OnBackPressedListener {

    /**
     * Intent extra keys read in onCreate; any of them may be missing, and LiveChatViewModel then
     * picks the route from the ones present.
     */
    public static final String LIVECHAT_ROOM_ID = "livechat_room_id";
    public static final String LIVECHAT_MESSAGE_ID = "livechat_message_id";
    public static final String LIVECHAT_THREAD_ID = "livechat_thread_id";

    /**
     * Once set, it is never cleared, so every later back press skips the web page.
     */
    private boolean backPressHandled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.livechat_activity);

        final String roomId = getIntent().getStringExtra(LIVECHAT_ROOM_ID);
        final String messageId = getIntent().getStringExtra(LIVECHAT_MESSAGE_ID);
        final String threadId = getIntent().getStringExtra(LIVECHAT_THREAD_ID);

        final LiveChatViewModel viewModel = ViewModelProviders.of(this).get(LiveChatViewModel.class);
        // urlArgs is null when no ID is present, and the fragment then loads the chat without a
        // route.
        final String urlArgs = viewModel.createUrlArgs(roomId, messageId, threadId);

        this.setTitle(getString(R.string.livechat_title));

        final ProgressBar progressBar = findViewById(R.id.progress_bar);

        // Only a fresh start waits for login; after recreation the chat is shown at once.
        if (savedInstanceState == null) {
            progressBar.setVisibility(View.VISIBLE);

            // Both outcomes show the chat, so after a failed login it still opens with
            // CitizenManager's current values.
            CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {
                @Override
                public void onComplete() {
                    progressBar.setVisibility(View.GONE);
                    showChatFragment(new LiveChatWebViewFragment(), urlArgs);
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                    showChatFragment(new LiveChatWebViewFragment(), urlArgs);
                }
            });
        }
        else {
            // A restored fragment is reused and given the arguments again; if none was restored, a
            // new one is made.
            LiveChatWebViewFragment fragment = (LiveChatWebViewFragment) getSupportFragmentManager().findFragmentByTag("live_chat");

            if (fragment != null) {
                showChatFragment(fragment, urlArgs);
            }
            else {
                fragment = new LiveChatWebViewFragment();
                showChatFragment(fragment, urlArgs);
            }

            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The "live_chat" tag must match the lookups in onCreate and onBackPressed. A login answer that
     * arrives after the state was saved still shows the chat; once the activity is destroyed the
     * transaction is dropped, and the recreated activity shows its own.
     */
    private void showChatFragment(LiveChatWebViewFragment fragment, String args) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        Bundle argsBundle = new Bundle();
        argsBundle.putString(LiveChatWebViewFragment.LIVECHAT_URL_ARGS, args);
        fragment.setArguments(argsBundle);

        fragmentTransaction.replace(R.id.container, fragment, "live_chat");
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public void onBackPressed() {

        LiveChatWebViewFragment fragment = (LiveChatWebViewFragment)
                getSupportFragmentManager().findFragmentByTag("live_chat");

        // Back goes into the web page only while the chat itself is on screen. During the loading
        // page or the no-connection view, or after the page has asked to go back, the default
        // handling runs.
        if (!backPressHandled && fragment != null && !fragment.isOnLoadingScreen()) {
            fragment.onBackPressed();

        } else {
            super.onBackPressed();

        }
    }

    @Override
    public void onBackButtonPressed() {
        // Called by the fragment when the page requests going back. The flag makes the following
        // onBackPressed skip the fragment, so the page is not asked again.
        backPressHandled = true;
        onBackPressed();
    }

}
