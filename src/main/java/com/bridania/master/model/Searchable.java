package com.bridania.master.model;

/**
 * A place on a map that map search can list.
 */
public interface Searchable {
    long getId();

    String getName();

    String getDescription();

    String getListViewImageUrl();

    /**
     * POI returns its MapPinCategoryId here.
     */
    long getMapPinCategoryId();
}
