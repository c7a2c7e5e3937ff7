// Stand-in for Google Maps' TileProvider (the map is drawn by Google Play services, which is not available here).
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
