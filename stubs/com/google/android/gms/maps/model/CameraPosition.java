// Stand-in for Google Maps' camera position: target, zoom, tilt and bearing.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    /** Target. */
    public final LatLng target;
    /** Zoom. */
    public final float zoom;
    /** Tilt, degrees. */
    public final float tilt;
    /** Bearing, degrees. */
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        // Values are kept as given, whereas Google Maps rejects a null target or a tilt outside 0
        // to 90 and wraps the bearing into 0 up to 360.
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    /** A new builder; everything starts at zero, target (0, 0). */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "target=" + target + " zoom=" + zoom + " tilt=" + tilt + " bearing=" + bearing;
    }

    public static final class Builder {
        private LatLng target = new LatLng(0, 0);
        private float zoom;
        private float tilt;
        private float bearing;

        public Builder() {
        }

        /** Target. */
        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        /** Zoom. */
        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** Tilt. */
        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        /** Bearing. */
        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        /** Builds the position. */
        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
