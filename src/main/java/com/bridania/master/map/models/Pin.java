/*
 * Represents one point on the map as a ClusterItem for the Maps Android utility clustering code.
 * It carries the entity ID, kind, coordinates, category, color, icon URL and description. Identity
 * is the pair of entity ID and type, so two pins for the same entity and kind are equal even when
 * their other fields differ. Title and snippet both return the name.
 */
package com.bridania.master.map.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Objects;

public class Pin implements ClusterItem {

    /**
     * Kinds stored in mType; the values match MapPinCategoryFilter's constants, so a filter's
     * entity type compares directly with a pin's type.
     */
    public static final int MAP_PIN = 0;
    public static final int STAGE = 1;
    public static final int SAVED_PIN = 2;
    public static final int FRIEND = 3;
    public static final int PARKING = 4;

    /**
     * Unique only per kind: entity 7 as a STAGE and entity 7 as a FRIEND are different pins.
     */
    private long mEntityId;
    private String mName;
    private double mLatitude;
    private double mLongitude;
    private int mType;
    private boolean mCanGroup;
    private String mMapPinCategoryName;
    private long mMapPinCategoryId;
    private String mColor;
    private String mIconUrl;
    private String mDescription;

    public long getEntityId() {
        return mEntityId;
    }

    public void setEntityId(long entityId) {
        mEntityId = entityId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public boolean canGroup() {
        return mCanGroup;
    }

    public void setCanGroup(boolean canGroup) {
        mCanGroup = canGroup;
    }

    public String getMapPinCategoryName() {
        return mMapPinCategoryName;
    }

    public void setMapPinCategoryName(String mapPinCategoryName) {
        mMapPinCategoryName = mapPinCategoryName;
    }

    public long getMapPinCategoryId() {
        return mMapPinCategoryId;
    }

    public void setMapPinCategoryId(long mapPinCategoryId) {
        mMapPinCategoryId = mapPinCategoryId;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        mColor = color;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    @Override
    public LatLng getPosition() {
        // Builds a new LatLng from the stored coordinates on each call, so setter changes show in
        // the next result.
        return new LatLng(mLatitude, mLongitude);
    }

    @Override
    public String getTitle() {
        return mName;
    }

    @Override
    public String getSnippet() {
        return mName;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (!(o instanceof Pin)) {
            return false;
        }

        Pin pin = (Pin) o;

        // Every field except mEntityId and mType is ignored, matching hashCode below; changing
        // either of those two while the pin sits in a HashSet would leave it under the old hash.
        return (mEntityId == pin.getEntityId() && mType == pin.getType());
    }

    @Override
    public int hashCode() {
        return Objects.hash(mEntityId, mType);
    }
}
