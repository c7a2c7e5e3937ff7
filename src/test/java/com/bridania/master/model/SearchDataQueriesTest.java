/*
 * Checks how cursors become SearchResult objects for artists, events and points of interest, with
 * the SQL written in each test. Each query uses its own column names but keeps the same order:
 * name, id, description, image. Each result has the name as its key, the name and description
 * joined by a space as its words, a fixed type tag, the row id and the image.
 */
package com.bridania.master.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.bridania.master.AppTestSupport;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.search.SearchResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchDataQueriesTest {
    private Database db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.importPackage();
        db = DatabaseFactory.getAppDatabase();
    }

    @Test
    public void artistEventAndPoiRowsBecomeTypedSearchResults() {
        // Ordered by ArtistId, so the first result is artist 101.
        Cursor artists = db.rawQuery("SELECT ArtistName, ArtistId, ArtistBio, ListViewImage FROM Artists WHERE IsLineup = 1 ORDER BY ArtistId");
        List<SearchResult> artistRows = ModelQueries.getArtistSearchData(artists);
        // The converter closes the cursor itself, so a caller must not read from it afterwards.
        assertTrue(artists.isClosed());
        assertEquals(5, artistRows.size());
        SearchResult owls = artistRows.get(0);
        assertEquals("The Midnight Owls", owls.getKey());
        // The words are the name, one space, then the bio.
        assertEquals("The Midnight Owls A four-piece from the lake shore.", owls.getWords());
        assertEquals("ARTIST", owls.getType());
        assertEquals(101, owls.getEntityId());
        assertEquals("https://cdn.fest.example/img/the-midnight-owls-list.jpg", owls.getImage());

        // IFNULL gives an empty string instead of NULL when the artist has no image.
        List<SearchResult> events = ModelQueries.getEventSearchData(db.rawQuery("SELECT EventTitle, EventId, ShowInfo,"
                + " IFNULL(Artists.ListViewImage, '') AS Image FROM Events INNER JOIN Artists On Artists.ArtistId = Events.ArtistId"
                + " WHERE EventId = 208"));
        assertEquals("EVENT", events.get(0).getType());
        assertEquals("Neon Harbor Saturday closer.", events.get(0).getWords());
        assertEquals("https://cdn.fest.example/img/neon-harbor-list.jpg", events.get(0).getImage());

        // There are four POI rows; this query has no ORDER BY, so the check on the fourth row
        // relies on the table's own row order.
        List<SearchResult> pois = ModelQueries.getPoiSearchData(db.rawQuery("SELECT MapPinName, MapPinId, MapPinDescription, ListViewImageUrl FROM POI"));
        assertEquals(4, pois.size());
        assertEquals("POI", pois.get(3).getType());
        assertEquals(304, pois.get(3).getEntityId());
    }

    @Test
    public void aRowWithoutDescriptionIsSearchedByItsNameOnly() {
        List<SearchResult> pois = ModelQueries.getPoiSearchData(db.rawQuery("SELECT MapPinName, MapPinId, NULL, ListViewImageUrl FROM POI WHERE MapPinId = 303"));
        // With a NULL description, the words are the name alone, with no trailing space.
        assertEquals("Restrooms North", pois.get(0).getWords());
    }
}
