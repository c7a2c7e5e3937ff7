/*
 * Robolectric tests of the live chat screen, each run against a local backend started in setUp and
 * stopped in tearDown, which also resets the Facebook sign-in state. The tests drive the screen
 * through its WebView's client and chrome client, taken from Robolectric shadows. They call the
 * client callbacks directly (load errors, page finished, URL overrides, file chooser) and check
 * loaded URLs, view visibility, toasts and started activities. Permission and chooser flows are
 * simulated by finding the matching started-for-result intent and feeding a result back to the
 * activity.
 */
package com.bridania.master.livechat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import com.bridania.master.AppTestSupport;
import com.bridania.master.R;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.home.HomeActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {
    private Application app;
    private LocalBackend backend;

    @Before
    public void setUp() throws Exception {
        // Resets the app, imports the package and only then starts the backend, so the chat URL
        // points at a running server.
        app = AppTestSupport.reset();
        AppTestSupport.importPackage();
        backend = AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
        // Turns the sign-in switch off and clears the token, so a sign-in in one test does not
        // carry over to the next.
        LoginManager.setSignInAllowed(false);
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Builds the expected chat URL from the citizen values current at the time of the call. It is
     * called after the screen opens, because opening sets those values.
     */
    private String chatUrl() {
        return backend.baseUrl() + "livechat?isNative=true&citizenAnonymous=" + CitizenManager.isUserAnonymous()
                + "&citizenExpiration=" + CitizenManager.getExpirationTime() + "&citizenToken=" + CitizenManager.getUserToken();
    }

    private static LiveChatActivity open(Intent intent) {
        return Robolectric.buildActivity(LiveChatActivity.class, intent).setup().get();
    }

    private LiveChatActivity open() {
        return open(new Intent(app, LiveChatActivity.class));
    }

    private static WebView chat(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static WebViewClient client(Activity activity) {
        return shadowOf(chat(activity)).getWebViewClient();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void theHomeMenuOpensTheChatSignedInWithTheCitizenArgumentsAndTheIntentsRoute() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // Looks the entry up by its title; if no item has that title, entry stays -1 and the
        // assertion below fails.
        int entry = -1;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals("Live Chat")) {
                entry = menu.getItem(i).getItemId();
            }
        }
        assertTrue(menu.performIdentifierAction(entry, 0));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveChatActivity.class.getName(), intent.getComponent().getClassName());

        LiveChatActivity chat = open(intent);
        // Opening the chat leaves a citizen token in place, and that token appears in the loaded
        // URL.
        assertNotNull(CitizenManager.getUserToken());
        assertEquals(chatUrl(), shadowOf(chat(chat)).getLastLoadedUrl());
        // While the chat loads, the progress bar is hidden and a separate loading WebView shows a
        // loading page.
        assertEquals(View.GONE, visibility(chat, R.id.progress_bar));
        assertEquals(View.VISIBLE, visibility(chat, R.id.loading_webview));
        assertTrue(shadowOf((WebView) chat.findViewById(R.id.loading_webview)).getLastLoadData().data.contains("Loading the chat"));

        // With a room, a message and a thread all given, the thread wins: the route is
        // PrivateMessage with only the thread id.
        LiveChatActivity thread = open(new Intent(app, LiveChatActivity.class).putExtra(LiveChatActivity.LIVECHAT_ROOM_ID, "lobby")
                .putExtra(LiveChatActivity.LIVECHAT_MESSAGE_ID, "55").putExtra(LiveChatActivity.LIVECHAT_THREAD_ID, "7"));
        assertEquals(chatUrl() + "&route=PrivateMessage&params={\"thread_id\":\"7\"}", shadowOf(chat(thread)).getLastLoadedUrl());
    }

    @Test
    public void theRouteIsTheThreadElseTheMessageInItsRoomElseTheRoom() {
        LiveChatViewModel model = new LiveChatViewModel();
        // An empty thread id counts as absent, so the message inside its room gives the Comments
        // route.
        assertEquals("&route=Comments&params={\"message_id\":\"55\",\"room\":\"lobby\"}", model.createUrlArgs("lobby", "55", ""));
        // A null message leaves no route, just the room in the params.
        assertEquals("&params={\"room\":\"lobby\"}", model.createUrlArgs("lobby", null, ""));
        // With no room, message or thread, there are no arguments to add, and the method returns
        // null.
        assertNull(model.createUrlArgs("", "", null));
    }

    @Test
    public void offlineItShowsNoConnectionAndRetryLoadsTheChatOnceTheNetworkIsBack() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // Keeps the online network info so that it can be restored after the screen has been
        // opened offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        LiveChatActivity chat = open();
        assertEquals(View.VISIBLE, visibility(chat, R.id.no_connection_layout));
        // Offline, the chat page is never requested.
        assertNull(shadowOf(chat(chat)).getLastLoadedUrl());

        network.setActiveNetworkInfo(online);
        chat.findViewById(R.id.retry_btn).performClick();
        assertEquals(View.GONE, visibility(chat, R.id.no_connection_layout));
        assertEquals(chatUrl(), shadowOf(chat(chat)).getLastLoadedUrl());

        // A failed load hides the chat behind the retry screen; Retry brings the chat back.
        client(chat).onReceivedError(chat(chat), WebViewClient.ERROR_CONNECT, "refused", chatUrl());
        assertEquals(View.VISIBLE, visibility(chat, R.id.no_connection_layout));
        chat.findViewById(R.id.retry_btn).performClick();
        assertEquals(View.VISIBLE, visibility(chat, R.id.webview));
        assertEquals(View.GONE, visibility(chat, R.id.no_connection_layout));
    }

    @Test
    public void thePagesLinksGoBackSignInWithFacebookOrOpenInACustomTab() throws Exception {
        LiveChatActivity chat = open();
        WebView page = chat(chat);

        // A cancelled Facebook sign-in leaves the chat as it is; a finished one reloads it.
        page.loadUrl("about:blank");
        // The sign-in link is handled by the screen even when sign-in is refused, and the page
        // stays on the marker.
        assertTrue(client(chat).shouldOverrideUrlLoading(page, backend.baseUrl() + "livechat-facebook-login"));
        AppTestSupport.waitFor(() -> true);
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
        // With sign-in allowed, the same link signs in, reloads the chat URL and leaves an access
        // token.
        LoginManager.setSignInAllowed(true);
        client(chat).shouldOverrideUrlLoading(page, backend.baseUrl() + "livechat-facebook-login");
        AppTestSupport.waitFor(() -> !"about:blank".equals(shadowOf(page).getLastLoadedUrl()));
        assertEquals(chatUrl(), shadowOf(page).getLastLoadedUrl());
        assertNotNull(FacebookUtil.getAccessToken());

        // Other links open in a custom tab, which carries a session and the festival colour, while
        // the chat stays open.
        assertTrue(client(chat).shouldOverrideUrlLoading(page, "https://festival.example/rules"));
        Intent tab = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse("https://festival.example/rules"), tab.getData());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertEquals(app.getColor(R.color.main_fest_color), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        assertFalse(chat.isFinishing());

        // The go-back link finishes the screen.
        assertTrue(client(chat).shouldOverrideUrlLoading(page, backend.baseUrl() + "livechat-go-back"));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void backAsksThePageToGoBackOnlyOnceTheChatHasLoaded() {
        LiveChatActivity chat = open();
        WebView loading = chat.findViewById(R.id.loading_webview);
        // The loading page finishing leaves it up, so Back still closes the screen.
        client(chat).onPageFinished(loading, "about:blank");
        chat.onBackPressed();
        assertTrue(chat.isFinishing());

        // The first activity has finished, so a new one is opened.
        chat = open();
        // Once the chat page itself finishes loading, the loading view is hidden. Back then runs
        // the page's own go-back function instead of closing the screen.
        client(chat).onPageFinished(chat(chat), chatUrl());
        assertEquals(View.GONE, visibility(chat, R.id.loading_webview));
        chat.onBackPressed();
        assertEquals("javascript:androidGoBack();", shadowOf(chat(chat)).getLastLoadedUrl());
        assertFalse(chat.isFinishing());
    }

    /**
     * Records every value that the file chooser callback receives, indexed in call order; a null
     * entry means nothing was handed back.
     */
    private static final class Picked {
        final List<Uri[]> values = new ArrayList<>();

        void chooseFile(LiveChatActivity chat) {
            WebView page = chat(chat);
            // Passes null file chooser params. Returning true means the screen has taken the
            // callback and will call it later.
            assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, values::add, null));
        }
    }

    /** The next activity the screen started for its result with the given action. */
    private static ShadowActivity.IntentForResult started(LiveChatActivity chat, String action) {
        ShadowActivity.IntentForResult started;
        // Skips other started-for-result intents until one has the wanted action. If none remains,
        // the shadow returns null and the loop throws.
        do {
            started = shadowOf(chat).getNextStartedActivityForResult();
        } while (!action.equals(started.intent.getAction()));
        return started;
    }

    /** Answers the pending permission request with the given grant, as the system's permission screen does. */
    private void answerPermissions(LiveChatActivity chat, boolean grant) {
        String[] asked = shadowOf(chat).getLastRequestedPermission().requestedPermissions;
        // The screen must ask for the camera and storage permissions together, in this order.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        if (grant) {
            // Grants the permissions in the shadow application before the result is delivered, so
            // any later permission check by the screen passes.
            shadowOf(app).grantPermissions(asked);
        }
        int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // The permission request appears as a started-for-result intent with the
        // request-permissions action. The reply extras mimic the system's answer, with one result
        // for each of the two permissions.
        shadowOf(chat).receiveResult(started(chat, "android.content.pm.action.REQUEST_PERMISSIONS").intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {answer, answer}));
    }

    private static ShadowActivity.IntentForResult chooser(LiveChatActivity chat) {
        return started(chat, Intent.ACTION_CHOOSER);
    }

    @Test
    public void theFileChooserAsksForPermissionsOffersCameraAndGalleryAndHandsBackThePick() {
        LiveChatActivity chat = open();
        Picked picked = new Picked();
        picked.chooseFile(chat);
        answerPermissions(chat, true);

        // The chooser wraps a camera capture intent whose output URI comes from the app's file
        // provider, and it offers a gallery pick as an extra initial intent.
        ShadowActivity.IntentForResult chooser = chooser(chat);
        Intent camera = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.bridania.master.fileprovider", photo.getAuthority());
        Parcelable[] gallery = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(Intent.ACTION_PICK, ((Intent) gallery[0]).getAction());

        Uri image = Uri.parse("content://media/external/images/media/12");
        // A picked image's data URI is handed back as a one-element array.
        shadowOf(chat).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[] {image}, picked.values.get(0));

        // Granted now: the chooser comes at once; a cancelled pick hands back nothing.
        picked.chooseFile(chat);
        shadowOf(chat).receiveResult(chooser(chat).intent, Activity.RESULT_CANCELED, null);
        assertNull(picked.values.get(1));
    }

    @Test
    public void aPhotoTakenGoesBackUnderItsFileUriAndRefusedPermissionsHandBackNothing() {
        LiveChatActivity chat = open();
        Picked picked = new Picked();
        picked.chooseFile(chat);
        // A refusal hands back null and shows the permission-denied toast.
        answerPermissions(chat, false);
        assertNull(picked.values.get(0));
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());

        // After a refusal, the next choice asks for the permissions again.
        picked.chooseFile(chat);
        answerPermissions(chat, true);
        ShadowActivity.IntentForResult chooser = chooser(chat);
        Uri photo = ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A camera result comes back with no data, so the screen hands back the output URI it
        // created for the photo.
        shadowOf(chat).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {photo}, picked.values.get(1));
    }
}
