package com.bridania.master.map.maplist;

import androidx.lifecycle.ViewModel;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * The maps a map list shows.
 */
public class MapListViewModel extends ViewModel {

    /**
     * The maps of a comma-separated id list ("1,2"), in the list's order, leaving out ids with no
     * map; without a list, the package's top-level maps (those of no multi-level map) by sort order.
     */
    public Single<List<Map>> getMapsList(String ids) {
        // The work runs on subscription, on whatever scheduler the caller subscribes on.
        return Single.fromCallable(() -> {
            List<Long> mapIds = new ArrayList<>();
            if (ids == null || ids.trim().isEmpty()) {
                mapIds = Utils.convertCursorToIds(DatabaseFactory.getAppDatabase().rawQuery(
                        "SELECT MapId FROM Maps WHERE ParentMapId IS NULL OR ParentMapId = 0 ORDER BY SortOrder"));
            } else {
                for (String id : ids.split(",")) {
                    // Each part is trimmed, so "1, 2" works. An empty or non-numeric part throws
                    // NumberFormatException, which fails the Single.
                    mapIds.add(Long.parseLong(id.trim()));
                }
            }
            List<Map> maps = new ArrayList<>();
            for (long mapId : mapIds) {
                try {
                    // A map that fails to load is printed and skipped, so the list can be shorter
                    // than the ids.
                    maps.add((Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return maps;
        });
    }
}
