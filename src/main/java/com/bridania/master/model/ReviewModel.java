/*
 * Getters for a review's own id, its linked ids, date-time, rating, title and text.
 */
package com.bridania.master.model;

public interface ReviewModel {
    long getId();

    long getEventId();

    long getMapPinId();

    long getMenuItemId();

    long getVendorId();

    long getReviewDateTime();

    int getRating();

    String getTitle();

    String getReviewText();
}
