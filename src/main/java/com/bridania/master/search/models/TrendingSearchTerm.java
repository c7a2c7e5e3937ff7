package com.bridania.master.search.models;

/**
 * One element of the "popular" array answered by the universal search API, e.g.
 * {"searchText": "owls"}; read by Gson.
 */
public class TrendingSearchTerm {
    private String searchText;

    public String getSearchText() {
        return searchText;
    }
}
