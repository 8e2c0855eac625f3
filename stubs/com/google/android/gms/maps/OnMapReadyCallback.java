// Stand-in for Google Maps' map-ready callback: onMapReady(map) is called when the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
