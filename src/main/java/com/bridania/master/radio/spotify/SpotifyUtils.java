/*
 * Drives Spotify login: loginToSpotify opens the authorization activity for an authorization code,
 * and setSpotifyToken handles that activity's result. A returned code is swapped for access and
 * refresh tokens through the backend and the tokens are saved. The profile is then fetched with
 * the new access token and saved, and the listener is told on the main thread. User preferences
 * are the shared state, and the saved access token is what SpotifyJsonRequest later sends. The
 * request code passed to openLoginActivity and the one checked in setSpotifyToken must stay equal.
 */
package com.bridania.master.radio.spotify;

import android.app.Activity;
import android.content.Intent;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.model.RefreshResponse;
import com.bridania.master.radio.spotify.model.SpotifyUser;
import com.bridania.master.radio.spotify.model.SwapResponse;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class SpotifyUtils {
    public static final String TAG = "Spotify Utils";

    public static void setSpotifyToken(int requestCode, int resultCode, Intent data, final SpotifyApiClient.OnGetSpotifyUserInfoListener infoListener) {
        // Results with any other request code are ignored without calling the listener.
        if (requestCode == 1138) {
            AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, data);

            switch (response.getType()) {
                case CODE: {

                    // Built by plain concatenation: with app id abc the URL is the swap base
                    // followed by abc/swap, so the base must carry any trailing separator.
                    String url = PreferencesFactory.getGlobalPreferences().getSpotifySwapApiUrl() +
                            PreferencesFactory.getActiveAppPreferences().getAppId() +
                            "/swap";

                    // The network call runs on a new thread and the flatMap, including the token
                    // save, on another new thread; only the listener callbacks are moved to the
                    // main thread.
                    FestApiClient.getInstance()
                            .getService()
                            .swapSpotifyCode(url, response.getCode())
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(Schedulers.newThread())
                            .flatMap(result -> fetchSpotifyUser(result))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    result -> notifySpotifyUserResult(infoListener, result),
                                    error -> notifySpotifyUserError(infoListener, error)
                            );
                    break;
                }
                // An ERROR response reports 403; cancellation or any other response type falls to
                // default and reports 405.
                case ERROR: {
                    infoListener.onError(403);
                    break;
                }
                default: {
                    infoListener.onError(405);
                }
            }
        }
    }

    private static SingleSource<Response<SpotifyUser>> fetchSpotifyUser(Response<SwapResponse> swapResult) throws Exception {
        if (swapResult.isSuccessful()) {
            SwapResponse response = swapResult.body();
            // Tokens are saved before the profile request, so they persist even if fetching the
            // profile fails.
            saveSwapResponse(response);

            return FestApiClient.getInstance().getService()
                    .getSpotifyUser(PreferencesFactory.getGlobalPreferences().getSpotifyProfileUrl(), "Bearer " + response.getAccessToken());
        } else {
            // A non-successful swap becomes an error, which reaches notifySpotifyUserError and
            // reports 403.
            return Single.error(new Throwable());
        }
    }

    private static void notifySpotifyUserResult(SpotifyApiClient.OnGetSpotifyUserInfoListener infoListener, Response<SpotifyUser> result) throws Exception {
        if (result.isSuccessful()) {
            saveSpotifyUser(result.body());
            infoListener.onFinished();
        } else {
            infoListener.onError(403);
        }
    }

    private static void notifySpotifyUserError(SpotifyApiClient.OnGetSpotifyUserInfoListener infoListener, Throwable throwable) throws Exception {
        infoListener.onError(403);
    }

    public static void saveSpotifyUser(SpotifyUser response) {
        PreferencesFactory.getFestUserPreferences().setSpotifyDisplayName(response.getDisplayName());
        PreferencesFactory.getFestUserPreferences().setSpotifyEmail(response.getEmail());
        PreferencesFactory.getFestUserPreferences().setSpotifyId(response.getId());
        PreferencesFactory.getFestUserPreferences().setSpotifyProductType(response.getProduct());
        // Premium is true only for an exact, case-sensitive premium product value.
        PreferencesFactory.getFestUserPreferences().setSpotifyPremium(response.getProduct().equals("premium"));
        PreferencesFactory.getFestUserPreferences().setSpotifyCountryCode(response.getCountry());
    }

    public static void saveSwapResponse(SwapResponse response) {
        PreferencesFactory.getFestUserPreferences().setSpotifyToken(response.getAccessToken());
        PreferencesFactory.getFestUserPreferences().setSpotifyRefreshToken(response.getRefreshToken());
    }

    public static void saveRefreshResponse(RefreshResponse response) {
        // Replaces only the access token; the stored refresh token is kept.
        PreferencesFactory.getFestUserPreferences().setSpotifyToken(response.getAccessToken());
    }

    public static void loginToSpotify(Activity activity) {
        String spotifyClientId = PreferencesFactory.getActiveAppPreferences().getSpotifyClientId();
        String spotifyRedirectUri = PreferencesFactory.getActiveAppPreferences().getSpotifyRedirectUri();

        // If either value is missing the method returns without opening anything and without any
        // callback.
        if (spotifyClientId != null && spotifyRedirectUri != null) {
            // Type CODE asks for an authorization code, which is the case setSpotifyToken swaps
            // for tokens, with four scopes requested.
            AuthenticationClient.openLoginActivity(
                    activity,
                    1138,
                    new AuthenticationRequest.Builder(spotifyClientId, AuthenticationResponse.Type.CODE, spotifyRedirectUri)
                            .setScopes(new String[]{"user-read-private",
                                    "playlist-read-private",
                                    "streaming",
                                    "user-read-email"
                            })
                            .build()
            );
        }
    }
}
