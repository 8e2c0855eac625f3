// Stand-in for Google Maps' map object: no renderer; it keeps what the code puts on it (markers,
// circles, camera, map type, my-location flag, click listeners), and a host drives it with
// clickMap / clickMarker and reads it with the get/is methods.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    /** Marker click listener. */
    public interface a {
        void a(Marker marker);
    }

    /** Map click listener. */
    public interface b {
        void a(LatLng point);
    }

    /** Marker drag listener: a = drag start, b = drag, c = drag end (the stand-in never drags). */
    public interface OnMarkerDragListener {
        void a(Marker marker);
        void b(Marker marker);
        void c(Marker marker);
    }

    final List<Marker> markers = new ArrayList<Marker>();
    final List<Circle> circles = new ArrayList<Circle>();
    CameraPosition camera = CameraPosition.a().a();
    int mapType = 1;
    boolean myLocationEnabled;
    private a markerClickListener;
    private b mapClickListener;

    GoogleMap() {
    }

    /** Sets (or with null clears) the marker click listener. */
    public void a(a listener) {
        markerClickListener = listener;
    }

    /** Sets (or with null clears) the map click listener. */
    public void a(b listener) {
        mapClickListener = listener;
    }

    /** Not kept: the stand-in never drags. */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    /** Fits the camera (applies the update). */
    public void b(CameraUpdate update) {
        apply(update);
    }

    void apply(CameraUpdate update) {
        camera = update.applyTo(camera);
    }

    // ---- for a host to drive the map ----

    /** A tap on the map at {@code point}: calls the map click listener, if any. */
    public void clickMap(LatLng point) {
        if (mapClickListener != null) mapClickListener.a(point);
    }

    /** A tap on {@code marker}: calls the marker click listener, if any. */
    public void clickMarker(Marker marker) {
        if (markerClickListener != null) markerClickListener.a(marker);
    }

    // ---- for a host to read the map ----

    /** The markers on the map, in the order they were added (a copy). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** The circles on the map, in the order they were added (a copy). */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(new ArrayList<Circle>(circles));
    }

    /** Map type code: 0 none, 1 normal, 2 satellite, 3 terrain, 4 hybrid. */
    public int getMapType() {
        return mapType;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public CameraPosition getCamera() {
        return camera;
    }
}
