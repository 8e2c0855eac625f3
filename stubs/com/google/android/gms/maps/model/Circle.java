// Stand-in for Google Maps' circle: keeps centre, radius, colours and visibility; made by
// GoogleMap.addCircle and listed on that map until remove() removes it.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private LatLng center;
    private double radius;
    private int fillColor;
    private int strokeColor;
    private boolean visible;

    /** Made by the map; {@code owner} is the map's circle list, which remove() removes it from. */
    public Circle(CircleOptions options, List<Circle> owner) {
        this.owner = owner;
        this.center = options.center;
        this.radius = options.radius;
        this.fillColor = options.fillColor;
        this.strokeColor = options.strokeColor;
        this.visible = options.visible;
    }

    /** Removes the circle from its map. */
    public void remove() {
        owner.remove(this);
    }

    /** Visible. */
    public void setVisible(boolean visible) {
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
    public void setFillColor(int color) {
        this.fillColor = color;
    }

    /** Stroke colour (ARGB). */
    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    /** Z-index; not kept. */
    public void setZIndex(float zIndex) {
    }

    // Plain getters for a host to read.
    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
    public int getFillColor() { return fillColor; }
    public int getStrokeColor() { return strokeColor; }
    public boolean isVisible() { return visible; }

    @Override
    public String toString() {
        return "Circle at " + center + " r=" + radius + (visible ? "" : " (hidden)");
    }
}
