/*
 * Loads the events that are running now or that start or end within a window after the current
 * festival time, and decides when that list has gone stale. The constructor loads at once, so the
 * list is filled before any adapter reads it. Later reloads come from the adapter, which stores
 * loadData's result in mEventList. The window runs from the current festival time to that time
 * plus mTimeInterval, and the query and isDataCurrent both use this same window.
 */
package com.bridania.master.discover.nowandnext;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FestNowAndNextFooterDataLoader {
    private static final String TAG = FestNowAndNextFooterDataLoader.class.getSimpleName();
    /**
     * 60 * 60 = 3600, added to the current festival time to give the window's end.
     */
    protected static final long NOW_PLAYING_DEFAULT_INTERVAL = 60 * 60;

    protected List<Event> mEventList;
    protected long mTimeInterval = NOW_PLAYING_DEFAULT_INTERVAL;

    public FestNowAndNextFooterDataLoader() {
        mEventList = loadData();
    }

    /**
     * Returns a new list on each call; the caller stores it in mEventList.
     */
    public List<Event> loadData() {
        Database appDatabase;
        List<Event> retList = new ArrayList<>();

        // An IllegalStateException anywhere in loading yields an empty list rather than a partial
        // one.
        try {
            appDatabase = DatabaseFactory.getAppDatabase();
            Cursor cursor;

            String query;

            // With schedule tracking on, events are limited to the user's selected categories; an
            // event in several selected categories comes once per match and is kept once.
            if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                Database usersDatabase = DatabaseFactory.getUserDatabase();
                ArrayList<Long> categoryIds = ModelQueries.getSelectedCategories(usersDatabase);

                String ids = Utils.convertLongArrayListToString(categoryIds);

                long lowerUnixTime = TimeUtils.getCurrentUserTimeAsFestivalTime();
                long upperUnixTime = getWindowEnd();

                // A row qualifies by any of three clauses: it starts inside the window, it ends
                // inside it, or it started by now and has not yet ended. With now 1000 and window
                // end 4600, an event 500–2000 matches the third clause, 4000–9000 the first, and
                // 4600–5000 none.
                query = "SELECT * FROM Events, json_each(CategoryIds) WHERE "
                        + "json_each.value IN (" + ids + ") AND ((StartTime >= " + lowerUnixTime
                        + " AND StartTime < " + upperUnixTime + ") OR (EndTime >= " + lowerUnixTime
                        + " AND EndTime < " + upperUnixTime + ") OR (EndTime >= " + lowerUnixTime
                        + " AND StartTime <= " + lowerUnixTime + ")) ORDER BY StartTime ASC, EventTitle ASC";
                cursor = appDatabase.rawQuery(query);

            } else {
                long lowerUnixTime = TimeUtils.getCurrentUserTimeAsFestivalTime();
                long upperUnixTime = getWindowEnd();

                query = "SELECT * FROM Events WHERE (StartTime >= " + lowerUnixTime
                        + " AND StartTime < " + upperUnixTime + ") OR (EndTime >= " + lowerUnixTime
                        + " AND EndTime < " + upperUnixTime + ") OR (EndTime >= " + lowerUnixTime
                        + " AND StartTime <= " + lowerUnixTime + ") ORDER BY StartTime ASC, EventTitle" +
                        " ASC";
                cursor = appDatabase.rawQuery(query);
            }

            // An error while reading rows ends the loop but keeps what was read so far; the
            // finally block closes the cursor either way.
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Event event = (Event) Event.LOADER.loadModel(cursor);
                        // Skips rows the loader turns into null and any id already listed, keeping
                        // the first row of each event in start-time order.
                        if (event != null && retList.stream().noneMatch(listed -> listed.getId() == event.getId())) {
                            retList.add(event);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        } catch (IllegalStateException e) {
            // Swallow exception
            return new ArrayList<>();
        }

        return retList;
    }

    final boolean isDataCurrent() {
        // stale when empty (a show may have started since), or once an event has ended or starts
        // after the current window
        if (mEventList.isEmpty()) {
            return false;
        }
        for (int i = 0; i < mEventList.size(); i++) {
            Event event = mEventList.get(i);
            // An event is stale once both its start and end lie before now, e.g. 500–900 at now
            // 1000, or when it starts after the window end, e.g. start 5000 with window end 4600.
            // The current time is read afresh for each check.
            if ((event.getStart() < TimeUtils.getCurrentUserTimeAsFestivalTime() && event.getEnd() < TimeUtils.getCurrentUserTimeAsFestivalTime())
                    || event.getStart() > getWindowEnd()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Package-level access to the current festival time, used by the adapter to decide whether an
     * event has begun.
     */
    static long getCurrentFestivalTime() {
        return TimeUtils.getCurrentUserTimeAsFestivalTime();
    }

    private long getWindowEnd() {
        return TimeUtils.getCurrentUserTimeAsFestivalTime()
                + mTimeInterval;
    }
}
