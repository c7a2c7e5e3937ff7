/*
 * Checks the event queries of ModelQueries against the imported package. The queries cover a time
 * window between two bounds, include and exclude filters on event type, variants that leave out
 * events without an end time, category filters, and building cells from an id list. FRIDAY,
 * SATURDAY and SUNDAY are 86400 seconds apart (1817013600 − 1816927200 = 86400), so each
 * neighbouring pair spans one day of events. Results are compared as ordered id lists through ids.
 */
package com.bridania.master.model;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.bridania.master.AppTestSupport;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventQueriesTest {
    private static final long FRIDAY = 1816927200L;
    private static final long SATURDAY = 1817013600L;
    private static final long SUNDAY = 1817100000L;

    private Database db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.importPackage();
        db = DatabaseFactory.getAppDatabase();
    }

    /**
     * Keeps the cells in query order, so each assertion checks the order as well as which events
     * are present.
     */
    private static List<Long> ids(List<EventCellData> cells) {
        List<Long> ids = new ArrayList<>();
        for (EventCellData cell : cells) {
            ids.add(cell.getEventId());
        }
        return ids;
    }

    @Test
    public void eventsOfADayComeByStartTimeWithTheirStageArtistAndType() {
        List<EventCellData> friday = ModelQueries.getEventDataByTime(db, FRIDAY, SATURDAY);
        // The first window holds events 201 to 204 by start time; the third of them is the type 2
        // event checked below.
        assertEquals(List.of(201L, 202L, 203L, 204L), ids(friday));
        // One cell carries data joined from other tables: the stage name, the artist's list image
        // and like count, the event type id and the end time.
        EventCellData comedy = friday.get(2);
        assertEquals("Carmen Delgado", comedy.getEventTitle());
        assertEquals("Comedy Tent", comedy.getStageName());
        assertEquals("https://cdn.fest.example/img/carmen-delgado-list.jpg", comedy.getImageUrl());
        assertEquals(40, comedy.getArtistLikes());
        assertEquals(2, comedy.getEventTypeId());
        assertEquals(1816970400L, comedy.getEndTime());

        // Without a window, every event from 201 to 208 is returned, in the same order.
        assertEquals(List.of(201L, 202L, 203L, 204L, 205L, 206L, 207L, 208L), ids(ModelQueries.getAllEventData(db)));
    }

    @Test
    public void eventTypeFiltersIncludeOrExcludeTheListedTypes() {
        // On the second day only 206 has type 2, and the exclude variant returns the other events
        // of that day. The all-time versions split the whole festival the same way: 203 and 206
        // against the rest.
        assertEquals(List.of(206L), ids(ModelQueries.getEventsByTimeWithEventFilterIds(db, SATURDAY, SUNDAY, "2")));
        assertEquals(List.of(205L, 207L, 208L), ids(ModelQueries.getEventsByTimeNotWithEventFilterIds(db, SATURDAY, SUNDAY, "2")));
        assertEquals(List.of(203L, 206L), ids(ModelQueries.getAllEventsWithEventTypes(db, "2")));
        assertEquals(List.of(201L, 202L, 204L, 205L, 207L, 208L), ids(ModelQueries.getAllEventsNotWithEventTypes(db, "2")));
    }

    @Test
    public void endTimeQueriesLeaveOutEventsWithoutAnEnd() {
        // An EndTime of 0 marks event 205 as having no end. Because 205 is type 1, it also drops
        // out of the type 1 list below and is not added to the list that excludes type 1.
        ContentValues noEnd = new ContentValues();
        noEnd.put("EndTime", 0);
        db.update("Events", noEnd, "EventId = 205");

        assertEquals(List.of(206L, 207L, 208L), ModelQueries.getEventsByTimeWithEndTimes(db, SATURDAY, SUNDAY));
        assertEquals(List.of(207L, 208L), ModelQueries.getEventsByTimeWithEventFilterIdsWithEndTimes(db, SATURDAY, SUNDAY, "1"));
        assertEquals(List.of(206L), ModelQueries.getEventsByTimeNotWithEventFilterIdsWithEndTimes(db, SATURDAY, SUNDAY, "1"));
        // This plain window query has no end-time condition, so 205 still counts and the day has
        // four events.
        assertEquals(4, ModelQueries.getEventDataByTime(db, SATURDAY, SUNDAY).size());
    }

    @Test
    public void categorizedEventsAndCellsOfAnIdList() {
        // Events in category 2 or 3 come by id; an empty id list matches nothing.
        assertEquals(List.of(202L, 203L, 204L, 206L), ModelQueries.getAllCategorizedEvents(db, "2,3"));
        assertEquals(List.of(), ModelQueries.getAllCategorizedEvents(db, ""));
        // The cells follow the order of the id list (206 before 201), and the unknown id 999 is
        // skipped rather than failing.
        assertEquals(List.of(206L, 201L), ids(ModelQueries.createEventCellDataFromEventIds(db, "206,999,201")));
        assertEquals(List.of(), ModelQueries.createEventCellDataFromEventIds(db, ""));
    }

    @Test
    public void eventTypesAndTheFestivalEnd() {
        assertEquals(List.of(1L, 2L), ModelQueries.getAllEventTypes(db));
        assertEquals("#E4572E", ModelQueries.getEventTypeColor(db, 1));
        assertEquals("Comedy", ModelQueries.getEventTypeName(db, 2));
        // An unknown type id gives an empty colour string; the festival end equals SUNDAY, the
        // last bound used here.
        assertEquals("", ModelQueries.getEventTypeColor(db, 9));
        assertEquals(SUNDAY, ModelQueries.getFestEnd(db));
    }
}
