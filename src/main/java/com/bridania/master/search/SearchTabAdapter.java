/*
 * Serves the search result tabs from a name-to-fragment map, using the map's insertion order for
 * both fragments and tab titles, so both stay matched by position.
 */
package com.bridania.master.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SearchTabAdapter extends FragmentStatePagerAdapter {

    /**
     * Stays null until setFragmentMap is called, so it must be set before the pager asks for a
     * count or an item.
     */
    private LinkedHashMap<String, SearchFragment> fragmentMap;

    public SearchTabAdapter(final FragmentManager fm) {
        super(fm);
    }

    public void setFragmentMap(final LinkedHashMap<String, SearchFragment> fragmentMap) {
        this.fragmentMap = fragmentMap;
    }

    @Override
    public Fragment getItem(final int position) {
        // Copies the values into a new list on each call; with entries Artists then Events,
        // position 1 returns the Events fragment, and getPageTitle(1) returns "Events".
        return new ArrayList<>(this.fragmentMap.values()).get(position);
    }

    @Override
    public int getCount() {
        return this.fragmentMap.size();
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return new ArrayList<>(this.fragmentMap.keySet()).get(position);
    }
}
