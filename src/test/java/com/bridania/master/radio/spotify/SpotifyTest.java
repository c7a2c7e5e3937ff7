/*
 * Drives the Spotify sign-up and login buttons on the home screen's Spotify tab against a local
 * backend. It checks what a login saves or reports and how SpotifyJsonRequest authenticates. login
 * clicks the button and returns the intent the home screen started for a result; answer runs
 * LoginActivity on that intent and feeds its result back. LoginActivity refuses sign-in until
 * setSignInAllowed(true) is called, and tearDown turns it off again so each test starts refused.
 */
package com.bridania.master.radio.spotify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bridania.master.AppTestSupport;
import com.bridania.master.R;
import com.bridania.master.api.DataFetcher;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.home.HomeActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.web.WebActivity;
import com.spotify.sdk.android.authentication.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class SpotifyTest {
    private Application app;
    private LocalBackend backend;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.reset();
        // The package import runs before any screen is opened or the backend is started.
        AppTestSupport.importPackage();
        backend = AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
        // Clearing the flag keeps a test that allowed sign-in from affecting the next one.
        LoginActivity.setSignInAllowed(false);
    }

    /** Runs the sign-in screen the login opened and hands its answer back to the home screen. */
    private static void answer(HomeActivity home, ShadowActivity.IntentForResult login) {
        Activity signIn = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        // The result is handed back with the login's own intent, so the home screen matches it to
        // the request it made.
        shadowOf(home).receiveResult(login.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    private static ShadowActivity.IntentForResult login(HomeActivity home) {
        home.findViewById(R.id.spotify_login_btn).performClick();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    @Test
    public void signUpOpensItsPageAndLoginSwapsTheCodeAndSavesTheTokensAndProfile() throws Exception {
        HomeActivity home = AppTestSupport.openHomeTab("Spotify");
        home.findViewById(R.id.spotify_signup_btn).performClick();
        Intent signUp = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("https://www.spotify.com/signup/", signUp.getStringExtra(WebActivity.EXTRA_URL));

        ShadowActivity.IntentForResult login = login(home);
        // The home screen starts the login with request code 1138; the last test shows that a
        // result with another code is ignored.
        assertEquals(1138, login.requestCode);
        assertEquals("festival-spotify-client", login.intent.getStringExtra(LoginActivity.EXTRA_CLIENT_ID));
        assertEquals("festival-app://spotify-callback", login.intent.getStringExtra(LoginActivity.EXTRA_REDIRECT_URI));
        assertArrayEquals(new String[] {"user-read-private", "playlist-read-private", "streaming", "user-read-email"},
                login.intent.getStringArrayExtra(LoginActivity.EXTRA_SCOPES));

        // Once sign-in is allowed, LoginActivity returns a code that the app swaps for tokens at
        // the local backend.
        LoginActivity.setSignInAllowed(true);
        answer(home, login);
        // The swap finishes after the result is received, so the test waits until the finished
        // toast is the latest one.
        AppTestSupport.waitFor(() -> app.getString(R.string.spotify_login_finished).equals(ShadowToast.getTextOfLatestToast()));
        SharedPreferences user = app.getSharedPreferences("FestUserPreferences", Context.MODE_PRIVATE);
        assertEquals("access-local-test-user", PreferencesFactory.getFestUserPreferences().getSpotifyToken());
        // The refresh token and profile fields are read from the stored file directly; only the
        // access token is read through FestUserPreferences.
        assertEquals("refresh-local-test-user", user.getString("FU_SPOTIFY_REFRESH_TOKEN", null));
        assertEquals("Festival Fan", user.getString("FU_SPOTIFY_DISPLAY_NAME", null));
        assertEquals("fan@example.com", user.getString("FU_SPOTIFY_EMAIL", null));
        assertEquals("festivalfan", user.getString("FU_SPOTIFY_ID", null));
        assertEquals("premium", user.getString("FU_SPOTIFY_PRODUCT_TYPE", null));
        assertTrue(user.getBoolean("FU_SPOTIFY_PREMIUM", false));
        assertEquals("GB", user.getString("FU_SPOTIFY_COUNTRY_CODE", null));
    }

    @Test
    public void aRefusedOrFailedLoginReports403ACancelledOne405AndOtherResultsAreIgnored() throws Exception {
        HomeActivity home = AppTestSupport.openHomeTab("Spotify");
        // Sign-in is still refused here, and the refusal is reported as 403.
        answer(home, login(home));
        AppTestSupport.waitFor(() -> app.getString(R.string.spotify_login_failed, 403).equals(ShadowToast.getTextOfLatestToast()));

        // Signed in, but the swap service cannot be reached.
        LoginActivity.setSignInAllowed(true);
        backend.stop();
        // Resetting the toasts makes the wait below need a new 403 toast rather than the one
        // already shown.
        ShadowToast.reset();
        answer(home, login(home));
        AppTestSupport.waitFor(() -> app.getString(R.string.spotify_login_failed, 403).equals(ShadowToast.getTextOfLatestToast()));
        // No access token is saved when the swap fails.
        assertNull(PreferencesFactory.getFestUserPreferences().getSpotifyToken());

        ShadowToast.reset();
        ShadowActivity.IntentForResult cancelled = login(home);
        // A cancelled result is reported as 405 at once, with no wait needed.
        shadowOf(home).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.spotify_login_failed, 405), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // 1139 is not the login request code, so no toast is shown.
        shadowOf(home).callOnActivityResult(1139, Activity.RESULT_OK, new Intent());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void spotifyJsonRequestsSendTheBearerTokenAndReadTheGzippedReply() throws Exception {
        String swapUrl = PreferencesFactory.getGlobalPreferences().getSpotifySwapApiUrl() + "1/swap";
        String profileUrl = PreferencesFactory.getGlobalPreferences().getSpotifyProfileUrl();
        // The swap is called directly with the code volley, and its saved body gives the access
        // token the requests below send.
        SpotifyUtils.saveSwapResponse(FestApiClient.getInstance().getService().swapSpotifyCode(swapUrl, "volley").blockingGet().body());

        // One-element arrays let the lambdas record the reply or the error.
        JSONObject[] reply = new JSONObject[1];
        VolleyError[] error = new VolleyError[1];
        DataFetcher fetcher = DataFetcher.getInstance(app);
        try {
            fetcher.addToRequestQueue(new SpotifyJsonRequest(Request.Method.GET, profileUrl, null, r -> reply[0] = r, e -> error[0] = e));
            AppTestSupport.waitFor(() -> reply[0] != null || error[0] != null);
            assertEquals("festivalfan", reply[0].getString("id"));
            // The reply is also kept in the fetcher's cache under its URL and method.
            assertNotNull(fetcher.getURLFromCache(profileUrl, Request.Method.GET));

            // A token the service never handed out is refused.
            PreferencesFactory.getFestUserPreferences().setSpotifyToken("access-unknown");
            fetcher.addToRequestQueue(new SpotifyJsonRequest(Request.Method.GET, profileUrl, null, r -> reply[0] = r, e -> error[0] = e));
            // error is still null after the first request succeeded, so this wait ends on the
            // refusal.
            AppTestSupport.waitFor(() -> error[0] != null);
            assertTrue(error[0] instanceof AuthFailureError);
        } finally {
            // Stopping the queue in finally ends its dispatcher threads even when an assertion
            // fails.
            fetcher.getRequestQueue().stop();
        }
    }
}
