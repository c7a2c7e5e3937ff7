/*
 * Keeps models in memory in a two-level map, first by model type and then by id, so a lookup needs
 * both. Each method locks on the cache, so threads can share one instance.
 */
package com.bridania.master.modelcore.cache;

import com.bridania.master.modelcore.Model;

import java.util.HashMap;

/**
 * Loaded models kept by type and id.
 */
public class ModelCache {
    private final HashMap<Model.ModelType, HashMap<Long, Model>> models = new HashMap<>();

    public synchronized Model getModel(Model.ModelType type, long id) {
        HashMap<Long, Model> ofType = models.get(type);
        // Gives null when nothing of this type was ever put, or when the id is absent.
        return ofType == null ? null : ofType.get(id);
    }

    public synchronized void putModel(Model.ModelType type, Model model) {
        HashMap<Long, Model> ofType = models.get(type);
        if (ofType == null) {
            ofType = new HashMap<>();
            models.put(type, ofType);
        }
        // A model whose id is already stored under this type replaces the earlier one.
        ofType.put(model.getId(), model);
    }

    public synchronized void purge() {
        models.clear();
    }
}
