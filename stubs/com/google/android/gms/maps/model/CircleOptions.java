// Stand-in for Google Maps' circle settings: a chained holder read when the circle is added.
// Stroke width and z-index are not kept.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    int fillColor;
    /**
     * Starts at 0, which is transparent, whereas Google Maps defaults the stroke to opaque black.
     */
    int strokeColor;
    boolean visible = true;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** Radius, metres. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    /** Stroke width, pixels. */
    public CircleOptions strokeWidth(float width) {
        return this;
    }

    /** Z-index. */
    public CircleOptions zIndex(float zIndex) {
        return this;
    }

    /** Fill colour (ARGB). */
    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    /** Stroke colour (ARGB). */
    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    /** Visible. */
    public CircleOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
