/*
 * A HorizontalScrollView that reports each change of scroll position to one optional
 * ScrollViewListener. The grid fragment uses it to keep the top time header aligned with the
 * horizontally scrolled grid.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizExtScrollView extends HorizontalScrollView {

    private ScrollViewListener scrollViewListener = null;

    public HorizExtScrollView(Context context) {
        super(context);
    }

    public HorizExtScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizExtScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The parent's handling runs first, and the listener then receives this view along with
        // the new and old offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
