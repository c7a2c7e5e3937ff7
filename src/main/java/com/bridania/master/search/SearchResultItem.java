package com.bridania.master.search;

/**
 * One row of a search result list (universal search and map search): the shown name (key), its
 * image, the model type and the model's id.
 */
public interface SearchResultItem {

    String getKey();

    String getImage();

    String getType();

    long getEntityId();
}
