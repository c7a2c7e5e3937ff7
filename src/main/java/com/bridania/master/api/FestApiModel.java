/*
 * Maps a model name to the constant that turns one item's JSON into its FestModel. getModel tests
 * the constants in declaration order and returns null for an unknown name, so callers check the
 * result before calling deserialize.
 */
package com.bridania.master.api;

import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.News;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;

/**
 * The models the API's item call serves, by their model name, each built from the item's JSON.
 */
public enum FestApiModel {
    ARTIST("artist") {
        @Override
        public FestModel deserialize(String json) {
            return new Artist(json);
        }
    },
    EVENT("event") {
        @Override
        public FestModel deserialize(String json) {
            return new Event(json);
        }
    },
    NEWS("news") {
        @Override
        public FestModel deserialize(String json) {
            return new News(json);
        }
    },
    STAGE("stage") {
        @Override
        public FestModel deserialize(String json) {
            return new Stage(json);
        }
    },
    /**
     * The name is "mappin", while the object built is a POI.
     */
    MAP_PIN("mappin") {
        @Override
        public FestModel deserialize(String json) {
            return new POI(json);
        }
    };

    private final String modelName;

    FestApiModel(String modelName) {
        this.modelName = modelName;
    }

    public abstract FestModel deserialize(String json);

    public static FestApiModel getModel(String modelName) {
        for (FestApiModel model : values()) {
            // The match is exact, case included: "Artist" finds nothing.
            if (model.modelName.equals(modelName)) {
                return model;
            }
        }
        // A null name also ends here, since equals(null) is false.
        return null;
    }
}
