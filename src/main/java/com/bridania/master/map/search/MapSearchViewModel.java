/*
 * Builds an in-memory search index for one map, then answers category and text queries against it.
 * initialize parses the layer strings into POI, stage and saved-pin id lists and loads those
 * entities. Each entity becomes a MapSearchResult with plain-text words, and the distinct pin
 * category ids are collected. Both the results and the categories go to the supplied
 * MapSearchDatabaseHelper. The helper is kept in a field that getAllCategories and getResults read
 * through cursors, so initialize must have completed before either is called.
 */
package com.bridania.master.map.search;

import android.database.Cursor;
import android.text.Html;

import androidx.lifecycle.ViewModel;

import com.bridania.master.database.Database;
import com.bridania.master.map.search.models.MapSearchResult;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.SavedPin;
import com.bridania.master.model.Searchable;
import com.bridania.master.model.Stage;
import com.bridania.master.search.SearchResultItem;
import com.bridania.master.util.Utils;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class MapSearchViewModel extends ViewModel {

    /**
     * Assigned only when the Completable from initialize runs and null until then, so the query
     * methods fail if called earlier.
     */
    private MapSearchDatabaseHelper mMapSearchDatabaseHelper;

    /**
     * Deferred: nothing is parsed or loaded until the returned Completable is subscribed. Any
     * exception thrown while building, such as one from a malformed layer string, ends the
     * Completable with an error instead of being thrown here.
     */
    public Completable initialize(MapSearchDatabaseHelper mapSearchDatabaseHelper, Database database, long mapId, ArrayList<String> mapLayers) {
        // The callable must return a value, so it returns null, which Completable ignores.
        return Completable.fromCallable(() -> {
            mMapSearchDatabaseHelper = createSearchDatabase(mapSearchDatabaseHelper, database, mapId, mapLayers);
            return null;
        });
    }

    private MapSearchDatabaseHelper createSearchDatabase(MapSearchDatabaseHelper mapSearchDatabaseHelper, Database database, long mapId, ArrayList<String> mapLayers) {
        List<MapSearchResult> searchResults = new ArrayList<>();
        List<Long> mapPinCategories = new ArrayList<>();

        List<Long> poiIds = new ArrayList<>();
        List<Long> stageIds = new ArrayList<>();
        List<Long> savedPinIds = new ArrayList<>();

        // Each layer is "<type>_<id>": 0 = POI, 1 = stage, 2 = saved pin
        for (String mapLayer : mapLayers) {
            // Example: "1_42" splits into ["1", "42"], giving type 1 and id 42, so 42 goes to
            // stageIds. A string without "_" or with non-numeric parts throws here.
            String [] parts = mapLayer.split("_");
            int type = Integer.parseInt(parts[0]);
            long id = Long.parseLong(parts[1]);

            switch (type) {
                case 0:
                    poiIds.add(id);
                    break;
                case 1:
                    stageIds.add(id);
                    break;
                case 2:
                    savedPinIds.add(id);
                    break;
                // Layers with any other type number are skipped and contribute no results.
                default:
                    //Do nothing
            }

        }


       // With no schedulers, merge subscribes to the POI source and then the stage source on the
       // calling thread. subscribe() therefore returns only after every item has been added to
       // searchResults and mapPinCategories.
       Observable.merge(
                Observable.fromCallable(() -> POI.getAllPoisForMap(mapId, database, Utils.convertLongArrayListToString(poiIds))),
                Observable.fromCallable(() -> Stage.getAllStagesForMap(mapId, database, Utils.convertLongArrayListToString(stageIds))))
                .flatMapIterable(data -> data).map(dataItem -> {
                // The contains check keeps each category id once, in first-seen order, so a
                // category shared by many pins is requested a single time.
                if (!mapPinCategories.contains(dataItem.getMapPinCategoryId())) {
                    mapPinCategories.add(dataItem.getMapPinCategoryId());
                }
                // The boolean from add becomes the mapped value and is discarded; only the side
                // effects on the two lists matter.
                return searchResults.add(createSearchResult(dataItem));
       }).subscribe();


        // Saved pins are loaded directly rather than through the Observable, but they feed the
        // same results list and category-id list.
        for (Searchable savedPin : SavedPin.getAllSavedPinsForMap(mapId, database, Utils.convertLongArrayListToString(savedPinIds))) {
            searchResults.add(createSearchResult(savedPin));
            if (!mapPinCategories.contains(savedPin.getMapPinCategoryId())) {
                mapPinCategories.add(savedPin.getMapPinCategoryId());
            }
        }

        // Only categories used by at least one loaded item are fetched.
        List<MapPinCategories> mapPinCategoriesList = ModelQueries.getMapPinCategories(database, Utils.convertLongArrayListToString(mapPinCategories));

        // Fills the caller-supplied helper and returns that same instance, which initialize
        // stores.
        mapSearchDatabaseHelper.addSearchResults(searchResults);
        mapSearchDatabaseHelper.addCategories(mapPinCategoriesList);
        return mapSearchDatabaseHelper;
    }

    private MapSearchResult createSearchResult(Searchable searchable) {
        String desc = "";
        if (searchable.getDescription() != null) {
            String htmlDesc = searchable.getDescription();

            // Strips every tag except anchor tags: "<a href=\"x\">" and "</a>" survive, while
            // "<p>", "</b>" or "<abbr>" are removed, because the lookahead spares only an "a"
            // followed by ">" or whitespace.
            htmlDesc = htmlDesc.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "");
            // Decodes entities and remaining markup to plain text, so "<p>Open &amp; free</p>"
            // ends as "Open & free".
            desc = Html.fromHtml(htmlDesc).toString();
        }

        // The name and description together form the searchable text. With a null description this
        // is the name plus a trailing space.
        String words = searchable.getName() + " " + desc;

        MapSearchResult mapSearchResult = new MapSearchResult();
        mapSearchResult.setEntityId(searchable.getId());
        // The type tag is chosen by runtime class, checked as POI, then Stage, then SavedPin;
        // anything else is tagged "unknown".
        mapSearchResult.setType((searchable instanceof POI ? "POI" : (searchable instanceof Stage) ? "STAGE" : (searchable instanceof SavedPin) ? "SAVED_PIN" : "unknown"));
        mapSearchResult.setWords(words);
        mapSearchResult.setKey(searchable.getName());
        mapSearchResult.setImage(searchable.getListViewImageUrl());
        mapSearchResult.setCategoryId(searchable.getMapPinCategoryId());

        return mapSearchResult;
    }

    public List<MapPinCategories> getAllCategories() {
        final List<MapPinCategories> results = new ArrayList<>();
        // Columns are read by position, so the helper's category query must return id, name and
        // sort order in that order.
        Cursor cursor = mMapSearchDatabaseHelper.getCategories();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        long id = cursor.getLong(0);
                        String name = cursor.getString(1);
                        int sortOrder = cursor.getInt(2);

                        MapPinCategories category = new MapPinCategories();
                        category.setId(id);
                        category.setName(name);
                        category.setSortOrder(sortOrder);

                        results.add(category);

                    } while (cursor.moveToNext());
                }
            } finally {
                // Closing in finally releases the cursor even if a column read throws. A null or
                // empty cursor yields an empty list.
                cursor.close();
            }
        }

        return results;
    }

    public List<SearchResultItem> getResults(long categoryId, String query) {
        final List<SearchResultItem> results = new ArrayList<>();
        Cursor cursor;
        // A null query lists every item of the category; any other string, including "", goes to
        // the word match.
        if (query == null) {
            cursor = mMapSearchDatabaseHelper.getAllItemsForCategory(categoryId);
        } else {
            cursor = mMapSearchDatabaseHelper.getWordMatches(query, categoryId);
        }
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String key = cursor.getString(0);
                        String type = cursor.getString(1);
                        // The entity id is read as text and parsed, so a non-numeric value in this
                        // column throws NumberFormatException.
                        long entityId = Long.valueOf(cursor.getString(2));
                        String image = cursor.getString(3);

                        MapSearchResult searchResultItem = new MapSearchResult();
                        searchResultItem.setKey(key);
                        searchResultItem.setType(type);
                        searchResultItem.setEntityId(entityId);
                        searchResultItem.setImage(image);
                        // The category is copied from the argument rather than read from the
                        // cursor.
                        searchResultItem.setCategoryId(categoryId);

                        results.add(searchResultItem);

                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return results;
    }
}
