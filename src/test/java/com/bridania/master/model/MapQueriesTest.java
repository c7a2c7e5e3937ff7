/*
 * Checks the map queries: pin categories chosen by an id list, parking ids, and friend location
 * rows. The test writes the friend rows itself, then checks that the friend table takes rows again
 * after it has been dropped.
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
public class MapQueriesTest {
    private Database db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.importPackage();
        db = DatabaseFactory.getAppDatabase();
    }

    /**
     * Builds a friend row with a fixed longitude and an external id made from the row id, and
     * inserts it straight into the table.
     */
    private void putFriend(long id, String name, double latitude) {
        FacebookFriendLocation friend = new FacebookFriendLocation();
        friend.setId(id);
        friend.setFacebookId("fb" + id);
        friend.setName(name);
        friend.setLatitude(latitude);
        friend.setLongitude(-87.62);
        db.insertWithOnConflict(FacebookFriendLocation.KEY_TABLE_NAME, friend.getContentValues(), 4);
    }

    @Test
    public void mapPinCategoriesOfTheListComeBySortOrder() {
        // The list "2,1" gives two categories ordered by their sort order, not by the order of the
        // list; an empty list gives none.
        List<MapPinCategories> categories = ModelQueries.getMapPinCategories(db, "2,1");
        assertEquals(2, categories.size());
        assertEquals("Stages", categories.get(0).getName());
        assertEquals(2, categories.get(1).getSortOrder());
        assertEquals(List.of(), ModelQueries.getMapPinCategories(db, ""));
    }

    @Test
    public void allParkingByName() {
        // The parking ids come ordered by name.
        assertEquals(List.of(401L, 402L), ModelQueries.getAllParking(db));
    }

    @Test
    public void friendLocationsReadBackByNameAndTheTableTakesRowsAfterTheDrop() {
        putFriend(7, "Zoe", 41.88);
        putFriend(8, "amy", 41.87);
        List<FacebookFriendLocation> friends = ModelQueries.getFacebookFriendLocations(db);
        // The lower-case name comes first although 'Z' (90) sorts before 'a' (97) in a plain byte
        // comparison, so the order ignores case.
        assertEquals("amy", friends.get(0).getName());
        assertEquals(41.88, friends.get(1).getLatitude(), 0);

        // After the drop, the query returns an empty list rather than throwing, and the next
        // insert is read back, so rows can be stored again.
        ModelQueries.dropFacebookFriendLocationTable(db);
        assertEquals(List.of(), ModelQueries.getFacebookFriendLocations(db));
        putFriend(9, "Max", 41.86);
        assertEquals(1, ModelQueries.getFacebookFriendLocations(db).size());
    }
}
