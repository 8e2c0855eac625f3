// Stand-in for Google Maps' marker: keeps its position, title and snippet; made by
// GoogleMap.addMarker and listed on that map until a() removes it.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private String title;
    private String snippet;

    /** Made by the map; {@code owner} is the map's marker list, which a() removes it from. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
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

    /** Hides the info window; the stand-in shows none. */
    public void c() {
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
