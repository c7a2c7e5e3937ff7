/*
 * Shares one thread-safe map of data sets by string key; soft references let the garbage collector
 * drop them when memory runs low.
 */
package com.bridania.master.modelcore.dataset;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataSetFactory {
    private static final Map<String, SoftReference<DataSet>> dataSetMap = new ConcurrentHashMap<>();

    public static Map<String, SoftReference<DataSet>> getDataSetMap() {
        return dataSetMap;
    }
}
