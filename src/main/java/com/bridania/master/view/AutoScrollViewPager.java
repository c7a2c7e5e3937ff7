package com.bridania.master.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that, while paging, turns to the next page every paging interval and from the last
 * page back to the first.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * The main looper, so page turns run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mPagingInterval;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With no adapter or one page nothing turns, but the task still reposts, so paging
            // resumes once pages arrive.
            if (adapter != null && adapter.getCount() > 1) {
                // From the last page back to 0, e.g. with 5 pages, item 4 goes to 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // Reposts itself until stopPaging removes it.
            mHandler.postDelayed(this, mPagingInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param pagingInterval milliseconds between two pages
     */
    public void setPagingInterval(int pagingInterval) {
        mPagingInterval = pagingInterval;
    }

    /**
     * Starts (or restarts) paging; the first turn comes one interval from now.
     */
    public void startPaging() {
        // Removes any pending turn, so repeated starts never stack up.
        stopPaging();
        // Until setPagingInterval is called the interval is 0.
        mHandler.postDelayed(mNextPage, mPagingInterval);
    }

    public void stopPaging() {
        mHandler.removeCallbacks(mNextPage);
    }
}
