// Stand-in for Google Maps' map object as the map view hands it out (see GoogleMap).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class c extends GoogleMap {
    private final g uiSettings = new g();

    c() {
    }

    /** My-location layer on or off. */
    public void c(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** A map option switch (the code turns it on at setup); not kept. */
    public void b(boolean on) {
    }

    /** A map option switch (the code turns it on at setup); not kept. */
    public void a(boolean on) {
    }

    /** Map type code: 0 none, 1 normal, 2 satellite, 3 terrain, 4 hybrid. */
    public void a(int type) {
        mapType = type;
    }

    /** Moves the camera. */
    public void a(CameraUpdate update) {
        apply(update);
    }

    /** The UI switches. */
    public g c() {
        return uiSettings;
    }

    /** Clears the map: removes all markers and circles. */
    public void b() {
        markers.clear();
        circles.clear();
    }

    /** The current camera. */
    public CameraPosition a() {
        return camera;
    }
}
