package com.bridania.master.modelcore.dataset;

/**
 * A set of data a screen loads off the main thread through ModelCore.
 */
public interface DataSet {

    /**
     * Loads, reloads, processes and reports ready one kind of data set.
     */
    interface DataSetLoader {
        DataSet load();

        DataSet reload(DataSet dataSet);

        void process(DataSet dataSet, Object extra);

        void onReady(DataSet dataSet);
    }
}
