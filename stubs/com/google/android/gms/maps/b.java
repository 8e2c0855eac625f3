// Stand-in for Google Maps' camera-update factory (the name the code uses for a move to a position).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class b {
    private b() {
    }

    /** Move the camera to the given position. */
    public static CameraUpdate a(CameraPosition position) {
        return new CameraUpdate(position, null);
    }
}
