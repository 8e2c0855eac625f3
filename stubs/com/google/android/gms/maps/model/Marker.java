// Stand-in for Google Maps' marker: keeps what it was given; made by GoogleMap.addMarker and
// listed on that map until a() removes it.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private String title;
    private String snippet;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final boolean draggable;
    private boolean infoWindowShown;

    /** Made by the map; {@code owner} is the map's marker list, which a() removes it from. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.draggable = options.draggable;
    }

    /** Removes the marker from its map. */
    public void a() {
        owner.remove(this);
    }

    /** Title. */
    public void a(String title) {
        this.title = title;
    }

    /** Snippet. */
    public void b(String snippet) {
        this.snippet = snippet;
    }

    /** Position. */
    public LatLng b() {
        return position;
    }

    /** Hides the info window. */
    public void c() {
        infoWindowShown = false;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Shows the info window (the map does this on a marker click). */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    // Plain getters for a host to read.
    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public BitmapDescriptor getIcon() { return icon; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public boolean isDraggable() { return draggable; }
    public boolean isInfoWindowShown() { return infoWindowShown; }
    public boolean isOnMap() { return owner.contains(this); }

    @Override
    public String toString() {
        return "Marker " + title + " / " + snippet + " at " + position;
    }
}
