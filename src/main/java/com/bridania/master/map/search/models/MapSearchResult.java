package com.bridania.master.map.search.models;

import com.bridania.master.search.SearchResult;

/**
 * One row of a map's search index: a search result ("POI", "STAGE" or "SAVED_PIN") with the map
 * pin category it is listed under.
 */
public class MapSearchResult extends SearchResult {
    /**
     * 0 until setCategoryId is called.
     */
    private long categoryId;

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }
}
