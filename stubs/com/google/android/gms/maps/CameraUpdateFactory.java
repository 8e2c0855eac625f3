// Stand-in for Google Maps' camera-update factory: a move to a position, or a box to fit.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Move the camera to the given position. */
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, null);
    }

    /** Fit the camera to the box; the padding is not used (see CameraUpdate). */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int paddingPx) {
        return new CameraUpdate(null, bounds);
    }
}
