// Stand-in for Google Maps' TileOverlay (the map is drawn by Google Play services, which is not available here).
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final TileProvider tileProvider;

    public TileOverlay(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
    }

    /** The provider the map asks for tiles (the real overlay keeps it to itself). */
    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
