/*
 * Web view subclass that, after each draw, hands itself and its current width and height to a
 * single optional callback. setCallback replaces any previous listener and removeCallback clears
 * it.
 */
package com.bridania.master.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * Custom web view class that reports its size to a callback each time it draws.
 */

public class ProfileWebView extends WebView {

    private Callback callback;

    public ProfileWebView(Context context) {
        super(context);
    }

    public ProfileWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The callback runs after the superclass has drawn, so the size it receives matches the
        // frame just painted; with no callback set, drawing proceeds as normal.
        super.onDraw(canvas);
        if (callback != null) {
            callback.reportSizeOnDraw(this, getWidth(), getHeight());
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void removeCallback() {
        this.callback = null;
    }

    public interface Callback {
        void reportSizeOnDraw(View header, int width, int height);
    }
}
