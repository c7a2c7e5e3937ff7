/*
 * Hosts the category picker screen: on creation it sets the category_list layout and title, then
 * places a new CategoryListFragment in the container view; on each resume it reports a screen view
 * for this activity class to analytics.
 */
package com.bridania.master.categories;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;

public class CategoryListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_list);

        setTitle(R.string.category_list_select);

        FragmentManager fragmentManager = getSupportFragmentManager();
        CategoryListFragment categoryListFragment = new CategoryListFragment();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Runs on every onCreate, recreation included, so whatever fragment is already in
        // R.id.container is swapped for a new CategoryListFragment.
        fragmentTransaction.replace(R.id.container, categoryListFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsManagerVersion4.trackScreenView(getApplicationContext(), getClass());
    }
}
