/*
 * Models one sponsor entry read from the Sponsors table: name, 1x and 2x image addresses, website
 * and an order number. SponsorLoader defines the table, maps incoming JSON field names to columns
 * and builds Sponsors objects from cursor rows. The constructor is private, so instances come only
 * from that loader, and the class offers getters but no setters.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class Sponsors extends Model {

    /**
     * Names the column that holds the 2x image address; the loader spells the same name out
     * directly.
     */
    public static final String KEY_SPONSOR_IMAGE_URL = "SponsorImage2x";

    /**
     * Shared loader instance, created when the class initialises.
     */
    public static final ModelLoader LOADER = new SponsorLoader();

    private long mId;
    private String mName;
    private String mImageUrl;
    private String mImageUrl2x;
    private String mUrl;
    /**
     * Read from the INTEGER SponsorOrder column.
     */
    private long mOrder;

    private Sponsors(){
        //used by ModelLoader
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SPONSORS;
    }

    public String getName(){
        return mName;
    }

    public String getImage(){
        return mImageUrl;
    }

    public String getImage2x(){
        return mImageUrl2x;
    }

    public long getOrder(){
        return  mOrder;
    }

    public String getWebsite(){
        return mUrl;
    }

    static class SponsorLoader extends ModelLoader {

        @Override
        public String getTableName() {
            return "Sponsors";
        }

        @Override
        public String getIdColumnName() {
            return "SponsorId";
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " +
                    getTableName() + "(" +
                    "SponsorId" + " INTEGER PRIMARY KEY," +
                    "SponsorImage" + " TEXT," +
                    "SponsorImage2x" +   " TEXT," +
                    "SponsorOrder" +   " INTEGER," +
                    "SponsorName" +   " TEXT," +
                    "SponsorUrl" + " TEXT)";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        /**
         * For the images, JSON field names differ from the columns: Sponsor1xImageUrl fills
         * SponsorImage and Sponsor2xImageUrl fills SponsorImage2x. The other fields keep their
         * names.
         */
        private SponsorLoader() {
            putParserHelper("SponsorId", new JsonLongParser("SponsorId"));
            putParserHelper("Sponsor1xImageUrl", new JsonStringParser("SponsorImage"));
            putParserHelper("Sponsor2xImageUrl", new JsonStringParser("SponsorImage2x"));
            putParserHelper("SponsorName", new JsonStringParser("SponsorName"));
            putParserHelper("SponsorOrder", new JsonLongParser("SponsorOrder"));
            putParserHelper("SponsorUrl", new JsonStringParser("SponsorUrl"));
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("Sponsors");
        }

        @Override
        public ModelType getModelType() {
            return ModelType.SPONSORS;
        }

        @Override
        public Model loadModel(Cursor cursor) {

            Sponsors sponsor = new Sponsors();

            sponsor.mId = readLong(cursor, "SponsorId");
            sponsor.mImageUrl = readString(cursor, "SponsorImage");
            sponsor.mImageUrl2x = readString(cursor, "SponsorImage2x");
            sponsor.mName = readString(cursor, "SponsorName");
            sponsor.mOrder = readLong(cursor, "SponsorOrder");
            sponsor.mUrl = readString(cursor, "SponsorUrl");

            return sponsor;
        }

    }

}
