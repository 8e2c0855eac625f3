// Stand-in for Google Maps' circle: keeps what it was given; made by GoogleMap.addCircle and
// listed on that map until a() removes it. a(float) sets the z-index (see CircleOptions).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private LatLng center;
    private double radius;
    private float strokeWidth;
    private int fillColor;
    private int strokeColor;
    private float zIndex;
    private boolean visible;

    /** Made by the map; {@code owner} is the map's circle list, which a() removes it from. */
    public Circle(CircleOptions options, List<Circle> owner) {
        this.owner = owner;
        this.center = options.center;
        this.radius = options.radius;
        this.strokeWidth = options.strokeWidth;
        this.fillColor = options.fillColor;
        this.strokeColor = options.strokeColor;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
    }

    /** Removes the circle from its map. */
    public void a() {
        owner.remove(this);
    }

    /** Visible. */
    public void a(boolean visible) {
        this.visible = visible;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    /** Radius, metres. */
    public void setRadius(double radius) {
        this.radius = radius;
    }

    /** Fill colour (ARGB). */
    public void a(int color) {
        this.fillColor = color;
    }

    /** Stroke colour (ARGB). */
    public void b(int color) {
        this.strokeColor = color;
    }

    /** Z-index. */
    public void a(float zIndex) {
        this.zIndex = zIndex;
    }

    // Plain getters for a host to read.
    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
    public float getStrokeWidth() { return strokeWidth; }
    public int getFillColor() { return fillColor; }
    public int getStrokeColor() { return strokeColor; }
    public float getZIndex() { return zIndex; }
    public boolean isVisible() { return visible; }
    public boolean isOnMap() { return owner.contains(this); }

    @Override
    public String toString() {
        return "Circle at " + center + " r=" + radius + (visible ? "" : " (hidden)");
    }
}
