/*
 * Holds a list of category ids and an include or exclude mode, and answers whether a given
 * category passes that filter. The two membership checks mirror each other, and the id list can be
 * joined into a comma-separated string.
 */
package com.bridania.master.lineup.lineup;

import java.util.Locale;

public class CategoryFilteringManager {

    enum FilterType {
        INCLUDE, EXCLUDE;
    }

    private long[] categoryTypeIds;
    public static final String CATEGORY_FILTER_IDS = "category_filter_ids";
    public static final String CATEGORY_FILTER_TYPE = "category_filter_type";
    private FilterType filterType = FilterType.INCLUDE;

    public CategoryFilteringManager(long[] categoryTypeIds, String filterType) {
        // Matching is case-insensitive; null or any other word, such as "all", falls back to
        // include.
        if (filterType == null || !(filterType.equalsIgnoreCase("include") || filterType.equalsIgnoreCase("exclude"))) {
            filterType = "include";
        }

        this.categoryTypeIds = categoryTypeIds;
        this.filterType = FilterType.valueOf(filterType.toUpperCase(Locale.ROOT));
    }

    public long[] getCategoryTypeIds() {
        return categoryTypeIds;
    }

    public String getCategoryFilterType() {
        return this.filterType.name();
    }

    public boolean isExcluding() {
        return this.filterType.equals(FilterType.EXCLUDE);
    }

    public boolean isIncluding() {
        return !isExcluding();
    }

    /**
     * Example in EXCLUDE mode with ids {3, 5}: id 3 returns true and id 4 returns false; in
     * INCLUDE mode the answers flip. A null list excludes nothing.
     */
    public boolean isCategoryExcluded(long id) {
        if (categoryTypeIds == null) {
            return false;
        }

        for (long desiredId : categoryTypeIds) {
            if (id == desiredId) {
                return isExcluding();
            }
        }
        return !isExcluding();
    }

    /**
     * Always the opposite of isCategoryExcluded for the same id, including the null-list case,
     * which includes everything.
     */
    public boolean isCategoryIncluded(long id) {
        if (categoryTypeIds == null) {
            return true;
        }

        for (long desiredId : categoryTypeIds) {
            if (id == desiredId) {
                return !isExcluding();
            }
        }
        return isExcluding();
    }

    public String getIdListString() {
        StringBuilder buff = new StringBuilder();
        if(categoryTypeIds != null) {

            // For {3, 5} this yields "3,5"; a null or empty list yields "".
            for(int i = 0; i < categoryTypeIds.length; i++){
                buff.append(categoryTypeIds[i]);
                if(i < categoryTypeIds.length - 1){
                    buff.append(",");
                }
            }
        }
        return buff.toString();
    }

    public boolean isFiltering() {
        return categoryTypeIds != null && categoryTypeIds.length > 0;
    }
}
