// Stand-in for Google Maps' BitmapDescriptor (the map is drawn by Google Play services, which is not available here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Google's descriptor has no such getter.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
