package com.bridania.master.model;

/**
 * A type that lists can filter by: an id, a name and a sort order.
 */
public interface FilterableType {
    /**
     * The id is what a filter keeps or drops; the name and sort order are for listing the type.
     */
    long getId();

    void setId(long id);

    String getName();

    void setName(String name);

    int getSortOrder();

    void setSortOrder(int sortOrder);
}
