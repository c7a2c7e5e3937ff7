/*
 * Subclasses the map utility library's ClusterManager with overrides of cluster, onMarkerClick and
 * addItem, each of which passes its call straight to the superclass, so items are grouped and
 * clicks are handled exactly as in the library.
 */
package com.bridania.master.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

/**
 * Class to override {@link ClusterManager} to allow custom logic
 */
public class FestClusterManager extends ClusterManager {

    public FestClusterManager(Context context, GoogleMap map) {
        super(context, map);
    }

    @Override
    public void cluster() {
        super.cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return super.onMarkerClick(marker);
    }

    @Override
    public void addItem(ClusterItem item) {
        super.addItem(item);
    }
}
