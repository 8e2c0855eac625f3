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
    /** Info window click listener. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Map click listener. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** Marker drag listener (the stand-in never drags). */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = CameraPosition.builder().build();
    private int mapType = 1;
    private boolean myLocationEnabled;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap() {
    }

    /** Sets (or with null clears) the info window click listener. */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Sets (or with null clears) the map click listener. */
    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** Not kept: the stand-in never drags. */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    /** My-location layer on or off. */
    public void setMyLocationEnabled(boolean enabled) {
        // Stored without any permission check, whereas Google Maps throws SecurityException here
        // when location permission has not been granted.
        myLocationEnabled = enabled;
    }

    /** A map option switch (the code turns it on at setup); not kept. */
    public void b(boolean on) {
    }

    /** A map option switch (the code turns it on at setup); not kept. */
    public void a(boolean on) {
    }

    /** Map type code: 0 none, 1 normal, 2 satellite, 3 terrain, 4 hybrid. */
    public void setMapType(int type) {
        mapType = type;
    }

    /** The UI switches. */
    public UiSettings getUiSettings() {
        return uiSettings;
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

    /** Clears the map: removes all markers and circles. */
    public void clear() {
        markers.clear();
        circles.clear();
    }

    /** Moves the camera. */
    public void moveCamera(CameraUpdate update) {
        // Box updates apply at once here, whereas Google Maps throws IllegalStateException for
        // newLatLngBounds with padding before the map has been laid out.
        apply(update);
    }

    /** Animates the camera: no renderer, so it moves at once (applies the update). */
    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    void apply(CameraUpdate update) {
        camera = update.applyTo(camera);
    }

    /** The current camera. */
    public CameraPosition getCameraPosition() {
        return camera;
    }

    // ---- for a host to drive the map ----

    /** A tap on the map at {@code point}: calls the map click listener, if any. */
    public void clickMap(LatLng point) {
        // Google Maps has no such method, because taps there come from the screen.
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /** A tap on {@code marker}'s info window: calls the info window click listener, if any. */
    public void clickMarker(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }

    // ---- for a host to read the map ----

    /** The markers on the map, in the order they were added (a copy). */
    public List<Marker> getMarkers() {
        // Google Maps offers no list of its markers; the copy lets a host iterate while markers
        // are added or removed.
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
}
