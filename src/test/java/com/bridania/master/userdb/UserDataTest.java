/*
 * Writes artist likes, scheduled events, selected categories and saved points of interest to the
 * user database, then reads each back. setUp resets state and imports a package before the test
 * obtains the user database.
 */
package com.bridania.master.userdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridania.master.AppTestSupport;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserDataTest {
    private Database userDb;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.importPackage();
        userDb = DatabaseFactory.getUserDatabase();
    }

    @Test
    public void likesSchedulesSelectionsAndSavedPlacesPersistAndReadBack() {
        new ArtistLike(101).toggleLike();
        // A new instance is checked, so the like is read back from storage rather than from the
        // toggled object.
        assertTrue(new ArtistLike(101).isLiked());
        assertEquals(List.of(101L), ArtistLike.getLikedArtists(userDb));

        new ScheduledEvent(201).toggleScheduledEvent();
        assertTrue(new ScheduledEvent(201).isScheduled());
        assertEquals(List.of(201L), ScheduledEvent.getScheduledEvents(userDb));
        // A second toggle removes the scheduled event again.
        new ScheduledEvent(201).toggleScheduledEvent();
        assertFalse(new ScheduledEvent(201).isScheduled());

        SelectedCategory category = new SelectedCategory(3);
        category.setIsSelected(true);
        // Unlike the toggles, a category selection is stored only when save is called.
        category.save(userDb);
        assertEquals(List.of(3L), ModelQueries.getCategories(userDb));

        new POISaved(301).toggleUserMenu();
        assertTrue(new POISaved(301).isUserMenu());
        assertEquals(List.of(301L), POISaved.getMenuPOIs(userDb));
    }
}
