package com.bridania.master.search.models;

import com.bridania.master.search.SearchResultItem;

import java.util.List;

/**
 * The matches of one search, split by kind: artists, events and places (POIs).
 */
public class SearchResults {
    private List<SearchResultItem> artistResults;
    private List<SearchResultItem> eventResults;
    private List<SearchResultItem> poiResults;

    public List<SearchResultItem> getArtistResults() {
        return artistResults;
    }

    public void setArtistResults(List<SearchResultItem> artistResults) {
        this.artistResults = artistResults;
    }

    public List<SearchResultItem> getEventResults() {
        return eventResults;
    }

    public void setEventResults(List<SearchResultItem> eventResults) {
        this.eventResults = eventResults;
    }

    public List<SearchResultItem> getPoiResults() {
        return poiResults;
    }

    public void setPoiResults(List<SearchResultItem> poiResults) {
        this.poiResults = poiResults;
    }
}
