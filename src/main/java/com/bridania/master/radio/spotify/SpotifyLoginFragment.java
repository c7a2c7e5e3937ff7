/*
 * Screen that invites the user to log in to or sign up for Spotify, with body text filled from the
 * festival name. Login starts the Spotify authorization flow through SpotifyUtils. Sign up opens
 * the signup URL from global preferences in WebActivity, and the down control goes back. Each
 * button click and each resume is reported to analytics.
 */
package com.bridania.master.radio.spotify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestButton;
import com.bridania.master.web.WebActivity;

public class SpotifyLoginFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.spotify_login_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FestButton login_btn = view.findViewById(R.id.spotify_login_btn);
        FestButton signup_btn = view.findViewById(R.id.spotify_signup_btn);
        ImageView down = view.findViewById(R.id.down);
        TextView tv = view.findViewById(R.id.spotify_body_text_1);

        String festivalName = PreferencesFactory.getGlobalPreferences().getFestivalName();
        // The string resource takes the festival name as its format argument.
        tv.setText(getString(R.string.spotify_landing_top_body, festivalName));

        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling, so closing behaves the same as the
                // system back action.
                getActivity().onBackPressed();
            }
        });


        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManagerVersion4.trackEvent(getActivity(),
                        getString(R.string.analytics_category_spotify),
                        getString(R.string.analytics_action_login),
                        getString(R.string.analytics_label_click));
                // Opens the authorization activity; nothing happens if the client id or redirect
                // URI is missing, and the token exchange is done by SpotifyUtils.setSpotifyToken
                // once the activity result is passed to it.
                SpotifyUtils.loginToSpotify(getActivity());
            }
        });

        signup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManagerVersion4.trackEvent(getActivity(),
                        getString(R.string.analytics_category_spotify),
                        getString(R.string.analytics_action_sign_up),
                        getString(R.string.analytics_label_click));
                String url = PreferencesFactory.getGlobalPreferences().getSpotifySignupUrl();
                startActivity(WebActivity.createIntent(getActivity(), url, null));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the login or signup screen counts as another
        // view.
        AnalyticsManagerVersion4.trackScreenView(getContext(), this.getClass());
    }
}
