package com.bridania.master.discover;

import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.util.TimeUtils;

/**
 * Where "now" stands against the festival's schedule.
 */
public class NowAndNextUtils {

    /**
     * True before the festival starts: the earlier of the first schedule day's start and the first
     * event's start (the counterpart of ModelQueries.getFestEnd); also true while nothing is
     * scheduled at all.
     */
    public static boolean isCurrentTimePreFestival() {
        // UNION ALL puts both kinds of start in one column, so MIN covers days and events
        // together. MIN over no rows still gives one row holding NULL, hence the isNull check.
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT MIN(Start) FROM"
                + " (SELECT ScheduleDayStart AS Start FROM ScheduleDays UNION ALL SELECT StartTime FROM Events)");
        try {
            return !cursor.moveToFirst() || cursor.isNull(0)
                    || TimeUtils.getCurrentUserTimeAsFestivalTime() < cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }
}
