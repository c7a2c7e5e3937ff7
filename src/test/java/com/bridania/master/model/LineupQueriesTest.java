/*
 * Checks the lineup artist queries: artists in or out of listed categories, sorted by name with a
 * leading "The" ignored, and categorized variants whose second argument is the user's selected
 * category list. selectOnly writes that selection into the user database and returns it as the
 * comma list these queries take; CategoryQueriesTest uses it too.
 */
package com.bridania.master.model;

import static org.junit.Assert.assertEquals;

import com.bridania.master.AppTestSupport;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.userdb.SelectedCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LineupQueriesTest {
    private Database db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.importPackage();
        db = DatabaseFactory.getAppDatabase();
    }

    /**
     * Keeps the query's order, so the assertions check how the artists are sorted.
     */
    static List<String> names(List<Artist> artists) {
        List<String> names = new ArrayList<>();
        for (Artist artist : artists) {
            names.add(artist.getName());
        }
        return names;
    }

    /** The selected categories as the screens pass them on: a comma list. */
    static String selectOnly(long... categoryIds) {
        // Every earlier selection is cleared first, so only the given ids end up selected.
        Database userDb = DatabaseFactory.getUserDatabase();
        ModelQueries.deselectAllCategories(userDb);
        for (long id : categoryIds) {
            SelectedCategory category = new SelectedCategory(id);
            category.setIsSelected(true);
            category.save(userDb);
        }
        StringBuilder ids = new StringBuilder();
        // The list is read back from the database instead of echoing the arguments, so it shows
        // what was stored, ordered by id: selectOnly(3, 1) gives "1,3".
        for (long id : ModelQueries.getSelectedCategories(userDb)) {
            // A comma goes before every id but the first, so no ids give "".
            ids.append(ids.length() > 0 ? "," : "").append(id);
        }
        return ids.toString();
    }

    @Test
    public void includingListsArtistsOfAnyListedCategoryByNameWithoutALeadingThe() {
        // The ids are listed out of order, which has no effect on the result. The name starting
        // with "The" is placed by the word after it, between the C and N names.
        assertEquals(List.of("Aurora Vale", "Big Sky Brass", "Carmen Delgado", "The Midnight Owls", "Neon Harbor"),
                names(ModelQueries.getLineupArtistsByCategoryIdsIncluding(db, "2,3,1")));
    }

    @Test
    public void excludingLeavesOutArtistsWithAnyListedCategory() {
        // Two of the five lineup artists have category 3, so three remain.
        assertEquals(List.of("Big Sky Brass", "Carmen Delgado", "Neon Harbor"),
                names(ModelQueries.getLineupArtistsByCategoryIdsExcluding(db, "3")));
    }

    @Test
    public void trackedCategoriesKeepArtistsWithAnEventInThem() {
        // The selected categories narrow the result further: category 1 with selection 3 keeps two
        // artists, and excluding 3 with selection 2 keeps one.
        assertEquals(List.of("Aurora Vale", "The Midnight Owls"),
                names(ModelQueries.getCategorizedLineupArtistsByCategoryIdsIncluding(db, "1", selectOnly(3))));
        assertEquals(List.of("Carmen Delgado"),
                names(ModelQueries.getCategorizedLineupArtistsByCategoryIdsExcluding(db, "3", selectOnly(2))));
    }

    @Test
    public void emptyOrUnknownIdsGiveEmptyOrUnfilteredLists() {
        // An empty or unknown include list gives an empty list, while an empty exclude list
        // returns all five artists.
        assertEquals(List.of(), ModelQueries.getLineupArtistsByCategoryIdsIncluding(db, ""));
        assertEquals(List.of(), ModelQueries.getLineupArtistsByCategoryIdsIncluding(db, "99"));
        assertEquals(5, ModelQueries.getLineupArtistsByCategoryIdsExcluding(db, "").size());
        // An empty selection gives "", and that leaves no artists even when a category is listed.
        assertEquals(List.of(), ModelQueries.getCategorizedLineupArtistsByCategoryIdsIncluding(db, "1", selectOnly()));
    }
}
