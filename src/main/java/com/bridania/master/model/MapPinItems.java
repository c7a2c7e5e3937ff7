/*
 * Holds one item of a map pin, loaded from the MapPinItem table. It formats the item's price range
 * and sub-type names for display. The nested loader registers JSON parsers for the server fields,
 * builds the table's CREATE statement, and turns each cursor row into an instance, filling the
 * sub-type list with a second query by item id. The flag-changing methods update the in-memory
 * fields first and then write the same values to the row keyed by the item id, so the object and
 * its row stay in step. The loader also finds the lowest and highest prices across all items of
 * one pin.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MapPinItems extends Model {

    /**
     * Single shared loader. The constructor is private, so instances come from its loadModel.
     */
    public static final MapPinItemsLoader LOADER = new MapPinItemsLoader();
    private static final String TAG = MapPinItems.class.getSimpleName();

    /**
     * The loader's PRICE_FROM and PRICE_TO reuse these strings, so the JSON key, the column name
     * and the projection in loadPriceFrom and loadPriceTo are all the same text.
     */
    public static final String KEY_PRICE_FROM = "PriceFrom";
    public static final String KEY_PRICE_TO   = "PriceTo";

    public SubTypes subType;

    private MapPinItems(){}

    /**
     * Primary key of the row, and the value in the where clause of every update this class issues.
     */
    private long     mMapPinItemId;
    private long     mLikes;
    private long     mMapPinId;
    private String mMapPinItemBigImageUrl;
    private String mMapPinItemDescription;
    private String mMapPinItemListViewImageUrl;
	private String mMapPinItemMasterImageUrl;
    private String mMapPinItemName;
    private String mMapPinItemOriginalImageUrl;
    private double mMapPinItemPrice;
    private String mMapPinItemSmallImageUrl;
    private long     mMapPinItemSort;
    private long     mTries;
    private double   mMapPinAverageRating;
    private long     mNumberOfReviews;
    /**
     * Set in loadModel from a separate query; getSubTypeListString reads it without a null check.
     */
    private List<SubTypes> mSubTypesList;
    private boolean mIsUserMenu;
    private boolean mIsUserTried;
    /**
     * Mirrors the IsDirty column. clearDirty resets it and toggleUserTried flips it, and each also
     * writes it to the row.
     */
    private boolean mIsDirty;
    /**
     * Seconds since the epoch, set only by toggleUserTried.
     */
    private long mTriedTime;
    /**
     * A value of -1.0 in either price field makes getPriceRange return null.
     */
    private double mPriceFrom;
    private double mPriceTo;

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_ITEM;
    }

    @Override
    public long getId() {
        return mMapPinItemId;
    }

    public long getLikes() {
        return mLikes;
    }

    public long getMapPinId() {
        return mMapPinId;
    }

    public String getBigImageUrl() {
        return this.mMapPinItemBigImageUrl;
    }

    public String getItemDescription() {
        return checkIfValid(this.mMapPinItemDescription);
    }

    public String getListViewImageUrl() {
        return this.mMapPinItemListViewImageUrl;
    }

	public String getMasterImageUrl() {
		return this.mMapPinItemMasterImageUrl;
	}

    public String getTitle() {
        return checkIfValid(this.mMapPinItemName);
    }

    public String getOriginalImageUrl() {
        return this.mMapPinItemOriginalImageUrl;
    }

    public String getItemSmallImageUrl() {
        return this.mMapPinItemSmallImageUrl;
    }

    public long getSort() {
        return mMapPinItemSort;
    }

    public long getTries() {
        return mTries;
    }

    public double getAverageRating() {
        return mMapPinAverageRating;
    }

    public long getNumberOfReviews() {
        return mNumberOfReviews;
    }

    public double getPriceFrom() {
        return mPriceFrom;
    }

    public double getPriceTo() {
        return mPriceTo;
    }

    /**
     * Returns the larger of the two bounds. For example, from 4.0 and to 0.0 gives 4.0, so an item
     * with only a lower price still reports it; equal bounds return the lower one.
     */
    public double getTopPrice() {
        if (mPriceTo > mPriceFrom) {
            return mPriceTo;
        } else {
            return mPriceFrom;
        }
    }

    /**
     * Returns the lower bound as stored, even when PriceTo is smaller.
     */
    public double getLowPrice() {
        return mPriceFrom;
    }

    /**
     * Passes allowZeroInRange false, so a single positive price is shown on its own instead of
     * giving null.
     */
    public String getPriceRange() {
        return getPriceRange(mPriceFrom, mPriceTo, false);
    }

    /**
     * Returns null when either bound is -1.0. When to is above from, e.g. 3.5 and 7, the result is
     * "$3.50 - $7.00", or "3.50 - 7.00" when the active preferences hide the dollar sign.
     * Otherwise only a positive from value is shown, and only when allowZeroInRange is false: 3.5
     * and 3.5 give "$3.50", while a zero from or allowZeroInRange true gives null. %.2f uses the
     * default locale, so the decimal separator follows it.
     */
    public static String getPriceRange(double priceFrom, double priceTo, boolean allowZeroInRange) {
        if (priceFrom != -1.0 && priceTo != -1.0) {
            if (priceTo > priceFrom) {
                // The preference is read on every call, so a change shows up in the next string
                // formatted.
                if (PreferencesFactory.getActiveAppPreferences().showMyMenuDollarSign()) {
                    return "$" + String.format("%.2f", priceFrom) + " - $" + String.format("%.2f", priceTo);
                } else {
                    return String.format("%.2f", priceFrom) + " - " + String.format("%.2f", priceTo);
                }
            } else if (priceFrom > 0 && !allowZeroInRange) {
                if (PreferencesFactory.getActiveAppPreferences().showMyMenuDollarSign()) {
                    return "$" + String.format("%.2f", priceFrom);
                } else {
                    return String.format("%.2f", priceFrom);
                }
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Joins sub-type names in list order with ", " between them and none after the last. For
     * example, names A and B give "A, B"; an empty list gives the empty string.
     */
    public String getSubTypeListString() {
        String sList = "";
        for (int i = 0; i < mSubTypesList.size(); i++) {
            sList += mSubTypesList.get(i).getName();
            if (i != (mSubTypesList.size() - 1)) {
                sList += ", ";
            }
        }
        return sList;
    }

    public boolean getUserMenu() {
        return mIsUserMenu;
    }

    public boolean getUserTried() {
        return mIsUserTried;
    }

    public boolean getDirty() {
        return mIsDirty;
    }

    /**
     * Looks up every item id of the same pin and resolves each through the model core. Returns
     * true at the first one whose list view image URL is non-empty. Any exception, such as a
     * failed query or a null model, is printed and the result falls back to false.
     */
    public boolean shouldShowImage() {
        try {
            List<Long> mapPinItemIds = ModelQueries.getAllMapPinItemIdsByPOIId(DatabaseFactory.getAppDatabase(), mMapPinId);
            for (int i = 0; i < mapPinItemIds.size(); i++) {
                if (!TextUtils.isEmpty(((MapPinItems) ModelCore.getCore().requestModel(ModelType.MAP_PIN_ITEM, mapPinItemIds.get(i))).getListViewImageUrl())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public long getTriedTime() {
        return mTriedTime;
    }

    public double getMenuItemPrice() {
        return mMapPinItemPrice;
    }

    /**
     * Clears the field before the write. The where clause concatenates the numeric id, so it
     * matches only this item's row.
     */
    public void clearDirty () {
        mIsDirty = false;
        ContentValues cv = new ContentValues();
        cv.put(MapPinItemsLoader.IS_DIRTY, 0);
        DatabaseFactory.getAppDatabase().update(MapPinItemsLoader.TABLE_NAME, cv,
                MapPinItemsLoader.MAP_PIN_ITEM_ID + "=" + mMapPinItemId);
    }

    /**
     * Flips the user-menu flag and always leaves the tried flag false: a set flag is flipped off
     * and a clear one stays off. The dirty flag is written back with its current, unchanged value,
     * so all three columns match the object after the update.
     */
    public void toggleAddMenu() {
        mIsUserMenu = !mIsUserMenu;
        if (mIsUserTried) {
            mIsUserTried = !mIsUserTried;
        }
        ContentValues cv = new ContentValues();
        cv.put(MapPinItemsLoader.IS_USER_MENU, mIsUserMenu ? 1 : 0);
        cv.put(MapPinItemsLoader.IS_DIRTY, mIsDirty ? 1 : 0);
        cv.put(MapPinItemsLoader.IS_USER_TRIED, mIsUserTried ? 1 : 0);
        DatabaseFactory.getAppDatabase().update(MapPinItemsLoader.TABLE_NAME, cv,
                MapPinItemsLoader.MAP_PIN_ITEM_ID + "=" + mMapPinItemId);
    }

    /**
     * Flips the tried, user-menu and dirty flags together, so two calls restore all three. The
     * tried time still keeps the second call's timestamp. All four values go to the row in one
     * update.
     */
    public void toggleUserTried() {
        mIsUserTried = !mIsUserTried;
        mIsUserMenu = !mIsUserMenu;
        mIsDirty = !mIsDirty;
        // Integer division drops the milliseconds, e.g. 1234567 ms becomes 1234 s.
        mTriedTime = System.currentTimeMillis() / 1000;
        ContentValues cv = new ContentValues();
        cv.put(MapPinItemsLoader.IS_USER_MENU, mIsUserMenu ? 1 : 0);
        cv.put(MapPinItemsLoader.IS_USER_TRIED, mIsUserTried ? 1 : 0);
        cv.put(MapPinItemsLoader.IS_DIRTY, mIsDirty ? 1 : 0);
        cv.put(MapPinItemsLoader.TRIED_TIME, mTriedTime);
        DatabaseFactory.getAppDatabase().update(MapPinItemsLoader.TABLE_NAME, cv,
                MapPinItemsLoader.MAP_PIN_ITEM_ID + "=" + mMapPinItemId);
    }

    /**
     * Returns the argument as it is, null included, so getTitle and getItemDescription may return
     * null.
     */
    private String checkIfValid(String stringToCheck) {
        if (stringToCheck != null) {
            return stringToCheck;
        } else {
            return null;
        }
    }

    /**
     * Maps MapPinItem rows and JSON fields onto MapPinItems. Each parser writes a column created in
     * getSqlCreateString.
     */
    public static class MapPinItemsLoader extends ModelLoader {

        private static final String TABLE_NAME = "MapPinItem";

        private static final String MAP_PIN_ITEM_ID                  = "MapPinItemId";
        private static final String LIKES                            = "Likes";
        private static final String MAP_PIN_ID                       = "MapPinId";
        private static final String MAP_PIN_ITEM_BIG_IMAGE_URL      = "MapPinItemBigImageUrl";
        private static final String MAP_PIN_ITEM_DESCRIPTION         = "MapPinItemDescription";
        private static final String MAP_PIN_ITEM_LIST_VIEW_IMAGE_URL = "MapPinItemListViewImageUrl";
        private static final String MAP_PIN_MASTER_IMAGE_URL         = "MapPinMasterImageUrl";
        private static final String MAP_PIN_ITEM_NAME                = "MapPinItemName";
        private static final String MAP_PIN_ORIG_IMAGE_URL           = "MapPinOriginalImageUrl";
        private static final String MAP_PIN_ITEM_PRICE               = "MapPinItemPrice";
        private static final String MAP_PIN_SMALL_IMAGE_URL          = "MapPinItemSmallImageUrl";
        private static final String MAP_PIN_SORT                     = "MapPinItemSort";
        private static final String TRIES                            = "Tries";
        private static final String MAP_PIN_AVERAGE_RATING           = "MapPinItemAverageRating";
        private static final String NUMBER_OF_REVIEWS                = "NumberOfReviews";
        private static final String IS_USER_MENU                     = "IsUserMenu";
        private static final String IS_USER_TRIED                    = "IsUserTried";
        private static final String IS_DIRTY                         = "IsDirty";
        private static final String TRIED_TIME                       = "TriedTime";
        private static final String PRICE_FROM                       = KEY_PRICE_FROM;
        private static final String PRICE_TO                         = KEY_PRICE_TO;

        /**
         * Registers one parser per server field, keyed by column name. IsUserMenu, IsUserTried,
         * IsDirty and TriedTime get no parser here; in this file only the item's own update
         * methods write them.
         */
        private MapPinItemsLoader() {
            putParserHelper(MAP_PIN_ITEM_ID,                  new JsonLongParser(MAP_PIN_ITEM_ID));
            putParserHelper(LIKES,                            new JsonLongParser(LIKES));
            putParserHelper(MAP_PIN_ID,                       new JsonLongParser(MAP_PIN_ID));
            putParserHelper(MAP_PIN_ITEM_BIG_IMAGE_URL,       new JsonStringParser(MAP_PIN_ITEM_BIG_IMAGE_URL));
            putParserHelper(MAP_PIN_ITEM_DESCRIPTION,         new JsonStringParser(MAP_PIN_ITEM_DESCRIPTION));
            putParserHelper(MAP_PIN_ITEM_LIST_VIEW_IMAGE_URL, new JsonStringParser(MAP_PIN_ITEM_LIST_VIEW_IMAGE_URL));
            // Registered under the constant, but the parser, loadModel and the CREATE statement
            // all use the literal with Item in it. If one of those three literals changes, the
            // other two must change with it; the same holds for the original image URL below.
            putParserHelper(MAP_PIN_MASTER_IMAGE_URL,         new JsonStringParser("MapPinItemMasterImageUrl"));
            putParserHelper(MAP_PIN_ITEM_NAME,                new JsonStringParser(MAP_PIN_ITEM_NAME));
            putParserHelper(MAP_PIN_ORIG_IMAGE_URL,           new JsonStringParser("MapPinItemOriginalImageUrl"));
            putParserHelper(MAP_PIN_ITEM_PRICE,               new JsonDoubleParser(MAP_PIN_ITEM_PRICE));
            putParserHelper(MAP_PIN_SMALL_IMAGE_URL,          new JsonStringParser(MAP_PIN_SMALL_IMAGE_URL));
            putParserHelper(MAP_PIN_SORT,                     new JsonLongParser(MAP_PIN_SORT));
            putParserHelper(TRIES,                            new JsonLongParser(TRIES));
            putParserHelper(MAP_PIN_AVERAGE_RATING,           new JsonDoubleParser(MAP_PIN_AVERAGE_RATING));
            putParserHelper(NUMBER_OF_REVIEWS,                new JsonLongParser(NUMBER_OF_REVIEWS));
            putParserHelper(PRICE_FROM,                       new JsonDoubleParser(PRICE_FROM));
            putParserHelper(PRICE_TO,                         new JsonDoubleParser(PRICE_TO));
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP_PIN_ITEM;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("MapPinItems");
        }

        @Override
        public String getIdColumnName() {
            return MAP_PIN_ITEM_ID;
        }

        /**
         * Builds a new instance from the cursor's current row, which the caller positions. Each
         * value is read by column name, so the table's column order does not matter.
         */
        @Override
        public Model loadModel(final Cursor cursor) {
            MapPinItems mapPinItems = new MapPinItems();

            mapPinItems.mMapPinItemId                  = readLong(cursor, MAP_PIN_ITEM_ID);
            mapPinItems.mLikes                         = readLong(cursor, LIKES);
            mapPinItems.mMapPinId                      = readLong(cursor, MAP_PIN_ID);
            mapPinItems.mMapPinItemBigImageUrl         = readString(cursor, MAP_PIN_ITEM_BIG_IMAGE_URL);
            mapPinItems.mMapPinItemDescription         = readString(cursor, MAP_PIN_ITEM_DESCRIPTION);
            mapPinItems.mMapPinItemListViewImageUrl    = readString(cursor, MAP_PIN_ITEM_LIST_VIEW_IMAGE_URL);
			mapPinItems.mMapPinItemMasterImageUrl      = readString(cursor, "MapPinItemMasterImageUrl");
            mapPinItems.mMapPinItemName                = readString(cursor, MAP_PIN_ITEM_NAME);
            mapPinItems.mMapPinItemOriginalImageUrl    = readString(cursor, "MapPinItemOriginalImageUrl");
            mapPinItems.mMapPinItemPrice               = readDouble(cursor, MAP_PIN_ITEM_PRICE);
            mapPinItems.mMapPinItemSmallImageUrl       = readString(cursor, MAP_PIN_SMALL_IMAGE_URL);
            mapPinItems.mMapPinItemSort                = readLong(cursor, MAP_PIN_SORT);
            mapPinItems.mTries                         = readLong(cursor, TRIES);
            // Read as a float and widened to double, so the rating keeps only float precision.
            mapPinItems.mMapPinAverageRating           = readFloat(cursor, MAP_PIN_AVERAGE_RATING);
            mapPinItems.mNumberOfReviews               = readLong(cursor, NUMBER_OF_REVIEWS);
            mapPinItems.mIsDirty                       = readBoolean(cursor, IS_DIRTY);
            mapPinItems.mIsUserMenu                    = readBoolean(cursor, IS_USER_MENU);
            mapPinItems.mIsUserTried                   = readBoolean(cursor, IS_USER_TRIED);
            mapPinItems.mTriedTime                     = readLong(cursor, TRIED_TIME);
            // A stored -1.0 passes through unchanged, so getPriceRange then returns null for this
            // item.
            mapPinItems.mPriceFrom                     = readDouble(cursor, PRICE_FROM);
            mapPinItems.mPriceTo                       = readDouble(cursor, PRICE_TO);

            // Runs one extra query per loaded row to fill the sub-type list, keyed by the item id
            // read above.
            mapPinItems.mSubTypesList = SubTypes.LOADER.getSubTypesFromMapPinItemId(DatabaseFactory.getAppDatabase(),
                    mapPinItems.mMapPinItemId);

            return mapPinItems;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        /**
         * Uses INTEGER for ids, counts, flags and the tried time, TEXT for names and URLs, and
         * DOUBLE for prices and the rating. IF NOT EXISTS leaves an existing table untouched, so a
         * column added here does not reach an installed table through this statement. IsRemoved is
         * created but has no parser and is not read by loadModel.
         */
        @Override
        public String getSqlCreateString() {
            StringBuilder statement = new StringBuilder();
            final String TYPE_INTEGER = "INTEGER";
            final String TYPE_STRING = "TEXT";
            final String TYPE_DOUBLE = "DOUBLE";

            statement.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(");
            // Each update in this class matches on this key, so it touches at most one row.
            statement.append(MAP_PIN_ITEM_ID                  + " " + TYPE_INTEGER            + " PRIMARY KEY,");
            statement.append("IsRemoved"                      + " " + TYPE_INTEGER            + ",");
            statement.append(LIKES                            + " " + TYPE_INTEGER            + ",");
            statement.append(MAP_PIN_ID                       + " " + TYPE_INTEGER            + ",");
            statement.append(MAP_PIN_ITEM_BIG_IMAGE_URL       + " " + TYPE_STRING             + ",");
            statement.append(MAP_PIN_ITEM_DESCRIPTION         + " " + TYPE_STRING             + ",");
            statement.append(MAP_PIN_ITEM_LIST_VIEW_IMAGE_URL + " " + TYPE_STRING             + ",");
            statement.append("MapPinItemMasterImageUrl"       + " " + TYPE_STRING             + ",");
            statement.append(MAP_PIN_ITEM_NAME                + " " + TYPE_STRING             + ",");
            statement.append("MapPinItemOriginalImageUrl"     + " " + TYPE_STRING             + ",");
            statement.append(MAP_PIN_ITEM_PRICE               + " " + TYPE_DOUBLE             + ",");
            statement.append(MAP_PIN_SMALL_IMAGE_URL          + " " + TYPE_STRING             + ",");
            statement.append(MAP_PIN_SORT                     + " " + TYPE_INTEGER            + ",");
            statement.append(TRIES                            + " " + TYPE_INTEGER            + ",");
            statement.append(MAP_PIN_AVERAGE_RATING           + " " + TYPE_DOUBLE            + ",");
            statement.append(NUMBER_OF_REVIEWS                + " " + TYPE_INTEGER            + ",");
            statement.append(IS_USER_MENU                     + " " + TYPE_INTEGER            + ",");
            statement.append(IS_USER_TRIED                    + " " + TYPE_INTEGER            + ",");
            statement.append(IS_DIRTY                         + " " + TYPE_INTEGER            + ",");
            statement.append(TRIED_TIME                       + " " + TYPE_INTEGER            + ",");
            statement.append(PRICE_FROM                       + " " + TYPE_DOUBLE             + ",");
            statement.append(PRICE_TO                         + " " + TYPE_DOUBLE             + ")");

            return statement.toString();
        }

        /**
         * Finds the lowest PriceFrom among the pin's items: it sorts ascending, takes one row, and
         * returns that value if it is not negative, else 0. With limit 1 the loop sees at most one
         * row, so a negative minimum gives 0 rather than the next value. In ascending SQLite order
         * null values sort first, so a null PriceFrom is the row examined. The cursor is closed in
         * finally on every path.
         */
        public double loadPriceFrom (long MapPinId) {
            double price = 0;
            Cursor c = DatabaseFactory.getAppDatabase().query(getTableName(),
                    new String[]{KEY_PRICE_FROM},
                    "MapPinId = ?",
                    new String[]{String.valueOf(MapPinId)},
                    null,
                    null,
                    PRICE_FROM + " ASC",
                    "1"
            );

            try {
                if (null != c) {
                    // The query projects only this column, so its index is looked up once before
                    // the loop.
                    int columIx = c.getColumnIndex(KEY_PRICE_FROM);

                    while (c.moveToNext()) {
                        try {
                            price = c.getDouble(columIx);
                            if (price >= 0 && price != Double.NaN) {
                                return price;
                            }
                        } catch (Exception e) {
                            // skip values that cannot be read
                        }
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            return 0;
        }

        /**
         * Returns the highest PriceTo among the pin's items if it is positive. Otherwise it falls
         * back to the highest PriceFrom. For example, PriceTo values all 0 with PriceFrom values 2
         * and 5 give 5. If neither query yields a usable value, the result is 0.
         */
        public double loadPriceTo(long MapPinId) {
            double price = 0;
            Cursor c = DatabaseFactory.getAppDatabase().query(getTableName(),
                    new String[]{KEY_PRICE_TO},
                    "MapPinId = ?",
                    new String[]{String.valueOf(MapPinId)},
                    null,
                    null,
                    PRICE_TO + " DESC",
                    "1"
            );

            try {
                if (null != c) {
                    int columIx = c.getColumnIndex(KEY_PRICE_TO);

                    while (c.moveToNext()) {
                        try {
                            price = c.getDouble(columIx);
                            // Zero is rejected here, unlike in loadPriceFrom, so a zero upper
                            // price triggers the fallback query.
                            if (price > 0 && price != Double.NaN) {
                                return price;
                            }
                        } catch (Exception e) {
                            // skip values that cannot be read
                        }
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // No usable upper price: fall back to the highest lower price
            if (price <= 0) {
                // price is at most 0 here: either the rejected value or 0 when the pin has no
                // rows. So an empty pin runs this second query as well, then returns 0.
                Cursor cTo = DatabaseFactory.getAppDatabase().query(getTableName(),
                        new String[]{KEY_PRICE_FROM},
                        "MapPinId = ?",
                        new String[]{String.valueOf(MapPinId)},
                        null,
                        null,
                        PRICE_FROM + " DESC",
                        "1"
                );

                try {
                    if (null != cTo) {
                        int columIx = cTo.getColumnIndex(KEY_PRICE_FROM);

                        while (cTo.moveToNext()) {
                            try {
                                double priceFrom = cTo.getDouble(columIx);
                                if (priceFrom >= 0 && priceFrom != Double.NaN) {
                                    return priceFrom;
                                }
                            } catch (Exception e) {
                                // skip values that cannot be read
                            }
                        }
                    }
                } finally {
                    if (cTo != null) {
                        cTo.close();
                    }
                }
            }

            return 0;
        }
    }

}
