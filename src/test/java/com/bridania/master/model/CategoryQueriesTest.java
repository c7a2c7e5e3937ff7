/*
 * Checks the category queries of ModelQueries against the package that AppTestSupport imports
 * before each test. The queries cover name ordering with parents, include and exclude by comma
 * lists, name lookup by id, and selection state kept in the user database. Each test gets its own
 * reset and import, and the app database handle is taken only after that.
 */
package com.bridania.master.model;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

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
public class CategoryQueriesTest {
    private Database db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.importPackage();
        db = DatabaseFactory.getAppDatabase();
    }

    /**
     * Keeps the query's order, so a single assertEquals checks both the names and their order.
     */
    private static List<String> names(List<Categories> categories) {
        List<String> names = new ArrayList<>();
        for (Categories category : categories) {
            names.add(category.getCategoryName());
        }
        return names;
    }

    @Test
    public void allCategoriesComeByNameEachParentBeforeItsChildren() {
        List<Categories> categories = ModelQueries.getAllCategoriesWithParents(db);
        // Parents come by name, and each is followed by its children: Indie comes after Music
        // because its parent id is 1, which is Music's id (see the name lookup below).
        assertEquals(List.of("Comedy", "Music", "Indie"), names(categories));
        assertEquals(1, categories.get(2).getCategoryParentId());
    }

    @Test
    public void deselectingAllKeepsTheRowsMarkedDirty() {
        Database userDb = DatabaseFactory.getUserDatabase();
        // The categories are saved as 3 then 1 but read back as 1, 3, so the selected list comes
        // by id and not in the order they were saved.
        LineupQueriesTest.selectOnly(3, 1);
        assertEquals(List.of(1L, 3L), ModelQueries.getSelectedCategories(userDb));

        ModelQueries.deselectAllCategories(userDb);
        assertEquals(List.of(), ModelQueries.getSelectedCategories(userDb));
        // The rows are still there after deselecting, because only their selected flag is cleared;
        // the count below shows both rows also stay marked dirty.
        assertEquals(List.of(1L, 3L), ModelQueries.getCategories(userDb));
        Cursor dirty = userDb.rawQuery("SELECT COUNT(*) FROM SelectedCategory WHERE IsDirty = 1");
        dirty.moveToFirst();
        assertEquals(2, dirty.getInt(0));
        dirty.close();

        // selectOnly clears and selects again, so "2" shows that the two old rows no longer count
        // as selected.
        assertEquals("2", LineupQueriesTest.selectOnly(2));
    }

    @Test
    public void categoriesIncludedOrExcludedAndNamesById() {
        // The list "1,3" includes Music and Indie, which come by name; excluding it leaves Comedy,
        // and an empty list excludes nothing, so all three are returned.
        assertEquals(List.of("Indie", "Music"), names(ModelQueries.getCategoriesIncluding(db, "1,3")));
        assertEquals(List.of("Comedy"), names(ModelQueries.getCategoriesExcluding(db, "1,3")));
        assertEquals(3, ModelQueries.getCategoriesExcluding(db, "").size());
        assertEquals("Music", ModelQueries.getCategoryNameFromCategoryId(db, 1));
        // Id 0 matches no category and gives an empty string rather than null.
        assertEquals("", ModelQueries.getCategoryNameFromCategoryId(db, 0));
    }
}
