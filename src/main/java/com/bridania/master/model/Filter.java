/*
 * Filter holds one entry of the Filters table, identified by FilterId. FilterLoader declares the
 * column keys, registers a parser helper per key, creates the table and copies a cursor row into
 * the m-prefixed fields of a new Filter. The class has no setters, so loadModel is where those
 * fields get their values. getId widens the int FilterId to the long that the Model contract
 * expects.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class Filter extends Model {

    private String SellerProductId;
    private String AvailableEndDate;
    private String IsAvailable;
    private String FilterPrice;
    private String FilterName;
    private String FilterSampleImageHeight;
    private String FilterId;
    private String ColorOverlays;
    private String FilterSampleImageWidth;
    private String FilterDescription;
    private String FilterSampleImageUrl;
    private String AvailableStartDate;
    private String ImageOverlays;
    private String JsonArrayIndexColumn;
    /**
     * Filled by FilterLoader.loadModel from the columns of the same name; the date and size
     * columns are held as ints and the price as a String.
     */
    private String mSellerProductId;
    private int mAvailableEndDate;
    private boolean mIsAvailable;
    private String mFilterPrice;
    private String mFilterName;
    private int mFilterSampleImageHeight;
    private int mFilterId;
    private int mFilterSampleImageWidth;
    private String mFilterDescription;
    private String mFilterSampleImageUrl;
    private int mAvailableStartDate;
    private String mImageOverlays;
    private int mJsonArrayIndexColumn;

    /**
     * Private, so instances are created only inside this class, here by FilterLoader.loadModel.
     */
    private Filter() { }

    @Override
    public long getId() { return mFilterId; }

    @Override
    public ModelType getModelType() { return ModelType.FILTERS; }

    public static final ModelLoader LOADER = new FilterLoader();

    /**
     * Each key is both a parser key and a column name in the Filters table.
     */
    static class FilterLoader extends ModelLoader {

        public static final String KEY_SELLERPRODUCTID           = "SellerProductId";
        public static final String KEY_AVAILABLEENDDATE          = "AvailableEndDate";
        public static final String KEY_ISAVAILABLE               = "IsAvailable";
        public static final String KEY_FILTERPRICE               = "FilterPrice";
        public static final String KEY_FILTERNAME                = "FilterName";
        public static final String KEY_FILTERSAMPLEIMAGEHEIGHT   = "FilterSampleImageHeight";
        public static final String KEY_FILTERID                  = "FilterId";
        public static final String KEY_COLOROVERLAYS             = "ColorOverlays";
        public static final String KEY_FILTERSAMPLEIMAGEWIDTH    = "FilterSampleImageWidth";
        public static final String KEY_FILTERDESCRIPTION         = "FilterDescription";
        public static final String KEY_FILTERSAMPLEIMAGEURL      = "FilterSampleImageUrl";
        public static final String KEY_AVAILABLESTARTDATE        = "AvailableStartDate";
        public static final String KEY_IMAGEOVERLAYS             = "ImageOverlays";
        public static final String KEY_JSONARRAYINDEXCOLUMN      = "JsonArrayIndexColumn";

        /**
         * Each call ties a key to the parser for its value type: long for ids, dates and image
         * sizes, boolean for IsAvailable, double for FilterPrice, and string for the text columns.
         */
        private FilterLoader() {
            putParserHelper(KEY_FILTERID, new JsonLongParser(KEY_FILTERID));
            putParserHelper(KEY_FILTERNAME, new JsonStringParser(KEY_FILTERNAME));
            putParserHelper(KEY_FILTERDESCRIPTION, new JsonStringParser(KEY_FILTERDESCRIPTION));
            putParserHelper(KEY_FILTERSAMPLEIMAGEURL, new JsonStringParser(KEY_FILTERSAMPLEIMAGEURL));
            putParserHelper(KEY_SELLERPRODUCTID, new JsonStringParser(KEY_SELLERPRODUCTID));
            putParserHelper(KEY_AVAILABLEENDDATE, new JsonLongParser(KEY_AVAILABLEENDDATE));
            putParserHelper(KEY_ISAVAILABLE, new JsonBooleanParser(KEY_ISAVAILABLE));
            putParserHelper(KEY_FILTERPRICE, new JsonDoubleParser(KEY_FILTERPRICE));
            putParserHelper(KEY_FILTERNAME, new JsonStringParser(KEY_FILTERNAME));
            putParserHelper(KEY_FILTERSAMPLEIMAGEHEIGHT, new JsonLongParser(KEY_FILTERSAMPLEIMAGEHEIGHT));
            putParserHelper(KEY_FILTERID, new JsonLongParser(KEY_FILTERID));
            putParserHelper(KEY_FILTERSAMPLEIMAGEWIDTH, new JsonLongParser(KEY_FILTERSAMPLEIMAGEWIDTH));
            putParserHelper(KEY_FILTERDESCRIPTION, new JsonStringParser(KEY_FILTERDESCRIPTION));
            putParserHelper(KEY_FILTERSAMPLEIMAGEURL, new JsonStringParser(KEY_FILTERSAMPLEIMAGEURL));
            putParserHelper(KEY_AVAILABLESTARTDATE, new JsonLongParser(KEY_AVAILABLESTARTDATE));
            putParserHelper(KEY_JSONARRAYINDEXCOLUMN, new JsonLongParser(KEY_JSONARRAYINDEXCOLUMN));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FILTERS;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("Filters");
        }

        @Override
        public String getTableName() {
            return "Filters";
        }

        @Override
        public String getSqlCreateString() {
            // All columns are built into one concatenated string. FilterId is INTEGER PRIMARY KEY,
            // which makes it the rowid alias even though it is not the first column; FilterPrice
            // is REAL and the dates are INTEGER.
            return
                    "CREATE TABLE IF NOT EXISTS " + getTableName() +
                        " ("+KEY_SELLERPRODUCTID+" TEXT"+", "+KEY_AVAILABLEENDDATE+" INTEGER"+
                            ", "+KEY_ISAVAILABLE+" INTEGER"+", "+KEY_FILTERPRICE+" REAL"+", "+KEY_FILTERNAME+" TEXT"+", "+KEY_FILTERSAMPLEIMAGEHEIGHT+" INTEGER"
                            +", "+KEY_FILTERID+" INTEGER PRIMARY KEY"+", "+KEY_COLOROVERLAYS+" TEXT"+", "+KEY_FILTERSAMPLEIMAGEWIDTH+" INTEGER"+", "+KEY_FILTERDESCRIPTION
                            +" TEXT"+", "+KEY_FILTERSAMPLEIMAGEURL+" TEXT"+", "+KEY_AVAILABLESTARTDATE+" INTEGER"+", "+KEY_IMAGEOVERLAYS+" TEXT"+", "+KEY_JSONARRAYINDEXCOLUMN+" INTEGER"+
                     ")"
                    ;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Model loadModel(final Cursor c) {

            // Each loaded filter starts empty and receives every column except ColorOverlays.
            final Filter model = new Filter();

            model.mSellerProductId = readString(c, KEY_SELLERPRODUCTID);
            model.mAvailableEndDate = readInt(c, KEY_AVAILABLEENDDATE);
            model.mIsAvailable = readBoolean(c, KEY_ISAVAILABLE);
            // The REAL price column is read with readString into a String field, not kept as a
            // number.
            model.mFilterPrice = readString(c, KEY_FILTERPRICE);
            model.mFilterName = readString(c, KEY_FILTERNAME);
            model.mFilterSampleImageHeight = readInt(c, KEY_FILTERSAMPLEIMAGEHEIGHT);
            // The id is stored as an int; getId widens it back to long.
            model.mFilterId = readInt(c, KEY_FILTERID);
            model.mFilterSampleImageWidth = readInt(c, KEY_FILTERSAMPLEIMAGEWIDTH);
            model.mFilterDescription = readString(c, KEY_FILTERDESCRIPTION);
            model.mFilterSampleImageUrl = readString(c, KEY_FILTERSAMPLEIMAGEURL);
            model.mAvailableStartDate = readInt(c, KEY_AVAILABLESTARTDATE);
            model.mImageOverlays = readString(c, KEY_IMAGEOVERLAYS);
            model.mJsonArrayIndexColumn = readInt(c, KEY_JSONARRAYINDEXCOLUMN);

            return model;
        }

        @Override
        public String getIdColumnName() {
            // FilterId serves as the key column for both the table and the loader.
            return KEY_FILTERID;
        }
    }
}
