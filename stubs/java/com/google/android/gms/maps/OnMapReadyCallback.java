// Stand-in for Google Maps' OnMapReadyCallback (the map is drawn by Google Play services, which is not available here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
