/*
 * Shows the live chat web page in a WebView, with a cached local page on top while it loads and a
 * no-connection layout with a retry button. loadChatUrl appends the activity's URL arguments after
 * the citizen login values. The web view client intercepts a login marker and a go-back marker in
 * URLs and opens every other link in a custom tab. When the page opens a file chooser, the
 * fragment requests camera and storage permission, offers camera or gallery, and delivers the
 * chosen image URI to the stored filePathCallback. The pending camera URI and the last URL are
 * saved with the instance state so a recreated fragment can pick up again.
 */
package com.bridania.master.livechat;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.camera.CameraUtils;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.filefetcher.AssetFile;
import com.bridania.master.filefetcher.FileFetcher;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.web.BaseWebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LiveChatWebViewFragment extends BaseFragment {

    public static final String LIVECHAT_URL_ARGS = "livechat_url_args";

    private WebView webView;
    /**
     * Shows the cached page over the chat until the chat view finishes loading; isOnLoadingScreen
     * also reads its visibility.
     */
    private WebView loadingWebView;
    private LinearLayout noConnectionLayout;
    /**
     * The host activity, cast in onAttach; called when the page asks to go back.
     */
    private OnBackPressedListener backPressedListener;
    /**
     * Kept from onShowFileChooser until a result or a permission denial is delivered to it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Static, so it is shared by all instances. It is set when the camera intent is prepared and
     * used when the camera result carries no data URI.
     */
    private static Uri pendingImageUri;

    /**
     * Route arguments from the activity; when null, the chat loads without them.
     */
    private String urlArgs = null;

    public interface OnBackPressedListener {
        void onBackButtonPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.livechat_webview_layout, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        backPressedListener = castActivity(OnBackPressedListener.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        // onViewCreated has already run at this point, so webView and the layouts exist for the
        // code below.
        this.urlArgs = getArguments().getString(LIVECHAT_URL_ARGS, null);

        // onSaveInstanceState always writes the "file_uri" key, even for a null URI, so any
        // restored state takes this path. It reloads the last URL directly and skips the network
        // check and the cached page.
        if (savedInstance != null && savedInstance.containsKey("file_uri")) {
            pendingImageUri = savedInstance.getParcelable("file_uri");

            final String url = savedInstance.getString("last_url");

            webView.loadUrl(url);

        } else {
            refreshPage();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = view.findViewById(R.id.webview);
        loadingWebView = view.findViewById(R.id.loading_webview);
        LinearLayout exitBtnLayout = view.findViewById(R.id.exit_btn_layout);
        noConnectionLayout = view.findViewById(R.id.no_connection_layout);
        FestButton retryBtn = view.findViewById(R.id.retry_btn);
        Toolbar toolbar = view.findViewById(R.id.timeline_toolbar);


        // JavaScript is needed because back presses call androidGoBack in the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Chrome/4.0 Mobile Safari/534.30");
        webView.getSettings().setBuiltInZoomControls(false);

        // The chat view gets a client whose onPageFinished hides the loading view; it recognises
        // this view by the tag set below.
        webView.setWebViewClient(getWebViewClient(getActivity(), null));

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbackValue, FileChooserParams fileChooserParams) {
                // Stored before the permission check so that onActivityResult or
                // onRequestPermissionsResult can answer it later.
                filePathCallback = filePathCallbackValue;

                if (PermissionsManager.isCameraPermissionsGranted(getActivity())
                        && PermissionsManager.isWriteExternalStoragePermissionGranted(getActivity())) {
                    startImageChooser();

                } else {
                    // Only the missing permissions are requested, under request code 111, which
                    // onRequestPermissionsResult matches.
                    List<String> permissionsToRequest = new ArrayList<String>();

                    if (!PermissionsManager.isCameraPermissionsGranted(getContext())) {
                        permissionsToRequest.add(Manifest.permission.CAMERA);
                    }

                    if (!PermissionsManager.isWriteExternalStoragePermissionGranted(getContext())) {
                        permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    if (permissionsToRequest.size() > 0) {
                        String[] permissionArray = new String[permissionsToRequest.size()];
                        permissionArray = permissionsToRequest.toArray(permissionArray);

                        requestPermissions(permissionArray, 111);
                    }

                }
                // Returning true takes over the chooser, so the callback must later receive a
                // value or null.
                return true;
            }
        });
        webView.getSettings().setDomStorageEnabled(true);
        webView.setTag("livechat_webview_tag");
        webView.setVisibility(View.VISIBLE);
        noConnectionLayout.setVisibility(View.GONE);

        toolbar.setVisibility(View.GONE);

        retryBtn.setOnClickListener(this::onRetryClicked);

        exitBtnLayout.setOnClickListener(this::onExitClicked);

        setHasOptionsMenu(true);

        FacebookFragment.getInstance(getFragmentManager());
    }

    private void onRetryClicked(View view) {
        refreshPage();
    }

    private void onExitClicked(View view) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Loads the cached livechat index.html for this app and the best-matching language into
     * loadingWebView. If nothing is cached, the loading view stays hidden and the chat loads
     * without it.
     */
    private void loadCachedPage() {

        final int appId = PreferencesFactory.getActiveAppPreferences().getAppId();
        final AssetFile asset = new AssetFile();
        asset.setAppId(appId);
        asset.setAssetsFolder("livechat");
        asset.setFileName("index.html");
        asset.setS3FolderName("livechat");
        asset.setLanguageCode(LanguageUtils.getBestMatchLanguage());
        final String data = FileFetcher.getCachedJsonFile(getContext(), asset);

        if (data != null && !data.isEmpty()) {
            loadingWebView.setVisibility(View.VISIBLE);
            loadingWebView.setWebViewClient(getWebViewClient(getActivity(), null));
            // This view has no tag, so its own onPageFinished does not hide it; only the chat view
            // finishing does.
            loadingWebView.loadData(data, "text/html", null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sponsor_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {



        return super.onOptionsItemSelected(item);
    }

    private void refreshPage() {
        // Without a network, only the no-connection layout is shown, and the retry button calls
        // this again.
        if (Utils.hasNetwork(getActivity())) {
            loadCachedPage();
            noConnectionLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            loadChatUrl();

        } else {
            noConnectionLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadChatUrl() {
        // The citizen values always come first; urlArgs begins with "&", so it extends the same
        // query string.
        String url = PreferencesFactory.getActiveAppPreferences().getLiveChatUrl()
                + "?isNative=true&citizenAnonymous=" + CitizenManager.isUserAnonymous()
                + "&citizenExpiration=" + CitizenManager.getExpirationTime()
                + "&citizenToken=" + CitizenManager.getUserToken();

        if (this.urlArgs != null) {
            url += urlArgs;
        }

        webView.loadUrl(url);
    }

    public BaseWebViewClient getWebViewClient(Context context, ProgressDialog dialog) {
        return new BaseWebViewClient(context, dialog) {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final boolean shouldOverride;

                // Every URL is overridden, so links never navigate inside this WebView. The login
                // marker starts a Facebook login and reloads the chat when it finishes. The
                // go-back marker passes back to the activity. Any other link opens in a custom tab
                // coloured with the brand colour.
                if (url.contains("livechat-facebook-login")) {
                    shouldOverride = true;
                    FacebookFragment fbFragment = FacebookFragment.getInstance(getFragmentManager());

                    fbFragment.loginWithCallback(new FacebookFragment.FacebookCallbackListener() {
                        @Override
                        public void onFinished() {
                            loadChatUrl();
                        }

                        @Override
                        public void onCanceled() {

                        }

                        @Override
                        public void onError() {

                        }
                    });

                } else if (url.contains("livechat-go-back")) {
                    shouldOverride = true;
                    // The activity then sets its flag and runs its default back handling instead
                    // of asking the page again.
                    backPressedListener.onBackButtonPressed();

                } else {
                    shouldOverride = true;

                    int brandColor = getResources().getColor(R.color.main_fest_color);
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                            .enableUrlBarHiding()
                            .setToolbarColor(brandColor)
                            .build();

                    customTabsIntent.launchUrl(getContext(), Uri.parse(url));
                }

                return shouldOverride;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Only the chat view carries this tag, so the loading view is hidden when the chat
                // finishes, not when the cached page does.
                if (view.getTag() != null && view.getTag().toString().equals("livechat_webview_tag")) {
                    loadingWebView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // An error in either view hides both web views and shows the retry layout, since
                // both use clients built here.
                webView.setVisibility(View.GONE);

                loadingWebView.setVisibility(View.GONE);
                noConnectionLayout.setVisibility(View.VISIBLE);
            }

        };
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManagerVersion4.trackScreenView(getActivity(), this.getClass());
    }

    public boolean onBackPressed() {
        // Hands back navigation to the page's JavaScript and always reports it as handled.
        webView.loadUrl("javascript:androidGoBack();");

        return true;
    }

    public boolean isOnLoadingScreen() {
        // While the loading page or the no-connection layout is visible, the activity skips the
        // web page on back.
        return loadingWebView.getVisibility() == View.VISIBLE || noConnectionLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Camera capture is the main chooser intent, with the gallery pick added as an extra option.
     * The capture target goes into pendingImageUri because the camera result may carry no data.
     * Request code 3 must match onActivityResult.
     */
    public void startImageChooser() {
        Intent photoGalleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        File imageFile = CameraUtils.getOutputMediaFile(CameraUtils.MEDIA_TYPE_IMAGE);
        pendingImageUri = CameraUtils.getOutputMediaFileUri(getContext(), imageFile);
        Intent takePhotoIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingImageUri);

        Intent chooserIntent = Intent.createChooser(takePhotoIntent, getString(R.string.choose_a_photo));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {photoGalleryIntent});

        startActivityForResult(chooserIntent, 3);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 111: {
                // Both permissions are checked directly rather than through grantResults, because
                // only the missing ones were requested.
                if (grantResults.length > 0
                        && PermissionsManager.isWriteExternalStoragePermissionGranted(getActivity())
                        && PermissionsManager.isCameraPermissionsGranted(getActivity())) {
                    startImageChooser();
                    return;

                } else {
                    // A denial still answers the callback with null, so the web view is not left
                    // waiting.
                    filePathCallback.onReceiveValue(null);
                    Toast.makeText(getContext(), getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }

                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A non-OK result, or a failure below, passes null to the callback; an OK result with
        // another request code returns without answering it.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode != 3) {
                return;
            }

            try {
                // A gallery pick returns a data URI. The camera writes to pendingImageUri and may
                // return no data, so that URI is used instead.
                Uri result = (data != null && data.getData() != null) ? data.getData() : pendingImageUri;

                filePathCallback.onReceiveValue(new Uri[]{ result });

                return;

            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        filePathCallback.onReceiveValue(null);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so onActivityCreated can reload the same page after recreation.
        final String url = webView.getUrl();

        outState.putParcelable("file_uri", pendingImageUri);
        outState.putString("last_url", url);
    }


}
