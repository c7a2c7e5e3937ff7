/*
 * Serves tab pages from an insertion-ordered map of title to prebuilt MapSearchResultsFragment, so
 * tab order, titles and pages all come from that one map.
 */
package com.bridania.master.map.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MapSearchTabAdapter extends FragmentStatePagerAdapter {

    /**
     * Must be set through setFragmentMap before the adapter reaches a ViewPager, since getCount
     * and getItem read it without a null check.
     */
    private LinkedHashMap<String, MapSearchResultsFragment> mFragmentMap;

    public MapSearchTabAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragmentMap(LinkedHashMap<String, MapSearchResultsFragment> fragmentMap) {
        mFragmentMap = fragmentMap;
    }

    @Override
    public Fragment getItem(int position) {
        // Position indexes insertion order: for a map {A: f1, B: f2}, position 1 copies the values
        // into a list and returns f2. The copy is made on each call.
        return new ArrayList<>(mFragmentMap.values()).get(position);
    }

    @Override
    public int getCount() {
        return mFragmentMap.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles use the same insertion order as getItem, so position 0 of {A: f1, B: f2} is
        // titled A and shows f1.
        return new ArrayList<>(mFragmentMap.keySet()).get(position);
    }
}
