// Stand-in for Google Maps' camera move: either a whole camera position, or a box to fit.
// The map applies it (GoogleMap.apply).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, LatLngBounds bounds) {
        this.position = position;
        this.bounds = bounds;
    }

    /**
     * The camera after this update: the given position, or for a box the current camera moved to
     * the box's centre (zoom, tilt and bearing kept; no view size, so no padding).
     */
    CameraPosition applyTo(CameraPosition current) {
        if (position != null) return position;
        // Google Maps would also change the zoom so that the whole box fills the view.
        return new CameraPosition(bounds.getCenter(), current.zoom, current.tilt, current.bearing);
    }
}
