/*
 * Read-only model of a partner entry with an id, a name, two image URLs, a sort order and a
 * website URL. The private constructor leaves PartnerLoader as the only way to build one: it fills
 * the fields from a cursor row of the Partners table and also supplies that table's schema. Its
 * constructor registers one JSON parser per field, and the name handed to each parser is a column
 * of that table.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class Partners extends Model {

    public static final ModelLoader LOADER = new PartnerLoader();
    private long mId;
    private String mImage;
    private String mImage2x;
    private String mName;
    private long mOrder;
    private String mUrl;

    private Partners() {}

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public Model.ModelType getModelType() {
        return Model.ModelType.PARTNERS;
    }

    public String getName() {
        return mName;
    }

    public String getImage() {
        return mImage;
    }

    public String getImage2x() {
        return mImage2x;
    }

    public long getOrder() {
        return mOrder;
    }

    public String getWebsite() {
        return mUrl;
    }

    static class PartnerLoader extends ModelLoader {

        private PartnerLoader() {
            // For the two image fields the registration key differs from the name handed to the
            // parser; PartnerImage and PartnerImage2 are the names the table and loadModel use.
            putParserHelper("PartnerId", new JsonLongParser("PartnerId"));
            putParserHelper("Partner1xImageUrl", new JsonStringParser("PartnerImage"));
            putParserHelper("Partner2xImageUrl", new JsonStringParser("PartnerImage2"));
            putParserHelper("PartnerName", new JsonStringParser("PartnerName"));
            putParserHelper("PartnerOrder", new JsonLongParser("PartnerOrder"));
            putParserHelper("PartnerUrl", new JsonStringParser("PartnerUrl"));
        }

        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("Partners");
        }

        public ModelType getModelType() {
            return ModelType.PARTNERS;
        }

        /**
         * Reads every column by name from the cursor's current row; the caller positions the
         * cursor and keeps ownership of it, since nothing here moves or closes it.
         */
        public Model loadModel(Cursor cursor) {
            Partners partner = new Partners();

            partner.mId = this.readLong(cursor, "PartnerId");
            partner.mImage = this.readString(cursor, "PartnerImage");
            partner.mImage2x = this.readString(cursor, "PartnerImage2");
            partner.mName = this.readString(cursor, "PartnerName");
            partner.mOrder = this.readLong(cursor, "PartnerOrder");
            partner.mUrl = this.readString(cursor, "PartnerUrl");

            return partner;
        }

        public String getIdColumnName() {
            return "PartnerId";
        }

        public String getSqlCreateString() {
            // PartnerId is the INTEGER PRIMARY KEY, matching the id column name returned above,
            // and IF NOT EXISTS lets this run again on a database that already has the table.
            return "CREATE TABLE IF NOT EXISTS Partners(PartnerId INTEGER PRIMARY KEY,PartnerImage TEXT,PartnerImage2 TEXT,PartnerOrder INTEGER,PartnerName TEXT,PartnerUrl TEXT)";
        }

        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        public String getTableName() {
            return "Partners";
        }
    }
}
