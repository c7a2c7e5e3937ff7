// Stand-in for android-maps-utils' ClusterItem (the clustering library works on Google Maps, which is not available here).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
