/*
 * Base type for the app's models: each reports a ModelType and a long id, and equality and hashing
 * are built from those two. ModelType is Parcelable by its ordinal, so a type written to a Parcel
 * reads back as the same constant. getContentValues hands back the given values unchanged unless a
 * subclass fills them.
 */
package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class Model {
    private static final String TAG = Model.class.getSimpleName();

    public abstract ModelType getModelType();

    /**
     * Enumeration of each Model type
     *
     */
    public  enum ModelType implements Parcelable{
        ARTIST,
        ATTENDEE,
        CATEGORIES,
        COLOR_OVERLAYS,
        EVENT,
        EVENT_ARTIST,
        EVENT_TYPE,
        EVENT_REVIEW,
        FAQ,
        FAQ_CATEGORY,
        FEATURED_ARTIST,
        FEATURED_EVENT,
        FEED,
        FILTERS,
        FOOD_TYPE,
        IMAGE_OVERLAYS,
        LEADER_BOARD,
        MAP_PIN_CATEGORY,
        MAP_PIN_ITEM,
        MAP_PIN_SUB_TYPE,
        MAP_PIN_ITEM_TYPE,
        MAP_PIN_TYPE,
        MENU_ITEM,
        NEWS,
        PARKING,
        PARKING_TYPE,
        PARTNERS,
        POI,
        RADIO_HISTORY,
        SAVED,
        SCHEDULE_DAY,
        SPONSORS,
        STAGE,
        STAGE_ADDRESS,
        SUB_TYPE,
        TICKETS,
        TIMELINE_LOCATION,
        TIMELINE_FB_FRIEND,
        TIMELINE_POST,
        PUSH_TAG,
        VENDOR_FOOD_TYPE,
        VENDOR_REVIEW,
        MAP_PIN_ADDRESS,
        WEATHERS,
        EVENT_ALERT,
        FACEBOOK_FRIEND_LOCATION,
        FACEBOOK_LOCATION,
        FACEBOOK_SCHEDULE,
        FACEBOOK_GENERAL,
        LOCATION_SHARE,
        APPLICATION_CONFIGURATION,
        MAP_CONFIGURATION,
        GEOFENCE,
        PRO_PIN_NODE,
        SAVED_PIN,
        MAP;

        @Override
        public final void writeToParcel(Parcel parcel, int flags) {
            // Writes only the ordinal, so constant order is the format: WEATHERS, the 44th
            // constant, is written as 43, and inserting or reordering constants changes what an
            // earlier parcel decodes to.
            parcel.writeInt(ordinal());
        }

        public final int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<ModelType> CREATOR = new Parcelable.Creator<ModelType>() {
            public final ModelType createFromParcel(Parcel parcel) {
                // Indexes values() with the int read; with 56 constants, any value outside 0 to 55
                // throws ArrayIndexOutOfBoundsException.
                return ModelType.values()[parcel.readInt()];
            }

            public final ModelType[] newArray(int size) {
                return new ModelType[size];
            }
        };
    }

    public abstract long getId();

    /**
     * Models that are written to a table fill the given values with their columns.
     */
    public ContentValues getContentValues(ContentValues values) {
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Model) {
            Model m = (Model) o;
            // Both id and type must match: a weather with epoch 5 is not equal to a model of
            // another type with id 5, though the two hash alike.
            return (m.getId() == getId() && m.getModelType() == getModelType());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Keeps only the low 32 bits of the id, e.g. id 4294967297 hashes to 1; equal models share
        // an id, so they always hash alike.
        return (int) getId();
    }

}
