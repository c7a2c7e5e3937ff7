/*
 * Filters lineup items by event type id, using an id array plus a mode that is either include or
 * exclude, built from a loose string. The keys below name the Bundle entries under which
 * LineupActivity stores these values.
 */
package com.bridania.master.lineup.lineup;

import java.util.Locale;

public class EventTypeFilteringManager {

    enum FilterType {
        INCLUDE, EXCLUDE
    }

    private long[] eventTypeIds;
    public static final String EVENT_TYPE_FILTER_IDS = "event_type_filter_ids";
    public static final String EVENT_FILTER_TYPE = "event_filter_type";
    private FilterType filterType = FilterType.INCLUDE;

    public EventTypeFilteringManager(long[] eventTypeIds, String filterType) {
        // Unknown or null mode strings become "include", so valueOf below cannot throw on them.
        if (filterType == null || !(filterType.equalsIgnoreCase("include") || filterType.equalsIgnoreCase("exclude"))) {
            filterType = "include";
        }

        this.eventTypeIds = eventTypeIds;
        this.filterType = FilterType.valueOf(filterType.toUpperCase(Locale.ROOT));
    }

    public long[] getEventTypeIds() {
        return eventTypeIds;
    }

    public String getEventFilterType() {
        return this.filterType.name();
    }

    public boolean isExcluding() {
        return this.filterType.equals(FilterType.EXCLUDE);
    }

    public boolean isIncluding() {
        return !isExcluding();
    }

    /**
     * With ids {7} in INCLUDE mode, id 7 gives false and id 8 gives true; with no array, nothing
     * counts as excluded.
     */
    public boolean isEventTypeExcluded(long id) {
        if (eventTypeIds == null) {
            return false;
        }

        for (long desiredId : eventTypeIds) {
            if (id == desiredId) {
                return isExcluding();
            }
        }
        return !isExcluding();
    }

    public boolean isEventTypeIncluded(long id) {
        if (eventTypeIds == null) {
            return true;
        }

        // A match yields true under INCLUDE; a miss yields true only under EXCLUDE.
        for (long desiredId : eventTypeIds) {
            if (id == desiredId) {
                return !isExcluding();
            }
        }
        return isExcluding();
    }

    public String getIdListString() {
        StringBuilder buff = new StringBuilder();
        if(eventTypeIds != null) {

            for(int i = 0; i < eventTypeIds.length; i++){
                buff.append(eventTypeIds[i]);
                if(i < eventTypeIds.length - 1){
                    buff.append(",");
                }
            }
        }
        return buff.toString();
    }

    public boolean isFiltering() {
        // An empty array reports false here, although the include and exclude checks still run
        // against it.
        return eventTypeIds != null && eventTypeIds.length > 0;
    }


}
