package com.bridania.master.lineup.lineup;

import android.database.Cursor;
import android.os.Bundle;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.modelcore.dataset.DataSet;

/**
 * The lineup of the artists on events of the given event types (arguments
 * EventTypeFilteringManager.EVENT_TYPE_FILTER_IDS and EVENT_FILTER_TYPE), or of all lineup artists
 * without them; otherwise it looks and acts as the category lineup.
 */
public class LineupFragment extends LineupCategoryFragment {

    /**
     * Lineup artists on an event, as its artist or one of its EventArtists, whose type is
     * (include) or is not (exclude) in the JSON array bound to the two parameters.
     */
    private static final String ARTISTS_OF_TYPES = "SELECT * FROM Artists WHERE IsLineup = 1 AND ArtistId IN"
            + " (SELECT ArtistId FROM Events WHERE EventTypeId %1$s IN (SELECT value FROM json_each(?))"
            + " UNION SELECT EventArtists.ArtistId FROM EventArtists JOIN Events ON Events.EventId = EventArtists.EventId"
            + " WHERE Events.EventTypeId %1$s IN (SELECT value FROM json_each(?)))";

    /**
     * Set in onCreate; getDataTag and load read it after that.
     */
    private EventTypeFilteringManager eventTypeFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fragment must be created with arguments; both filter keys are read from them.
        eventTypeFilter = new EventTypeFilteringManager(args.getLongArray(EventTypeFilteringManager.EVENT_TYPE_FILTER_IDS),
                args.getString(EventTypeFilteringManager.EVENT_FILTER_TYPE));
    }

    @Override
    protected String getDataTag() {
        // The filter type and ids are part of the tag, so lineups filtered differently never share
        // loaded data.
        return "LineupFragment " + eventTypeFilter.getEventFilterType() + " " + eventTypeFilter.getIdListString();
    }

    @Override
    public DataSet load() {
        ArtistDataSet dataSet = new ArtistDataSet();
        // Without types nothing is excluded: every lineup artist on an event.
        String sql = String.format(ARTISTS_OF_TYPES, eventTypeFilter.isFiltering() && eventTypeFilter.isIncluding() ? "" : "NOT");
        // The id list becomes a JSON array, for example "3,7" gives "[3,7]". It is bound twice,
        // once for each half of the UNION. An empty list gives "[]", which matches no type, so
        // with NOT every event passes.
        String types = "[" + eventTypeFilter.getIdListString() + "]";
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(sql, new String[] {types, types});
        try {
            // The cursor is closed in finally, even when loading a row throws.
            while (cursor.moveToNext()) {
                dataSet.artistList.add((Artist) Artist.LOADER.loadModel(cursor));
            }
        } finally {
            cursor.close();
        }
        dataSet.filterMap.putAll(getFilterSettings());
        sortLoadedData(dataSet.artistList);
        // The loaded set is also kept in lineupCache as well as returned.
        lineupCache = dataSet;
        return dataSet;
    }
}
