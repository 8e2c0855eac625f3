// Stand-in for Google Maps' camera-update factory (the name the code uses for fitting a box).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Fit the camera to the box; the padding is not used (see CameraUpdate). */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int paddingPx) {
        return new CameraUpdate(null, bounds);
    }
}
