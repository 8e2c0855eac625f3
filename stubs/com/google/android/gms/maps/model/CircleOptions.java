// Stand-in for Google Maps' circle settings: a chained holder read when the circle is added.
// a(float) is the stroke width; b(float) is read as the z-index (the code passes small values
// 0.001..0.003 there, and Circle.a(float) gets the same values when a circle is updated).
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    float strokeWidth;
    int fillColor;
    int strokeColor;
    float zIndex;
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
    public CircleOptions a(float width) {
        this.strokeWidth = width;
        return this;
    }

    /** Z-index. */
    public CircleOptions b(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /** Fill colour (ARGB). */
    public CircleOptions a(int color) {
        this.fillColor = color;
        return this;
    }

    /** Stroke colour (ARGB). */
    public CircleOptions b(int color) {
        this.strokeColor = color;
        return this;
    }

    /** Visible. */
    public CircleOptions a(boolean visible) {
        this.visible = visible;
        return this;
    }
}
