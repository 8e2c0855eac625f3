/*
 * Holds the values that copy actions read (an angle, a distance, a selected id and a waypoint
 * selection), plus one set of prebuilt toasts for reporting what was copied or missing. Setters
 * store values, and the has and get methods report them: an unset angle or distance is null, and
 * an unset id is -1. A listener is registered on the mark database cache in the constructor. It
 * drops the selection's id and name when its mark is cleared, deleted or updated, so getSelection
 * then returns null. dispose unregisters that listener and nulls the selection and toasts, so no
 * selection method may be called afterwards.
 */
package isak.geodesist.ui.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Toast;

import isak.geodesist.data.LocationFix;
import isak.geodesist.index.MarkDatabase;
import isak.geodesist.index.Waypoint;
import isak.geodesist.ui.hint2.ErrorToast;
import isak.geodesist.ui.hint2.SuccessToast;
import isak.geodesy.Angle;
import isak.geodesy.Distance;

import java.util.Collection;

import isakov.android.isak.geodesist.R;

/**
 * Holds the values the user can copy: the last angle, distance, selected id and a waypoint
 * selection. The selection is matched to marks by its id.
 */
public class CopyController {
    private UiController controller;
    /**
     * Kept so that dispose removes the listener from the same cache the constructor added it to.
     */
    private MarkDatabase marks;
    /**
     * The same instance is added and removed, so the removal in dispose matches the registration.
     */
    private SelectionListener listener;
    private CopyToasts toasts;

    private Angle angle;
    private Distance distance;
    /**
     * -1 means none; hasSelectedId treats any negative value as unset, and 0 counts as a real id.
     */
    private long selectedId;
    /**
     * A mutable builder reused across setSelection calls; id, name and location are held and
     * cleared separately.
     */
    private Waypoint.Builder selection;

    /**
     * Built once per controller from the UiController's context and inflater. It has six error
     * toasts for missing input and one success toast.
     */
    public class CopyToasts {
        public final Toast noAngle;
        public final Toast noDistance;
        public final Toast noTime;
        public final Toast noMark;
        public final Toast noLocation;
        public final Toast nothingToCopy;
        public final Toast copied;

        private CopyToasts(Context context, LayoutInflater inflater) {
            noAngle = new ErrorToast(context, inflater, R.string.ui_clipboard_error_toast_noangle);
            noDistance = new ErrorToast(context, inflater, R.string.ui_clipboard_error_toast_nodistance);
            noTime = new ErrorToast(context, inflater, R.string.ui_clipboard_error_toast_notime);
            noMark = new ErrorToast(context, inflater, R.string.ui_clipboard_error_toast_nomark);
            noLocation = new ErrorToast(context, inflater, R.string.ui_clipboard_error_toast_nolocation);
            nothingToCopy = new ErrorToast(context, inflater, R.string.ui_clipboard_error_toast_nothing_to_copy);
            copied = new SuccessToast(context, inflater, R.string.ui_clipboard_success_toast_copied);
        }
    }

    /**
     * Keeps the selection in step with the mark cache. When the matching mark goes away or
     * changes, only the id and name are dropped. The location stays, so hasSelection turns false
     * while isSelectionReady can stay true.
     */
    private class SelectionListener implements MarkDatabase.MarkListener {
        /**
         * Clearing the whole cache removes the selected mark whatever its id is, so no id
         * comparison is needed.
         */
        @Override
        public void onCleared() {
            if (selection.hasId()) {
                selection.clearId();
                selection.clearName();
            }
        }

        @Override
        public void onInserted(Collection<Waypoint> added) { }

        @Override
        public void onDeleted(long[] deleted) {
            // Without an id there is nothing to match, and getId is not called on an id-less
            // builder.
            if (!selection.hasId()) {
                return;
            }

            // Deleted ids are compared with the selection's id.
            long selectedId = selection.getId();
            // The first match ends the loop, so duplicate ids in the array do no harm; an empty
            // array leaves the selection untouched.
            for (long id : deleted) {
                if (id == selectedId) {
                    selection.clearId();
                    selection.clearName();
                    return;
                }
            }
        }

        @Override
        public void onUpdated(Collection<Waypoint> updated) {
            // An edit to the selected mark also drops the id and name, so hasSelection is false
            // until setSelection(Waypoint) is called again with fresh data.
            if (!selection.hasId()) {
                return;
            }

            for (Waypoint waypoint : updated) {
                if (selection.getId() == waypoint.getId()) {
                    selection.clearId();
                    selection.clearName();
                    return;
                }
            }
        }
    }

    /**
     * Needs controller.getMarkDatabase() to be non-null. UiController.bindEngine sets it before
     * building this object, and the listener starts receiving cache events as soon as it is added
     * here.
     */
    public CopyController(UiController controller) {
        this.controller = controller;
        this.marks = controller.getMarkDatabase();
        this.listener = new SelectionListener();
        this.toasts = new CopyToasts(controller.getContext(), controller.getInflater());
        this.marks.cache.addListener(listener);
        this.angle = null;
        this.distance = null;
        this.selectedId = -1;
        this.selection = new Waypoint.Builder();
    }

    public void dispose() {
        // The listener is removed before selection is nulled; its callbacks dereference selection
        // and would otherwise fail on a later cache event.
        marks.cache.removeListener(listener);
        this.angle = null;
        this.distance = null;
        this.selection = null;
        this.toasts = null;
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    public void setAngle(Angle angle) {
        this.angle = angle;
    }

    public void setDistance(Distance distance) {
        this.distance = distance;
    }

    public void setSelection(LocationFix location) {
        // Only the location part of the builder is written; an id and name set earlier stay in
        // place.
        this.selection.setLocation(location);
    }

    /**
     * Copies the waypoint's fields into the reused builder, so getSelection can then report it.
     */
    public void setSelection(Waypoint waypoint) {
        this.selection.copyFrom(waypoint);
    }

    public boolean hasAngle() {
        return angle != null;
    }

    public boolean hasDistance() {
        return distance != null;
    }

    public boolean hasSelectedId() {
        return selectedId >= 0;
    }

    public boolean hasSelection() {
        return selection.hasId();
    }

    /**
     * True as soon as a location is set, even with no id, which is why it can differ from
     * hasSelection.
     */
    public boolean isSelectionReady() {
        return selection.hasLocation();
    }

    public Angle getAngle() {
        return angle;
    }

    public Distance getDistance() {
        return distance;
    }

    public long getSelectedId() {
        return selectedId;
    }

    /**
     * A location alone is not a selection; without an id this returns null.
     */
    public Waypoint getSelection() {
        if (!selection.hasId()) {
            return null;
        }

        // Built from the builder's current state on each call.
        return selection.build();
    }

    public LocationFix getSelectionCoordinates() {
        // Can return a location even when getSelection returns null, because only id and name are
        // dropped by the listener.
        return selection.getLocation();
    }

    public CopyToasts getToasts() {
        return toasts;
    }
}
