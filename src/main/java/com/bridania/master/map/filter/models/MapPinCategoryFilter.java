/*
 * Mutable holder for one entry of the map filter list, with its name, image, color, enabled state
 * and the kind of entity it filters.
 */
package com.bridania.master.map.filter.models;

public class MapPinCategoryFilter {
    /**
     * Entity kinds stored in mEntityType; the values are the same as the type constants in Pin.
     */
    public static final int MAP_PIN = 0;
    public static final int STAGE = 1;
    public static final int SAVED_PIN = 2;
    public static final int FRIEND = 3;
    public static final int PARKING = 4;

    private long mId;
    private String mName;
    private String mImageUrl;
    private boolean mHasTypes;
    private int mEntityType;
    private boolean mEnabled;
    /**
     * Kept as the raw string; no parsing or validation happens here.
     */
    private String mColor;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public boolean hasTypes() {
        return mHasTypes;
    }

    public void setHasTypes(boolean hasTypes) {
        mHasTypes = hasTypes;
    }

    public int getEntityType() {
        return mEntityType;
    }

    public void setEntityType(int entityType) {
        mEntityType = entityType;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        mColor = color;
    }
}
