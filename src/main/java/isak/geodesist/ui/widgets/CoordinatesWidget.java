/*
 * Shows one location or stored waypoint as geodetic, Gauss-Kruger or Cartesian values, and lets
 * the user change it through a context menu, a menu button and dialogs. init wires in the host's
 * services, builds the menu for the edit mode, obtains the Builder that holds the current id, name
 * and location, builds the ViewHolder and registers a listener on the mark cache. When a prefix is
 * given, that Builder is the same object MarkStateStore writes out on save, so whatever the widget
 * holds is what gets persisted. setLocation, setMark and clearSelection change the Builder, then
 * redraw and notify the Callback. detach unregisters the cache listener.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.data.CoordinateSystemResources;
import isak.geodesist.data.LocationFix;
import isak.geodesist.data.LocationFix.FixSource;
import isak.geodesist.flags.BitUtils;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.format.Formatter;
import isak.geodesist.index.MarkDatabase;
import isak.geodesist.index.Waypoint;
import isak.geodesist.index.Waypoint.Builder;
import isak.geodesist.prefs.Memorizable;
import isak.geodesist.ui.app.CopyController;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.dialogs.ContextMenu;
import isak.geodesist.ui.dialogs.CoordinatesEditDialog;
import isak.geodesist.ui.dialogs.MarkInfoDialog;
import isak.geodesist.ui.dialogs.MarkRenameDialog;
import isak.geodesist.ui.dialogs.MarksChoiceDialog;
import isak.geodesist.ui.hint2.ErrorToast;
import isak.geodesist.ui.hint2.HintToast;
import isak.geodesy.Angle;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.CoordinateConverter.CartesianPoint;
import isak.geodesy.CoordinateConverter.CoordinateType;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.CoordinateConverter.GeodeticPoint;
import isak.geodesy.CoordinateConverter.ProjectedPoint;
import isak.geodesy.Distance;

import isakov.android.isak.geodesist.R;

import java.util.Collection;

/**
 * Shows one location or stored mark in one of three representations. init must run before any
 * other method, because every field is set there. A mark whose id is set is a stored mark, and
 * its id is used to find it in the cache.
 */
public class CoordinatesWidget extends RelativeLayout {
    /**
     * Supplies the dialogs, toasts, database, clipboard and formatter. It is set first in init,
     * because MenuButton reads it while ViewHolder is being built.
     */
    private UiController host;
    private Callback callback;
    private EditMode mode;
    /**
     * A string resource id for dialog and menu titles. init resets it to 0, which means no title.
     */
    private int dialogTitle;
    private LocationSelectionListener locationListener;
    private MarkSelectionListener markListener;
    /**
     * Holds the location captured when saving starts, so the rename dialog's callback can build
     * the new mark from it.
     */
    private PendingLocationListener pendingListener;
    private MarkChangeListener markCallback;
    private ContextMenu contextMenu;
    private ViewHolder views;
    private Datum system;
    private CoordinateRepresentation representation;
    private FormatSettings formats;
    /**
     * The single source of the shown state. Every redraw reads it, and with a prefix it is shared
     * with the MarkStateStore that persists it.
     */
    private Builder mark;
    private MarkDatabase markRepository;
    /**
     * Together with markListener and locationListener, this stays null in read-only mode.
     */
    private MarksChoiceDialog marksChoiceDialog;
    private Formatter formatter;
    private CopyController clipboard;

    public LocationFix getLocation() {
        // Returns the Builder's location directly; use hasMark to check whether one is present.
        return mark.getLocation();
    }

    public Waypoint getMark() {
        // Builds a new Waypoint from the Builder on every call.
        return mark.build();
    }

    /**
     * Keeps the shown mark in step with the shared cache. Only a stored mark, one with an id,
     * reacts to these events.
     */
    private class MarkChangeListener implements MarkDatabase.MarkListener {
        @Override
        public void onCleared() {
            // A cleared cache means the stored mark no longer exists, so only its identity is
            // dropped and the coordinates stay on screen.
            if (!mark.hasId())
                return;
            detachFromMark();
        }

