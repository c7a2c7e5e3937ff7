package com.bridania.master.web;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView client of the app's web screens: shows the given progress dialog (null for none) while a
 * page loads, keeps web links in the WebView and hands any other link (mailto:, tel:, market:, ...)
 * to the app that opens it.
 */
public class BaseWebViewClient extends WebViewClient {

    private final Context context;
    private final ProgressDialog progressDialog;

    public BaseWebViewClient(Context context, ProgressDialog progressDialog) {
        this.context = context;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The check avoids showing the dialog again when a redirect starts another page.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Dismisses only a showing dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // False lets the WebView load web links itself.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // nothing on the device opens this link
        }
        // True stops the WebView from loading the link itself, even when no app opened it.
        return true;
    }
}
