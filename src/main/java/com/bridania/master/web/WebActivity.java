package com.bridania.master.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Shows the web page of the "webview_url" extra, with the "webview_title" extra, when given, as the
 * action bar title. Back goes back in the page history first.
 */
public class WebActivity extends BaseActivity {

    public static final String EXTRA_URL = "webview_url";
    public static final String EXTRA_TITLE = "webview_title";

    private WebView webView;
    private ProgressDialog progressDialog;

    /**
     * @param title the action bar title, or null to keep the app's own
     */
    public static Intent createIntent(Context context, String url, String title) {
        return new Intent(context, WebActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // Without a title extra the activity keeps its own title.
        if (title != null) {
            setTitle(title);
        }

        // Made before the client, which shows it from the first onPageStarted.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.web_loading));

        webView = new WebView(this);
        // JavaScript is on for every page loaded here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new BaseWebViewClient(this, progressDialog));
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history before leaving the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so its window does not outlive the activity.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
