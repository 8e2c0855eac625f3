/*
 * Adds a nullable Waypoint slot to BaseDialog, so a subclass can keep the saved point it acts on.
 * The location is set before showing and read by the subclass's hooks; clearLocation and
 * setLocation(null) both empty it.
 */
package isak.geodesist.ui.dialogs;

import isak.geodesist.index.Waypoint;
import isak.geodesist.ui.app.UiController;

public class LocationDialog extends BaseDialog {

    private Waypoint location;

    public LocationDialog(UiController host, boolean hasTitle, boolean hasMessage, boolean hasButtons) {
        super(host, hasTitle, hasMessage, hasButtons);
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

    public final void clearLocation() {
        location = null;
    }
}
