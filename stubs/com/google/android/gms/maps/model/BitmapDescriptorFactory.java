// Stand-in for Google Maps' marker image factory: loads nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // The id is never read, and no image is loaded.
        return new BitmapDescriptor();
    }
}
