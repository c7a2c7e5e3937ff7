/*
 * Hands every caller the same ModelCache, made once when the class loads.
 */
package com.bridania.master.modelcore.cache;

public class ModelCacheFactory {
    private static final ModelCache activeModelCache = new ModelCache();

    public static ModelCache getActiveModelCache() {
        return activeModelCache;
    }
}
