// Stand-in for Google Maps' camera position: target a, zoom b, tilt c, bearing d.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    /** Target. */
    public final LatLng a;
    /** Zoom. */
    public final float b;
    /** Tilt, degrees. */
    public final float c;
    /** Bearing, degrees. */
    public final float d;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.a = target;
        this.b = zoom;
        this.c = tilt;
        this.d = bearing;
    }

    /** A new builder; everything starts at zero, target (0, 0). */
    public static Builder a() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "target=" + a + " zoom=" + b + " tilt=" + c + " bearing=" + d;
    }

    public static final class Builder {
        private LatLng target = new LatLng(0, 0);
        private float zoom;
        private float tilt;
        private float bearing;

        public Builder() {
        }

        /** Target. */
        public Builder a(LatLng target) {
            this.target = target;
            return this;
        }

        /** Zoom. */
        public Builder a(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** Tilt. */
        public Builder b(float tilt) {
            this.tilt = tilt;
            return this;
        }

        /** Bearing. */
        public Builder c(float bearing) {
            this.bearing = bearing;
            return this;
        }

        /** Builds the position. */
        public CameraPosition a() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
