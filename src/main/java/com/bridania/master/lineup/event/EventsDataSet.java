package com.bridania.master.lineup.event;

import com.bridania.master.model.Artist;
import com.bridania.master.model.EventCellData;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.List;
import java.util.Map;

/**
 * Events of a schedule list, in the order shown; participantsMap, when filled, holds the
 * performers of each event by event id.
 */
public class EventsDataSet implements DataSet {
    public List<EventCellData> eventCellData;
    public Map<Long, List<Artist>> participantsMap;
}
