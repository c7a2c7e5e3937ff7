package com.bridania.master.lineup.stage;

import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.List;

/**
 * Stages of a stage list, in the order shown.
 */
public class StageDataSet implements DataSet {
    /**
     * No initializer, so this is null until the loader fills it.
     */
    public List<Stage> stageList;
}
