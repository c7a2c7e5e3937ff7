/*
 * Represents one FAQ entry stored in the Faq table and linked to a FaqCategory by category id. The
 * nested loader gives the schema, registers JSON parser helpers and fills the private fields from
 * a cursor row. Instances are created only through the loader. getCategorySortOrder looks up the
 * linked category through ModelCore, so entries can be ordered by their category's position.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * Model for a single FAQ entry.
 */
public class Faq extends Model {
    private static final String TAG = Faq.class.getSimpleName();

    public static final ModelLoader LOADER = new FaqLoader();


    private long faqId;
    private String faqDescription;
    private String faqTitle;
    private long faqCategoryId;
    private boolean isRemoved;
    private long sortOrder;


    private Faq() {

    }


    @Override
    public ModelType getModelType() {
        return ModelType.FAQ;
    }

    public long getCategoryId() {
        return faqCategoryId;
    }

    /**
     * Falls back to 999 whenever the category request throws, which places such entries after
     * categories with smaller sort orders.
     */
    public int getCategorySortOrder() {
        final long categoryId = getCategoryId();
        final FaqCategory category;
        try {
            category = (FaqCategory) ModelCore.getCore().requestModel(ModelType.FAQ_CATEGORY, categoryId);
        } catch (Exception e) {
            return 999;
        }
        // The long sort order is narrowed to int, so a value outside the int range would wrap.
        return (int) category.getSortOrder();
    }


    public String getDescription() {
        return faqDescription;
    }

    @Override
    public long getId() {
        return faqId;
    }

    public String getTitle() {
        return faqTitle;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public long getSortOrder() {
        return sortOrder;
    }


    static class FaqLoader extends ModelLoader {

        private FaqLoader() {
            putParserHelper("FaqCategoryId", new JsonLongParser("FaqCategoryId"));
            putParserHelper("FaqDescription", new JsonStringParser("FaqDescription"));
            putParserHelper("FaqId", new JsonLongParser("FaqId"));
            putParserHelper("FaqTitle", new JsonStringParser("FaqTitle"));
            putParserHelper("IsRemoved", new JsonBooleanParser("IsRemoved"));
            putParserHelper("SortOrder", new JsonStringParser("SortOrder"));
        }

        @Override
        public String getTableName() {
            return "Faq";
        }

        @Override
        public String getSqlCreateString() {
            // FaqId is a plain INTEGER PRIMARY KEY with no AUTOINCREMENT. IsRemoved is declared
            // BOOLEAN and read back with readBoolean.
            return "CREATE TABLE IF NOT EXISTS " + getTableName() + "("
                    + "FaqId INTEGER PRIMARY KEY,"
                    + "FaqCategoryId INTEGER,"
                    + "FaqDescription TEXT,"
                    + "FaqTitle TEXT,"
                    + "IsRemoved BOOLEAN,"
                    + "SortOrder INTEGER"

                    + ")";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(getTableName());
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FAQ;
        }

        @Override
        public Model loadModel(Cursor cursor) {
            Faq faq = new Faq();

            // Columns are read by name, so the order of columns in the query does not matter.
            faq.faqId = readLong(cursor, "FaqId");
            faq.faqDescription = readString(cursor, "FaqDescription");
            faq.faqTitle = readString(cursor, "FaqTitle");
            faq.faqCategoryId = readLong(cursor, "FaqCategoryId");
            faq.isRemoved = readBoolean(cursor, "IsRemoved");
            // SortOrder is read as a long and exposed through getSortOrder. It is the entry's own
            // order, separate from the category order used above.
            faq.sortOrder = readLong(cursor, "SortOrder");
            return faq;
        }

        @Override
        public String getIdColumnName() {
            return "FaqId";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }
    }
}
