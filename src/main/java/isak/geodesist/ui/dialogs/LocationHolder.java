/*
 * Holds a nullable Waypoint for classes that are not dialogs but still act on one chosen point; it
 * starts out null, and hasLocation reports whether one is set.
 */
package isak.geodesist.ui.dialogs;

import isak.geodesist.index.Waypoint;

public abstract class LocationHolder {

    private Waypoint location;

    public LocationHolder() {
        location = null;
    }

    public final void setLocation(Waypoint location) {
        this.location = location;
    }

    public final Waypoint getLocation() {
        return location;
    }

    public final boolean hasLocation() {
        return location != null;
    }

}
