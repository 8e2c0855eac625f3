// Stand-in for Google Maps' marker settings: a chained holder read when the marker is added
// (position, title and snippet are kept; icon, anchor and draggable are not).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** Title. */
    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** Snippet (the second line of text). */
    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    /** Anchor point within the image, as fractions of its width and height. */
    public MarkerOptions anchor(float u, float v) {
        // Google Maps uses (0.5, 1), the bottom centre, when anchor is never called; this stub
        // keeps no anchor at all.
        return this;
    }

    /** Draggable. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }
}
