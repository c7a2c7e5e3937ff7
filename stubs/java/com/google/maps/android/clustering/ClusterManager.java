// Stand-in for android-maps-utils' ClusterManager (the clustering library works on Google Maps, which is not available here): groups the items that lie within 100 pixels of an item at the camera's zoom, as the library's default algorithm does, and hands the groups to its renderer.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private static final int MAX_DISTANCE_AT_ZOOM = 100;

    private final GoogleMap map;
    private final Set<T> items = new LinkedHashSet<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void removeItem(T item) {
        items.remove(item);
    }

    /** Groups the items anew for the camera's zoom and renders the groups. */
    public void cluster() {
        // Runs on the caller's thread, while the library clusters on a background task. The zoom
        // is used as it is; the library's default algorithm truncates it to a whole level, so at
        // zoom 10.7 this span is 2^-0.7, about 0.62, of the library's.
        double span = MAX_DISTANCE_AT_ZOOM / Math.pow(2, map.getCameraPosition().zoom) / 256;
        Set<StaticCluster<T>> clusters = new LinkedHashSet<>();
        Set<T> grouped = new LinkedHashSet<>();
        for (T seed : items) {
            if (grouped.contains(seed)) {
                continue;
            }
            StaticCluster<T> cluster = new StaticCluster<>(seed.getPosition());
            double[] center = point(seed.getPosition());
            for (T item : items) {
                double[] p = point(item.getPosition());
                // An item already in a cluster stays there, while the library moves it to a later
                // seed that lies closer to it.
                if (!grouped.contains(item) && Math.abs(p[0] - center[0]) <= span / 2 && Math.abs(p[1] - center[1]) <= span / 2) {
                    cluster.items.add(item);
                    grouped.add(item);
                }
            }
            clusters.add(cluster);
        }
        renderer.onClustersChanged(clusters);
    }

    @Override
    public void onCameraIdle() {
        // Reclusters on every idle camera, while the library's manager reclusters only after the
        // zoom changes.
        cluster();
    }

    /** Hands a tap on one of this manager's markers to its cluster or item listener. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        return item != null && onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
    }

    /** Spherical Mercator point of a position on a world one unit wide. */
    private static double[] point(LatLng position) {
        double x = position.longitude / 360 + 0.5;
        double sin = Math.sin(Math.toRadians(position.latitude));
        double y = 0.5 * Math.log((1 + sin) / (1 - sin)) / -(2 * Math.PI) + 0.5;
        return new double[] {x, y};
    }

    private static final class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng center;
        private final List<T> items = new ArrayList<>();

        StaticCluster(LatLng center) {
            this.center = center;
        }

        @Override
        public LatLng getPosition() {
            return center;
        }

        @Override
        public Collection<T> getItems() {
            return Collections.unmodifiableList(items);
        }

        @Override
        public int getSize() {
            return items.size();
        }

        @Override
        public String toString() {
            return "StaticCluster{mCenter=" + center.latitude + "," + center.longitude + ", mItems.size=" + items.size() + "}";
        }
    }
}
