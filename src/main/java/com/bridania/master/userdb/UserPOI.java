package com.bridania.master.userdb;

/**
 * The user's tried, menu and review state of a place or an item.
 */
public interface UserPOI {
    long getTriedTime();

    boolean isDirty();

    void clearDirty();

    boolean isTried();

    void toggleTried();

    boolean isReviewed();

    /**
     * The rating is passed as a string, while getReviewRating returns an int.
     */
    void setReview(String rating, String text);

    int getReviewRating();

    String getReviewText();

    boolean isUserMenu();

    void toggleUserMenu();

    void remove();

    /**
     * These ask about one map pin, by its id.
     */
    boolean isMapPinDirty(long mapPinId);

    boolean isMapPinTried(long mapPinId);

    boolean isMapPinMenu(long mapPinId);
}
