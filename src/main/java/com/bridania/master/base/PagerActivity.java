/*
 * Builds a tabbed, swipeable activity: onCreate sets up the toolbar, ViewPager and TabLayout, and
 * subclasses then supply content through setPagerAdapter. A page change refreshes the options
 * menu, sends a screen view for the shown fragment when its base class enables tracking, and then
 * calls the pageSelected hook. The selected page index is saved under "selected_item" and restored
 * on recreation. DepthPageTransformer offers an optional fade-and-shrink transition between pages.
 */
package com.bridania.master.base;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.util.BundleChecker;
import com.google.android.material.tabs.TabLayout;

public abstract class PagerActivity extends BaseActivity {
    private ViewPager viewPager;
    /**
     * Read only inside setPagerAdapter, so setTabStripVisible must be called before it.
     */
    private boolean tabStripVisible = true;
    protected TabLayout mTabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_activity);
        // The toolbar must be installed before getSupportActionBar() can return it.
        setSupportActionBar(findViewById(R.id.toolbar));

        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        viewPager = findViewById(R.id.pager);
        mTabLayout = findViewById(R.id.tabs);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public final void onPageSelected(int position) {
                // The menu is rebuilt on selection and on every scroll state change, so
                // page-dependent items follow the swipe.
                invalidateOptionsMenu();
                trackPageView(position);
                pageSelected(position);
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
                invalidateOptionsMenu();
            }
        });

        // -1 is passed as the fallback and means nothing was saved, so a fresh launch leaves the
        // pager on its default page.
        final int selectedIndex = BundleChecker.getExtra("selected_item", -1, savedInstanceState).intValue();
        if (selectedIndex != -1) {
            viewPager.setCurrentItem(selectedIndex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate under the same key.
        outState.putInt("selected_item", viewPager.getCurrentItem());
    }

    public void setPagerAdapter(final PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        // Expects a non-null adapter and must run after onCreate. Example: with a count of 3 and
        // tabs visible, the tabs are set up and page 0 is tracked. A count of 1 does the same and
        // then hides the strip. A count of 0, or tabs disabled, hides the strip and tracks
        // nothing.
        if (tabStripVisible && viewPager.getAdapter().getCount() > 0) {
            mTabLayout.setupWithViewPager(viewPager);
            // The first page is tracked explicitly here; later pages are tracked from
            // onPageSelected.
            trackPageView(0);
            //Don't show single tabs
            if(viewPager.getAdapter().getCount() == 1) {
              mTabLayout.setVisibility(View.GONE);
            }
        } else {
          mTabLayout.setVisibility(View.GONE);
        }
    }

    protected void trackPageView(int position) {
      PagerAdapter adapter = viewPager.getAdapter();
      // Only FragmentPagerAdapter exposes getItem, so pages from any other adapter type are not
      // tracked.
      if (adapter != null && adapter instanceof FragmentPagerAdapter) {
          FragmentPagerAdapter fragmentPagerAdapter = (FragmentPagerAdapter) adapter;
          // Only the returned fragment's class and tracking flag are used.
          Fragment currentFrag = fragmentPagerAdapter.getItem(position);
          if (currentFrag != null) {
              // Fragments outside the three base classes stay untracked, and a BaseDialogFragment
              // page is tracked only when a subclass returns true.
              boolean enabled = false;
              if (currentFrag instanceof BaseFragment) {
                enabled = ((BaseFragment)currentFrag).isAutomaticTrackingEnabled();
              } else if (currentFrag instanceof BaseListFragment) {
                enabled = ((BaseListFragment)currentFrag).isAutomaticTrackingEnabled();
              } else if (currentFrag instanceof BaseDialogFragment) {
                enabled = ((BaseDialogFragment)currentFrag).isAutomaticTrackingEnabled();
              }
              if (enabled) {
                AnalyticsManagerVersion4.trackScreenView(this, currentFrag.getClass());
              }
          }
      }
    }

    /**
     * Override children and add implementation here to respond to onPageSelected callback from
     * ViewPager.
     */
    protected void pageSelected(int position) {}

    public void setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    public void setTabStripVisible(boolean visible) {
        tabStripVisible = visible;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public PagerAdapter getPagerAdapter() {
        return viewPager.getAdapter();
    }

    public int getSelectedNavigationIndex() {
        return viewPager.getCurrentItem();
    }

    public void setSelectedNavigationIndex(int index) {
        viewPager.setCurrentItem(index);
    }

    public static class DepthPageTransformer implements ViewPager.PageTransformer {
    private static float minScale = 0.75f;

    @Override
    @TargetApi(11)
    public void transformPage(View view, float position) {
      int pageWidth = view.getWidth();

      if (position < -1) { // [-Infinity,-1)
        // This page is way off-screen to the left.
        view.setAlpha(0);
      } else if (position <= 0) { // [-1,0]
        // Use the default slide transition when moving to the left page
        view.setAlpha(1);
        // Resets the values a page may still hold from when it sat on the right, because the same
        // view passes through every range as the user swipes.
        view.setTranslationX(0);
        view.setScaleX(1);
        view.setScaleY(1);

      } else if (position <= 1) { // (0,1]
        // Fade the page out.
        view.setAlpha(1 - position);

        // Counteract the default slide transition
        view.setTranslationX(pageWidth * -position);

        // Scale the page down (between minScale and 1)
        float scaleFactor = minScale + (1 - minScale) * (1 - Math.abs(position));
        // Example: at position 0.5 on a 400px page, alpha is 0.5, translationX is -200 and scale
        // is 0.75 + 0.25 * 0.5 = 0.875. At position 1 the scale reaches 0.75 and alpha reaches 0.
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);

      } else { // (1,+Infinity]
        // This page is way off-screen to the right.
        view.setAlpha(0);
      }
    }
  }
}
