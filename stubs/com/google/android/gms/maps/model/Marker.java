// Stand-in for Google Maps' marker: keeps its position, title and snippet; made by
// GoogleMap.addMarker and listed on that map until remove() removes it.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private String title;
    private String snippet;

    /** Made by the map; {@code owner} is the map's marker list, which remove() removes it from. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    /** Removes the marker from its map. */
    public void remove() {
        owner.remove(this);
    }

    /** Title. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Snippet. */
    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /** Hides the info window; the stand-in shows none. */
    public void hideInfoWindow() {
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    // Plain getters for a host to read.
    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }

    @Override
    public String toString() {
        return "Marker " + title + " / " + snippet + " at " + position;
    }
}