        @Override
        public void onInserted(Collection<Waypoint> marks) {

        }

        @Override
        public void onDeleted(long[] marks) {
            if (!mark.hasId())
                return;
            // Linear scan of the deleted ids; it stops at the first match.
            final long markId = mark.getId();
            for (long deleted : marks)
                if (markId == deleted) {
                    detachFromMark();
                    return;
                }
        }

        @Override
        public void onUpdated(Collection<Waypoint> marks) {
            if (!mark.hasId())
                return;
            for (Waypoint data : marks)
                if (mark.getId() == data.getId()) {
                    // An editable widget adopts the updated name and location. A read-only one
                    // detaches instead: it keeps showing the old coordinates but no longer claims
                    // to be that mark.
                    if (mode == EditMode.Editable) {
                        setMark(data);
                        break;
                    } else {
                        detachFromMark();
                        break;
                    }
                }
        }
    }

    private class LocationSelectionListener implements CoordinatesEditDialog.CoordinatesCallback {
        @Override
        public void onCoordinatesSelected(LocationFix location) {
            setLocation(location);
        }
    }

    private class MarkSelectionListener implements MarksChoiceDialog.OnMarkSelectedListener {
        @Override
        public void onMarkSelected(Waypoint mark) {
            setMark(mark);
        }
    }

    private class PendingLocationListener implements MarkRenameDialog.OnRenameListener {
        private LocationFix pendingLocation;

        /**
         * Must be called before the rename dialog is shown; saveLocationAsMark does this.
         */
        public void setPendingLocation(LocationFix location) {
            pendingLocation = location;
        }

        @Override
        public void onRename(Waypoint mark, String name) {
            // The new mark is built from the typed name and the location captured when saving
            // began, not from the Waypoint argument.
            final Builder builder = new Builder(name, pendingLocation);
            // Only a successful insert has an effect. An editable widget then switches to the new
            // stored mark, while a read-only one keeps showing the unstored location.
            if (markRepository.cache.insertMark(builder)) {
                if (mode == EditMode.Editable) {
                    setMark(builder);
                }
            }
        }
    }

