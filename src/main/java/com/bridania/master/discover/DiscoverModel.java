/*
 * What an item needs to appear in discover: a title and image URL.
 */
package com.bridania.master.discover;

public interface DiscoverModel {
    String getDiscoverTitle();

    String getDiscoverImageUrl();
}
