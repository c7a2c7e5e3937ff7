/*
 * Groups FAQ entries under a named category with a sort order, stored in the FaqCategory table.
 * The nested loader gives the schema and parser helpers and is the only code that creates
 * instances. Faq.getCategorySortOrder requests these objects to order its entries.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * Model for wrapping together a group of FAQs
 */
public class FaqCategory extends Model {

    public static final ModelLoader LOADER = new FaqCategoryLoader();


    /**
     * The fields are public and mutable, so any code can change the id or the sort order after
     * loading. getId reports FaqCategoryId.
     */
    public long FaqCategoryId;
    public String categoryName;
    public long sortOrder;

    private FaqCategory() {

    }

    @Override
    public ModelType getModelType() {
        return ModelType.FAQ_CATEGORY;
    }

    public String getName() {
        return categoryName;
    }

    @Override
    public long getId() {
        return FaqCategoryId;
    }

    public long getSortOrder() {
        return sortOrder;
    }


    static class FaqCategoryLoader extends ModelLoader {

        private FaqCategoryLoader() {
            putParserHelper("FaqCategoryId", new JsonStringParser("FaqCategoryId"));
            putParserHelper("CategoryName", new JsonStringParser("CategoryName"));
            putParserHelper("SortOrder", new JsonStringParser("SortOrder"));
        }

        @Override
        public String getTableName() {
            return "FaqCategory";
        }

        @Override
        public String getSqlCreateString() {
            // FaqCategoryId has no AUTOINCREMENT, so a category keeps the id its row was inserted
            // with. Faq.faqCategoryId refers to this value.
            return "CREATE TABLE IF NOT EXISTS " + getTableName() + "("
                    + "FaqCategoryId INTEGER PRIMARY KEY,"
                    + "CategoryName INTEGER,"
                    + "SortOrder INTEGER"

                    + ")";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(getTableName());
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FAQ_CATEGORY;
        }

        @Override
        public Model loadModel(Cursor cursor) {
            FaqCategory model = new FaqCategory();

            model.FaqCategoryId = readLong(cursor, "FaqCategoryId");
            model.categoryName = readString(cursor, "CategoryName");
            // sortOrder is kept as a long here, and Faq narrows it to int when ordering entries.
            model.sortOrder = readLong(cursor, "SortOrder");
            return model;
        }

        @Override
        public String getIdColumnName() {
            return "FaqCategoryId";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }
    }
}
