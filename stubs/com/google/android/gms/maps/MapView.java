// Stand-in for Google Play services' map view: a plain View; no renderer. It owns one map
// object (GoogleMap), handed to every getMapAsync request at once; lifecycle calls do nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class MapView extends View {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    /** Create, with the saved state (may be null). */
    public void onCreate(Bundle savedState) {
    }

    /** Save state; nothing to save. */
    public void onSaveInstanceState(Bundle outState) {
    }

    /** Destroy. */
    public void onDestroy() {
    }

    /** Low memory. */
    public void onLowMemory() {
    }

    /** Resume. */
    public void onResume() {
    }

    /** Pause. */
    public void onPause() {
    }

    /** Requests the map: calls {@code callback.onMapReady(map)} right away, on the calling thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Google Maps requires this call on the main thread and runs the callback there; this stub
        // runs it at once on whatever thread calls.
        callback.onMapReady(map);
    }

    /** The map object this view hands out, for a host to drive and read. */
    public GoogleMap getMap() {
        return map;
    }
}
