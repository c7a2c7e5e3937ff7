// Stand-in for Google Maps' Marker (the map is drawn by Google Play services, which is not available here).
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Consumer<Marker> remover;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;
    private Object tag;

    public Marker(MarkerOptions options, Consumer<Marker> remover) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.remover = remover;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The icon it is drawn with (the real marker keeps it to itself). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        remover.accept(this);
    }
}
