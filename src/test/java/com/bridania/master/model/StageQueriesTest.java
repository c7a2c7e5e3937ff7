/*
 * Checks the stage queries of ModelQueries: stage ids filtered by event type, by the selected
 * categories or by both, and stage name lookup. Stage ids always come in stage order, whatever the
 * order of the events behind them.
 */
package com.bridania.master.model;

import static org.junit.Assert.assertEquals;

import com.bridania.master.AppTestSupport;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StageQueriesTest {
    private Database db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.importPackage();
        db = DatabaseFactory.getAppDatabase();
    }

    @Test
    public void stagesWithOrWithoutEventTypesComeByStageOrder() {
        // All stages come as 1, 2, 3; type 2 occurs only on stage 3, so the exclude variant leaves
        // 1 and 2. The single-id query also takes its id as a string.
        assertEquals(List.of(1L, 2L, 3L), ModelQueries.getAllStages(db));
        assertEquals(List.of(3L), ModelQueries.getStageIdsWithEventTypeIds(db, "2"));
        assertEquals(List.of(1L, 2L), ModelQueries.getStageIdsNotWithEventTypeIds(db, "2"));
        assertEquals(List.of(1L, 2L), ModelQueries.getStageIdsWithEventTypeId(db, "1"));
    }

    @Test
    public void trackedCategoriesLimitTheStages() {
        // Event 202 (Lakeside Stage) comes before event 204 (Main Stage); the stages still come by order.
        assertEquals(List.of(1L, 2L), ModelQueries.getCategorizedStageIds(db, "3"));
        // The two lists narrow the result together: ("1", "2") leaves no stage, while ("1,2", "3")
        // keeps the same stages 1 and 2 that category 3 gives alone.
        assertEquals(List.of(), ModelQueries.getCategorizedStageIdsWithEventTypeIds(db, "1", "2"));
        assertEquals(List.of(1L, 2L), ModelQueries.getCategorizedStageIdsWithEventTypeIds(db, "1,2", "3"));
        assertEquals(List.of(3L), ModelQueries.getCategorizedStageIdsNotWithEventTypeIds(db, "1", "1,2"));
    }

    @Test
    public void emptyOrUnknownIdsGiveNoStagesOrAnEmptyName() {
        // Empty id lists give no stages, and an unknown stage id gives an empty name.
        assertEquals(List.of(), ModelQueries.getStageIdsWithEventTypeIds(db, ""));
        assertEquals(List.of(), ModelQueries.getCategorizedStageIds(db, ""));
        assertEquals("Main Stage", ModelQueries.getStageNameById(db, 1));
        assertEquals("", ModelQueries.getStageNameById(db, 99));
    }
}