    private class ClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // A tap on an empty widget does nothing. Otherwise the info dialog gets the whole
            // Builder, so it can show name and id as well as coordinates.
            if (mark.hasLocation()) {
                MarkInfoDialog dlg = host.getMarkInfoDialog();
                dlg.setTitle(dialogTitle);
                dlg.setLocation(mark);
                dlg.show();
            }
        }
    }

    private class LongClickListener implements OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            showWidgetMenu();
            // Returning true consumes the long press, so the ClickListener does not also fire and
            // open the info dialog.
            return true;
        }
    }

    private class EditableMenuListener implements ContextMenu.OnItemClickListener {
        @Override
        public void onItemClick(ContextMenu menu, int id) {
            // The ids map to actions in this order: 0 pick a stored mark, 1 save as mark, 2 edit
            // coordinates, 3 copy, 4 paste, 5 clear. Integer.MAX_VALUE is the extra
            // current-location item.
            switch (id) {
                case 0:
                    marksChoiceDialog.showSingleChoice(markListener, formats, system, representation);
                    break;
                case 1:
                    saveLocationAsMark();
                    break;
                case 2:
                    host.getCoordinatesEditDialog().setTitle(dialogTitle);
                    host.getCoordinatesEditDialog().showForCoordinates(locationListener, mark.getLocation(), system, representation);
                    break;
                case 3:
                    // Copying prefers the whole stored mark, so a later paste can restore its
                    // identity. An unstored location is copied as raw coordinates, and an empty
                    // widget copies nothing.
                    if (mark.hasId()) {
                        clipboard.setSelection(mark.build());
                        clipboard.getToasts().copied.show();
                    } else if (!mark.hasLocation()) {
                        clipboard.getToasts().nothingToCopy.show();
                    } else {
                        clipboard.setSelection(mark.getLocation());
                        clipboard.getToasts().copied.show();
                    }
                    break;
                case 4:
                    // Paste prefers a full mark selection, which keeps its id, and falls back to
                    // bare coordinates. If neither is available, a toast explains that nothing was
                    // pasted.
                    if (clipboard.hasSelection())
                        setMark(clipboard.getSelection());
                    else if (clipboard.isSelectionReady())
                        setLocation(clipboard.getSelectionCoordinates());
                    else
                        clipboard.getToasts().noLocation.show();
                    break;
                case 5:
                    clearSelection();
                    break;
                case Integer.MAX_VALUE:
                    // Extra item: take the current location
                    LocationFix location = host.getGpsStatusIcons().getCurrentFix();
                    // A null fix means none is available. A fix that is not recent is still used,
                    // but the user is warned first.
                    if (location != null) {
                        if (!location.isRecent())
                            host.getCoordinatesEditToasts().outdatedHint.show();
                        setLocation(location);
                        break;
                    } else {
                        host.getCoordinatesEditToasts().absenceHint.show();
                    }
                    break;
            }
        }
    }

    private class ReadOnlyMenuListener implements ContextMenu.OnItemClickListener {
        @Override
        public void onItemClick(ContextMenu menu, int id) {
            // These ids follow the read-only menu resource arrays, which have only the save-mark
            // and copy items.
            switch (id) {
                case 0:
                    saveLocationAsMark();
                    break;
                case 1:
                    if (mark.hasId()) {
                        clipboard.setSelection(mark.build());
                        clipboard.getToasts().copied.show();
                    } else if (!mark.hasLocation()) {
                        clipboard.getToasts().nothingToCopy.show();
                    } else {
                        clipboard.setSelection(mark.getLocation());
                        clipboard.getToasts().copied.show();
                    }
                    break;
            }
        }
    }

    /**
     * Opens the same menu as a long press. The hint toast handed to ActionButton comes from the
     * host's Hints.
     */
    private class MenuButton extends ActionButton {
        MenuButton() {
            super(host.getActivity(), ButtonStyle.LE_Blue, false, R.drawable.ic_action_menu, host.getCoordinatesWidgetHints().menuHint);
        }

        @Override
        public void onPressed() {
            showWidgetMenu();
        }
    }

    /**
     * Looks up every child view once. It needs the widget's layout to be inflated before init
     * runs, since each lookup goes through findViewById.
     */
    private class ViewHolder {
        final TextView markNameView;
        final View geoLayout;
        final TextView geoLatitudeView;
        final TextView geoLongitudeView;
        final TextView geoAltitudeView;
        final View gkLayout;
        final TextView gkZoneView;
        final TextView gkXView;
        final TextView gkYView;
        final TextView gkHView;
        final View xyzLayout;
        final TextView xyzXView;
        final TextView xyzYView;
        final TextView xyzZView;
        final ActionButton menuButton;

        ViewHolder() {
            markNameView = (TextView) findViewById(R.id.markNameTextView);

            geoLayout = findViewById(R.id.geoLayout);
            geoLatitudeView = (TextView) geoLayout.findViewById(R.id.geoLatitudeTextView);
            geoLongitudeView = (TextView) geoLayout.findViewById(R.id.geoLongitudeTextView);
            geoAltitudeView = (TextView) geoLayout.findViewById(R.id.geoAltitudeTextView);

            gkLayout = findViewById(R.id.gkLayout);
            gkZoneView = (TextView) gkLayout.findViewById(R.id.gkZoneTextView);
            gkXView = (TextView) gkLayout.findViewById(R.id.gkXTextView);
            gkYView = (TextView) gkLayout.findViewById(R.id.gkYTextView);
            gkHView = (TextView) gkLayout.findViewById(R.id.gkHTextView);

            xyzLayout = findViewById(R.id.xyzLayout);
            xyzXView = (TextView) xyzLayout.findViewById(R.id.xyzXTextView);
            xyzYView = (TextView) xyzLayout.findViewById(R.id.xyzYTextView);
            xyzZView = (TextView) xyzLayout.findViewById(R.id.xyzZTextView);

            menuButton = new MenuButton();
            ((FrameLayout) findViewById(R.id.menuButtonLayout)).addView(menuButton);
        }

        /**
         * Hides the two other layouts, then shows the chosen one. Any representation other than
         * Geodetic or GaussKruger falls through to the Cartesian layout.
         */
        void updateLayoutVisibility() {
            final View layout;
            switch (representation) {
                case Geodetic:
                    gkLayout.setVisibility(GONE);
                    xyzLayout.setVisibility(GONE);
                    layout = geoLayout;
                    break;
                case GaussKruger:
                    geoLayout.setVisibility(GONE);
                    xyzLayout.setVisibility(GONE);
                    layout = gkLayout;
                    break;
                default:
                    geoLayout.setVisibility(GONE);
                    gkLayout.setVisibility(GONE);
                    layout = xyzLayout;
                    break;
            }
            layout.setVisibility(VISIBLE);
        }

        /**
         * The background encodes mode and presence: green or red for editable with or without a
         * location, blue or gray for read-only. Only the visible representation's fields are
         * refilled, so hidden fields can be stale.
         */
        void updateBackgroundAndFields() {
            int resId;

            if (mode == EditMode.Editable) {
                if (mark.hasLocation())
                    resId = R.drawable.widget_green;
                else
                    resId = R.drawable.widget_red;
            } else {
                if (mark.hasLocation())
                    resId = R.drawable.widget_blue;
                else
                    resId = R.drawable.widget_gray;
            }
            setBackgroundResource(resId);

            switch (representation) {
                case Geodetic:
                    updateGeodeticFields();
                    break;
                case GaussKruger:
                    updateGaussKrugerFields();
                    break;
                default:
                    updateXyzFields();
                    break;
            }
        }

        void updateGeodeticFields() {
            if (mark.hasLocation()) {
                // Converts to the widget's current datum on every redraw, which is why setSystem
                // only needs to redraw.
                final GeodeticPoint position = mark.getLocation().getCoordinates().geodeticOf(system);
                geoLatitudeView.setText(formatter.formatLatitude(position.latitude, formats.signStyle, formats.angleFormat));
                geoLongitudeView.setText(formatter.formatLongitude(position.longitude, formats.signMode, formats.angleFormat));
                geoAltitudeView.setText(formatter.formatDecimal(position.height));
            } else {
                geoLatitudeView.setText("");
                geoLongitudeView.setText("");
                geoAltitudeView.setText("");
            }
        }

        void updateGaussKrugerFields() {
            if (mark.hasLocation()) {
                final ProjectedPoint position = mark.getLocation().getCoordinates().projectedOf(system);
                gkZoneView.setText(String.valueOf(position.zone));
                gkXView.setText(formatter.formatDecimal(position.northing));
                // Y is shown with false easting applied, controlled by the compact setting in
                // formats.
                gkYView.setText(formatter.formatDecimal(position.withFalseEasting(formats.compact)));
                gkHView.setText(formatter.formatDecimal(position.height));
            } else {
                gkZoneView.setText("");
                gkXView.setText("");
                gkYView.setText("");
                gkHView.setText("");
            }
        }

        void updateXyzFields() {
            if (mark.hasLocation()) {
                // Converts to Cartesian x, y and z in the widget's datum. These fields use plain
                // decimal formatting only.
                final CartesianPoint position = mark.getLocation().getCoordinates().cartesianOf(system);
                xyzXView.setText(formatter.formatDecimal(position.x));
                xyzYView.setText(formatter.formatDecimal(position.y));
                xyzZView.setText(formatter.formatDecimal(position.z));
            } else {
                xyzXView.setText("");
                xyzYView.setText("");
                xyzZView.setText("");
            }
        }

        void refreshAll() {
            // Name and icon are set only for a stored mark. Otherwise the name view keeps whatever
            // text it already has.
            if (mark.hasId()) {
                markNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mark_small, 0, 0, 0);
                markNameView.setText(mark.getName());
            }
            updateBackgroundAndFields();
        }
    }

    // Persists either the id of a stored mark or the raw location data
    private static class MarkStateStore implements Memorizable {
        /**
         * All keys share the widget's prefix so several widgets can persist side by side. For
         * example, prefix "start" gives "start.markId" and "start.LocationData.time".
         */
        private final String markIdKey;
        private final String hasLocationKey;
        private final String systemKey;
        private final String projectionKey;
        private final String zoneKey;
        private final String coordinate1Key;
        private final String coordinate2Key;
        private final String coordinate3Key;
        private final String accuracyKey;
        private final String bearingKey;
        private final String velocityKey;
        private final String providerKey;
        private final String timeKey;
        public final Builder mark;

        /**
         * Given to the host's engine memory so it can build a store from preferences when none
         * exists yet under this prefix.
         */
        static class MarkStateStoreFactory implements Factory {
            private final String prefix;
            private final MarkDatabase markRepository;

            MarkStateStoreFactory(String prefix, MarkDatabase markRepository) {
                this.prefix = prefix;
                this.markRepository = markRepository;
            }

            @Override
            public Memorizable restore(SharedPreferences prefs) {
                return new MarkStateStore(prefix, prefs, markRepository);
            }
        }

        MarkStateStore(String prefix, SharedPreferences prefs, MarkDatabase markRepository) {
            markIdKey = prefix.concat(".markId");
            hasLocationKey = prefix.concat(".hasLocationData");
            systemKey = prefix.concat(".LocationData.Coordinates.S");
            projectionKey = prefix.concat(".LocationData.Coordinates.P");
            zoneKey = prefix.concat(".LocationData.Coordinates.Z");
            coordinate1Key = prefix.concat(".LocationData.Coordinates.1");
            coordinate2Key = prefix.concat(".LocationData.Coordinates.2");
            coordinate3Key = prefix.concat(".LocationData.Coordinates.3");
            accuracyKey = prefix.concat(".LocationData.accuracy");
            bearingKey = prefix.concat(".LocationData.bearing");
            velocityKey = prefix.concat(".LocationData.velocity");
            providerKey = prefix.concat(".LocationData.provider");
            timeKey = prefix.concat(".LocationData.time");

            mark = new Builder();

            // A stored id is never negative, so the default -1 means none was saved. If the id is
            // no longer in the cache, the Builder stays empty, because no raw location is saved
            // alongside an id.
            long markId = prefs.getLong(markIdKey, -1);
            if (markId >= 0) {
                Waypoint data = markRepository.cache.marks.getById(markId);
                if (data != null)
                    mark.copyFrom(data);
            } else if (prefs.getBoolean(hasLocationKey, false)) {
                // The datum is saved as its sort-order index and turned back into a Datum here.
                final Datum datum = CoordinateSystemResources.datumAt(prefs.getInt(systemKey, 0));
                final CoordinateType proj = CoordinateType.fromIndex(prefs.getInt(projectionKey, 0));
                final CoordinateConverter coordinates;
                switch (proj) {
                    case Geo: {
                        // Doubles are kept as their raw long bits because SharedPreferences has no
                        // double type. doubleToLongBits and longBitsToDouble round-trip the value
                        // exactly.
                        coordinates = CoordinateConverter.ofGeodetic(datum, new CoordinateConverter.GeodeticPoint(
                                Double.longBitsToDouble(prefs.getLong(coordinate1Key, 0)),
                                Double.longBitsToDouble(prefs.getLong(coordinate2Key, 0)),
                                Double.longBitsToDouble(prefs.getLong(coordinate3Key, 0))
                        ));
                        break;
                    }
                    case Xyz: {
                        coordinates = CoordinateConverter.ofCartesian(datum, new CoordinateConverter.CartesianPoint(
                                Double.longBitsToDouble(prefs.getLong(coordinate1Key, 0)),
                                Double.longBitsToDouble(prefs.getLong(coordinate2Key, 0)),
                                Double.longBitsToDouble(prefs.getLong(coordinate3Key, 0))
                        ));
                        break;
                    }
                    default: {
                        // Any type other than Geo or Xyz is read as projected. The zone, saved as
                        // an int, is cast back to a byte.
                        coordinates = CoordinateConverter.ofProjected(datum, new CoordinateConverter.ProjectedPoint(
                                (byte) prefs.getInt(zoneKey, 0),
                                Double.longBitsToDouble(prefs.getLong(coordinate1Key, 0)),
                                Double.longBitsToDouble(prefs.getLong(coordinate2Key, 0)),
                                Double.longBitsToDouble(prefs.getLong(coordinate3Key, 0))
                        ));
                        break;
                    }
                }

                final int accuracy = prefs.getInt(accuracyKey, 0);
                final Angle bearing = Angle.fromRadians(Double.longBitsToDouble(prefs.getLong(bearingKey, 0)));
                final Distance velocity = Distance.fromMeters(Double.longBitsToDouble(prefs.getLong(velocityKey, 0)));
                // If no provider was saved, the fix is attributed to the user.
                FixSource provider = FixSource.fromIndex(prefs.getInt(providerKey, FixSource.User.ordinal()));
                long time = prefs.getLong(timeKey, 0);
                mark.setLocation(new LocationFix(coordinates, accuracy, bearing, velocity, provider, time));
            }

        }

        @Override
        public void save(SharedPreferences.Editor editor) {
            // Removes every key first, so no leftovers from an earlier state survive. For example,
            // old raw coordinates are cleared once the widget holds a stored mark.
            editor.remove(markIdKey);
            editor.remove(hasLocationKey);
            editor.remove(systemKey);
            editor.remove(projectionKey);
            editor.remove(zoneKey);
            editor.remove(coordinate1Key);
            editor.remove(coordinate2Key);
            editor.remove(coordinate3Key);
            editor.remove(accuracyKey);
            editor.remove(bearingKey);
            editor.remove(velocityKey);
            editor.remove(providerKey);
            editor.remove(timeKey);

            // The id takes precedence over raw coordinates, in the same order the constructor
            // reads them back.
            if (mark.hasId()) {
                editor.putLong(markIdKey, mark.getId());
            } else if (mark.hasLocation()) {
                editor.putBoolean(hasLocationKey, true);

                LocationFix location = mark.getLocation();
                CoordinateConverter coordinates = location.getCoordinates();
                // Coordinates are written in their own datum and type, so restoring rebuilds the
                // same kind of point without a conversion step.
                final Datum datum = coordinates.datum;
                final CoordinateType proj = coordinates.coordinateType;
                editor.putInt(systemKey, CoordinateSystemResources.getSortOrder(datum));
                editor.putInt(projectionKey, proj.ordinal());
                switch (proj) {
                    case Geo: {
                        GeodeticPoint coord = coordinates.geodeticOf(datum);
                        editor.putLong(coordinate1Key, Double.doubleToLongBits(coord.latitude));
                        editor.putLong(coordinate2Key, Double.doubleToLongBits(coord.longitude));
                        editor.putLong(coordinate3Key, Double.doubleToLongBits(coord.height));
                        break;
                    }
                    case Xyz: {
                        CartesianPoint coord = coordinates.cartesianOf(datum);
                        editor.putLong(coordinate1Key, Double.doubleToLongBits(coord.x));
                        editor.putLong(coordinate2Key, Double.doubleToLongBits(coord.y));
                        editor.putLong(coordinate3Key, Double.doubleToLongBits(coord.z));
                        break;
                    }
                    default: {
                        ProjectedPoint coord = coordinates.projectedOf(datum);
                        editor.putInt(zoneKey, coord.zone);
                        editor.putLong(coordinate1Key, Double.doubleToLongBits(coord.northing));
                        // The projected point stores the plain easting, not the false-easting form
                        // the view shows.
                        editor.putLong(coordinate2Key, Double.doubleToLongBits(coord.easting));
                        editor.putLong(coordinate3Key, Double.doubleToLongBits(coord.height));
                        break;
                    }
                }
                editor.putInt(accuracyKey, location.getAccuracy());
                editor.putLong(bearingKey, Double.doubleToLongBits(location.getBearing().radians));
                editor.putLong(velocityKey, Double.doubleToLongBits(location.getSpeed().meters));
                editor.putInt(providerKey, location.getSource().ordinal());
                editor.putLong(timeKey, location.getTime());
            }
        }
    }

    /**
     * Used when the widget is inflated from a layout; init must still be called before any other
     * method.
     */
    public CoordinatesWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatesWidget(Context context) {
        super(context);
    }

    /**
     * A read-only widget with nothing to show opens no menu. A title id of 0 means no title.
     */
    private void showWidgetMenu() {
        if (mode == EditMode.NotEditable && !mark.hasLocation())
            return;
        if (dialogTitle != 0)
            contextMenu.setTitle(dialogTitle);
        else
            contextMenu.setTitle(null);
        contextMenu.show();
    }

    private void saveLocationAsMark() {
        // An empty widget only shows a warning. Otherwise the location is stored in
        // pendingListener before the dialog is configured, because onRename reads it later.
        if (!mark.hasLocation()) {
            host.getCoordinatesWidgetHints().emptyCoordsWarning.show();
        } else {
            pendingListener.setPendingLocation(mark.getLocation());
            final MarkRenameDialog dlg = host.getMarkRenameDialog();
            dlg.clearLocation();
            dlg.configure(pendingListener, true);
        }
    }

    /**
     * Drops only the mark identity (id and name). The location stays, and neither the background
     * nor the callback is touched.
     */
    private void detachFromMark() {
        // The same identity-dropping steps are repeated inline in setLocation.
        if (mark.hasId()) {
            mark.clearId();
            views.markNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (mark.hasName()) {
            mark.clearName();
            views.markNameView.setText("");
        }
    }

    public void detach() {
        // Call this when the widget is discarded; until then the cache keeps a listener that
        // refers to this widget.
        markRepository.cache.removeListener(markCallback);
    }

    /**
     * The steps run in a fixed order. host comes before ViewHolder, since MenuButton reads it.
     * mark and representation come before the view refresh, and the cache listener is added last,
     * once mark exists.
     */
    public void init(UiController host, EditMode mode, Callback callback, Datum system, CoordinateRepresentation representation, FormatSettings formats, String prefix) {
        this.host = host;
        markRepository = host.getMarkDatabase();
        clipboard = host.getCopyController();
        formatter = host.getFormatter();

        this.mode = mode;
        dialogTitle = 0;
        // Only the editable menu uses marksChoiceDialog, markListener and locationListener, so they
        // stay null in read-only mode.
        if (mode == EditMode.Editable) {
            marksChoiceDialog = host.getMarksChoiceDialog();
            markListener = new MarkSelectionListener();
            locationListener = new LocationSelectionListener();
            contextMenu = new ContextMenu(host.getActivity(), host.getInflater())
                    .setItems(R.array.widget_coordinates_editable_context_items_texts, R.array.widget_coordinates_editable_context_items_icons, host.getGpsStatusIcons())
                    .setListener(new EditableMenuListener());
        } else {
            contextMenu = new ContextMenu(host.getActivity(), host.getInflater())
                    .setItemsRes(R.array.widget_coordinates_noteditable_context_items_texts, R.array.widget_coordinates_noteditable_context_items_icons)
                    .setListener(new ReadOnlyMenuListener());
        }
        setOnClickListener(new ClickListener());
        setOnLongClickListener(new LongClickListener());
        pendingListener = new PendingLocationListener();

        this.callback = callback;
        this.system = system;
        this.representation = representation;
        this.formats = formats;
        // With a prefix, the Builder comes from the host's engine memory and persists through
        // MarkStateStore. Without one, a fresh Builder is used and nothing is saved.
        if (prefix != null) {
            mark = ((MarkStateStore) host.getEngineMemory().getOrCreate(prefix, new MarkStateStore.MarkStateStoreFactory(prefix, markRepository))).mark;
        } else {
            mark = new Builder();
        }
        this.views = new ViewHolder();
        this.views.updateLayoutVisibility();
        this.views.refreshAll();

        this.markCallback = new MarkChangeListener();
        markRepository.cache.addListener(markCallback);
    }

    public void clearSelection() {
        // Identity is always dropped. Redraw and callback happen only when a location existed, so
        // clearing an empty widget is silent.
        detachFromMark();
        if (mark.hasLocation()) {
            mark.clearLocation();
            views.updateBackgroundAndFields();
            if (callback != null)
                callback.onChanged(this);
        }
    }

    public boolean hasMark() {
        // True for any location, whether or not it belongs to a stored mark.
        return mark.hasLocation();
    }

    public void setDialogTitle(int title) {
        dialogTitle = title;
    }

    public void setFormats(FormatSettings formats) {
        boolean updateView;
        // diff returns a bit mask of the settings that differ, tested here at fixed bit positions.
        // The Cartesian view reads no FormatSettings field, so it is never redrawn.
        int changes = this.formats.diff(formats);
        // Redraw only when a format flag shown by the current representation changed
        if (representation == CoordinateRepresentation.Geodetic) {
            updateView = BitUtils.hasFlag(changes, 26);
        } else if (representation == CoordinateRepresentation.GaussKruger) {
            updateView = BitUtils.hasFlag(changes, 4);
        } else {
            updateView = false;
        }
        // The new settings are stored before the redraw, so the redraw uses them.
        this.formats = formats;
        if (updateView)
            views.updateBackgroundAndFields();
    }

    public void setLocation(LocationFix location) {
        if (mark.hasId()) {
            mark.clearId();
            views.markNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (mark.hasName()) {
            mark.clearName();
            views.markNameView.setText("");
        }
        // This is a reference comparison. Passing the same LocationFix object again causes no
        // redraw or callback, while an equal but distinct object causes both.
        if (mark.getLocation() != location) {
            mark.setLocation(location);
            views.updateBackgroundAndFields();
            if (callback != null)
                callback.onChanged(this);
        }
    }

    /**
     * wasStored and isStored track whether there is an id, meaning a stored mark. The icon
     * changes only when that state flips, while the name text is always rewritten.
     */
    public void setMark(Waypoint data) {
        boolean wasStored = mark.hasId();
        // Computed before copyFrom, because after the copy the two locations would always match.
        // Like setLocation, it compares references.
        boolean changedLocation = mark.getLocation() != data.getLocation();
        mark.copyFrom(data);
        boolean isStored = mark.hasId();
        views.markNameView.setText(mark.getName());
        if (wasStored != isStored)
            if (isStored)
                views.markNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mark_small, 0, 0, 0);
            else
                views.markNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // A change that leaves the location object the same, such as a rename, updates only the
        // name view, with no redraw and no callback.
        if (changedLocation) {
            views.updateBackgroundAndFields();
            if (callback != null)
                callback.onChanged(this);
        }
    }

    /**
     * Both steps are needed: the visibility switch chooses the layout, and
     * updateBackgroundAndFields fills its fields.
     */
    public void setRepresentation(CoordinateRepresentation representation) {
        if (this.representation != representation) {
            this.representation = representation;
            this.views.updateLayoutVisibility();
            this.views.updateBackgroundAndFields();
        }
    }

    public void setSystem(Datum system) {
        // The fields are converted into this datum when drawn, so a redraw is enough. No callback
        // fires, because the held location is unchanged.
        if (this.system != system) {
            this.system = system;
            this.views.updateBackgroundAndFields();
        }
    }

    /**
     * Fired after the held location changes through setLocation, setMark or clearSelection.
     * Changes to format, datum or representation do not fire it.
     */
    public interface Callback {
        void onChanged(CoordinatesWidget coordinatesWidget);
    }

    /**
     * Editable gives the full menu and green or red backgrounds, and it follows cache updates.
     * NotEditable gives only the save and copy items and blue or gray backgrounds, and it detaches
     * when its mark is updated.
     */
    public static enum EditMode {
        Editable,

        NotEditable
    }

    /**
     * Built once by the host. The menu hint is shown by MenuButton, and the empty-coordinates
     * warning by saveLocationAsMark.
     */
    public static class Hints {
        public final Toast menuHint;
        public final Toast emptyCoordsWarning;

        public Hints(Context context, LayoutInflater inflater) {
            menuHint = new HintToast(context, inflater, R.drawable.ic_action_menu, R.string.widget_coordinates_menu_hint);
            emptyCoordsWarning = new ErrorToast(context, inflater, R.string.widget_coordinates_empty_coords_warning);
        }
    }
}
