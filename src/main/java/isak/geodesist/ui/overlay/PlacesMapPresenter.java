/*
 * Draws a chosen set of waypoints from the mark database on a Google map, each as a marker plus an
 * accuracy circle, and keeps them in step with database updates and deletions through a cache
 * listener. A selection arrives through onMarksSelected; while no map is attached it is parked in
 * pendingItems and applied later by setMap, which also moves the user's draggable pin and the
 * info-window listener onto the new map. Overlays live in an OverlayRegistry keyed by waypoint id.
 * pinnedPlace turns the pin into a waypoint builder, and release must be the last call, since it
 * saves the shown ids under placeKey and drops the references it holds.
 */
package isak.geodesist.ui.overlay;

import android.content.res.Resources;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import isak.geodesy.Angle;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.Distance;
import isak.geodesist.data.LocationFix;
import isak.geodesist.format.Formatter;
import isak.geodesist.index.MarkDatabase;
import isak.geodesist.index.Waypoint;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.dialogs.MarkInfoDialog;
import isak.geodesist.ui.dialogs.MarksChoiceDialog;

import isakov.android.isak.geodesist.R;

import java.util.Collection;
import java.util.Iterator;

public class PlacesMapPresenter implements MarksChoiceDialog.OnMarksSelectedListener {
    private Formatter formatter;
    private MarkDatabase store;
    private GoogleMap map = null;
    private DataListener listener;
    private PinMarker pin;

    private MarkerIcons icons;
    private PanelHolder panel;
    private OverlayRegistry overlays;
    /**
     * Global switch for accuracy circles; a circle shows only when this and its item's own flag
     * are both true.
     */
    private boolean visible;

    private final float strokeWidth;
    private final int cameraPadding;
    private final String snippet;

    /**
     * Cache key for the saved id selection; null skips both the restore in the constructor and the
     * save in release.
     */
    private String placeKey;

    /**
     * Selection received while no map was attached; setMap applies it and clears it.
     */
    private Collection<Waypoint> pendingItems;

    public PlacesMapPresenter(UiController controller, String placeKey) {
        Resources resources = controller.getResources();
        strokeWidth = resources.getDimensionPixelSize(R.dimen.map_circle_stroke_width);
        cameraPadding = resources.getDimensionPixelSize(R.dimen.map_camera_fit_padding);
        snippet = resources.getString(R.string.display_map_snippet_placed);

        this.placeKey = placeKey;
        store = controller.getMarkDatabase();
        formatter = controller.getFormatter();
        icons = new MarkerIcons();
        panel = new PanelHolder(controller);
        overlays = new OverlayRegistry();
        pin = new PinMarker();
        listener = new DataListener();
        visible = true;

        map = null;
        pendingItems = null;

        // The listener stays registered until release removes it.
        store.cache.addListener(listener);

        // Restores the saved selection; with no map yet this only stores it in pendingItems.
        if (this.placeKey != null) {
            Collection<Waypoint> items = store.cache.findByKey(this.placeKey);
            if (items != null) {
                onMarksSelected(items);
            }
        }
    }

    /**
     * The map takes WGS84 latitude and longitude in degrees, so the point is converted to that
     * datum first.
     */
    private LatLng toLatLng(CoordinateConverter coordinates) {
        CoordinateConverter.GeodeticPoint point =
                coordinates.geodeticOf(CoordinateConverter.Datum.WGS84);
        return new LatLng(Angle.toDegrees(point.latitude), Angle.toDegrees(point.longitude));
    }

    /**
     * User fixes show only their source; every other source appends the formatted accuracy
     * distance.
     */
    private String labelFor(final LocationFix fix) {
        if (fix.getSource() == LocationFix.FixSource.User) {
            return formatter.formatSource(fix.getSource());
        } else {
            return formatter.formatSource(fix.getSource())+
                    " "+formatter.formatDistance(fix.getAccuracy());
        }
    }

    /**
     * Ids with no overlay are skipped, so deletions of waypoints that are not shown do nothing
     * here.
     */
    private void clearByIds(long[] ids) {
        for (long id: ids) {
            OverlayRegistry.OverlayItem item = overlays.removeById(id);
            if (item != null) {
                item.remove();
            }
        }
    }

    /**
     * Overlays are keyed by the waypoint's id; updates for waypoints without an overlay are
     * ignored.
     */
    private void updateOverlay(Waypoint place) {
        OverlayRegistry.OverlayItem item = overlays.findById(place.getId());
        if (item == null) {
            return;
        }

        final LocationFix fix = place.getLocation();
        LatLng latLng = toLatLng(fix.getCoordinates());
        // The ordinal indexes the CircleStyles arrays, so it must stay below their length of
        // three.
        final int classIndex = fix.getAccuracyClass().ordinal();

        item.marker.setPosition(latLng);
        item.marker.setTitle(place.getName());
        item.marker.setSnippet(labelFor(fix));
        // User-placed points keep their marker but never show a circle.
        item.visible = (fix.getSource() != LocationFix.FixSource.User);

        item.circle.setVisible(visible && item.visible);
        item.circle.setCenter(latLng);
        item.circle.setRadius(fix.getAccuracy());
        item.circle.setFillColor(CircleStyles.fillColors[classIndex]);
        item.circle.setStrokeColor(CircleStyles.strokeColors[classIndex]);
        item.circle.setZIndex(CircleStyles.zIndices[classIndex]);
    }

    /**
     * Reconciles the overlays with a new selection: each overlay whose id appears in addedPlaces
     * is kept and that waypoint is removed from the collection, each overlay not found is taken
     * off the map and dropped, and whatever is left in addedPlaces gets a new overlay. For
     * overlays {1, 2} and selection {2, 3}, 1 is removed, 2 kept as it is, and 3 created. The
     * caller's collection is consumed, so it must support Iterator.remove.
     */
    private void syncOverlays(Collection<Waypoint> addedPlaces) {
        // An empty selection clears every overlay.
        if (addedPlaces.isEmpty()) {
            clearAll();
            return;
        }

        boolean processed;
        Iterator<OverlayRegistry.OverlayItem> iterator = overlays.iterator();
        while (iterator.hasNext()) {
            processed = false;

            OverlayRegistry.OverlayItem item = iterator.next();
            final Iterator<Waypoint> addedIterator = addedPlaces.iterator();

            while (addedIterator.hasNext()) {
                if (addedIterator.next().getId() == item.id) {
                    addedIterator.remove();
                    processed = true;
                    break;
                }
            }

            if (processed)
                continue;

            // Case of removed item
            item.remove();
            iterator.remove();
        }

        // Iterate over remaining added items
        for (Waypoint added: addedPlaces) {
            overlays.add(createOverlay(added));
        }
    }

    private OverlayRegistry.OverlayItem createOverlay(Waypoint place) {
        final LocationFix fix = place.getLocation();
        final LatLng latLng = toLatLng(place.getLocation().getCoordinates());
        final int classIndex = fix.getAccuracyClass().ordinal();

        // Needs an attached map, so addItem may only be called once setMap has supplied one.
        Marker marker = map.addMarker(new MarkerOptions()
                .position(latLng)
                .title(place.getName()).snippet(labelFor(fix))
                .icon(icons.outlineIcon)
                .anchor(icons.anchor.x, icons.anchor.y));

        // This local shadows the field; the item keeps only its own flag, and the global flag is
        // combined in just for the circle's initial visibility.
        boolean visible = fix.getSource() != LocationFix.FixSource.User;
        Circle circle =map.addCircle(new CircleOptions()
                .center(latLng)
                .radius(fix.getAccuracy())
                .strokeWidth(strokeWidth)
                .fillColor(CircleStyles.fillColors[classIndex])
                .strokeColor(CircleStyles.strokeColors[classIndex])
                .zIndex(CircleStyles.zIndices[classIndex])
                .visible(this.visible && visible)
        );
        return new OverlayRegistry.OverlayItem(place.getId(), marker, circle, visible);
    }

    /**
     * Map objects are removed first, while the registry still lists them, then the registry is
     * emptied.
     */
    private void clearAll() {
        Iterator<OverlayRegistry.OverlayItem> iterator = overlays.iterator();
        while (iterator.hasNext()) {
            iterator.next().remove();
        }
        overlays.clear();
    }

    /**
     * Frames every marker position, with the padding in pixels taken from resources.
     */
    private void fitCamera() {
        if (overlays.size() == 0)
            return;

        LatLngBounds.Builder builder = LatLngBounds.builder();
        Iterator<OverlayRegistry.OverlayItem> iterator = overlays.iterator();
        while (iterator.hasNext()) {
            builder.include(iterator.next().marker.getPosition());
        }

        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), cameraPadding));
    }

    public void release() {
        store.cache.removeListener(listener);

        if (placeKey != null) {
            // toIds gives null when nothing is shown and ids in reverse insertion order otherwise.
            store.cache.saveMarkIds(placeKey, overlays.toIds());
        }

        overlays.clear();

        // This uses the map, so it has to run before map is set to null.
        pin.removeMarker();

        panel = null;
        icons = null;
        overlays = null;
        pin = null;
        listener = null;
        pendingItems = null;
        map = null;
        formatter = null;
        store = null;
        placeKey = null;
    }

    /**
     * The pin's position is read and the pin removed while the old map is still current, because
     * PinMarker always draws on the map field; after the switch the pin is recreated at that
     * position and any parked selection is applied. Passing null only detaches.
     */
    public void setMap(GoogleMap theMap) {
        LatLng pinPosition = null;

        if (map != null) {
            pinPosition = pin.getPosition();
            pin.removeMarker();
            map.setOnInfoWindowClickListener(null);
        }
        map = theMap;
        if (map != null) {
            if (pendingItems != null) {
                syncOverlays(pendingItems);
                pendingItems = null;
            }

            if (pinPosition != null) {
                // Reuses the click handler to recreate the pin, since the old marker was removed
                // and set to null.
                pin.onMapClick(pinPosition);
            }

            map.setOnInfoWindowClickListener(new InfoWindowClickListener());
        }
    }

    public void addItem(Waypoint place) {
        overlays.add(createOverlay(place));
    }

    @Override
    public void onMarksSelected(Collection<Waypoint> items) {
        if (map != null) {
            syncOverlays(items);
            // The camera is framed only when a map is present; a parked selection is not framed
            // later by setMap.
            fitCamera();
        } else {
            // Only the latest selection is kept; a later call replaces an earlier one.
            pendingItems = items;
        }
    }

    public void setVisible(boolean visible) {
        // Skips the loop when the flag does not change.
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        Iterator<OverlayRegistry.OverlayItem> iterator = overlays.iterator();
        while (iterator.hasNext()) {
            OverlayRegistry.OverlayItem item = iterator.next();
            item.circle.setVisible(this.visible && item.visible);
        }
    }

    public long[] getIds() {
        return overlays.toIds();
    }

    /**
     * Requires an attached map.
     */
    public void attachPinListener() {
        map.setOnMapClickListener(pin);
    }

    public void detachPinListener() {
        map.setOnMapClickListener(null);
        // Leaving pin mode also discards the pin.
        pin.removeMarker();
    }

    /**
     * Builds a User-source fix at the pin's WGS84 position with the remaining numeric arguments
     * zero and the current time as timestamp; null when no pin exists.
     */
    public Waypoint.Builder pinnedPlace() {
        LatLng latLng = pin.getPosition();
        if (latLng == null) {
            return null;
        }
        LocationFix fix = new LocationFix(CoordinateConverter.ofGeodetic(
                CoordinateConverter.Datum.WGS84, new CoordinateConverter.GeodeticPoint(
                Angle.fromDegrees(latLng.latitude), Angle.fromDegrees(latLng.longitude),0)),
                0,
                Angle.fromRadians(0), Distance.fromMeters(0),
                LocationFix.FixSource.User, System.currentTimeMillis());
        return new Waypoint.Builder().setLocation(fix);
    }

    /**
     * Anchor (0.5, 1.0) puts the icon's bottom centre on the marker position; newIcon is used only
     * for the pin.
     */
    private static class MarkerIcons
    {
        class MarkerAnchor {
            final float x;
            final float y;

            MarkerAnchor(float x, float y) {
                this.x = x; this.y = y;
            }
        }

        BitmapDescriptor outlineIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_mark);
        BitmapDescriptor newIcon =  BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_mark_new);
        MarkerAnchor anchor = new MarkerAnchor(0.5f, 1.0f);
    }

    private static class PanelHolder {
        MarkInfoDialog panel;
        PanelHolder(UiController controller) {
            panel = controller.getMarkInfoDialog();
        }
    }

    /**
     * Inserts are ignored, so new waypoints appear only through a later selection.
     */
    private class DataListener implements MarkDatabase.MarkListener {
        @Override
        public void onInserted(Collection<Waypoint> places) {
        }

        @Override
        public void onDeleted(long[] ids) {
            clearByIds(ids);
        }

        @Override
        public void onUpdated(Collection<Waypoint> places){
            Iterator<Waypoint> iterator = places.iterator();
            while (iterator.hasNext()) {
                updateOverlay(iterator.next());
            }
        }

        @Override
        public void onCleared() {
            clearAll();
        }
    }

    /**
     * Keeps at most one pin: the first click creates a draggable marker and registers this object
     * as the map's drag listener, and later clicks just move it.
     */
    private class PinMarker implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener {
        private Marker marker = null;

        @Override
        public void onMapClick(LatLng latLng) {
            if (marker == null) {
                marker = map.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title("\u2295") // circled plus sign
                                .snippet(snippet)
                                .icon(icons.newIcon)
                                .anchor(icons.anchor.x, icons.anchor.y)
                                .draggable(true)
                );
                map.setOnMarkerDragListener(this);
            } else {
                marker.setPosition(latLng);
            }
        }

        @Override
        public void onMarkerDragStart(Marker marker) {
            // Drag callbacks store the dragged marker, which is the pin because the drag listener
            // is set only while the pin exists.
            this.marker = marker;
        }

        @Override
        public void onMarkerDrag(Marker marker) {
            this.marker = marker;
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            this.marker = marker;
        }

        void removeMarker() {
            if (marker != null) {
                // The drag listener is cleared before the marker goes, so no callback refers to a
                // removed pin.
                map.setOnMarkerDragListener(null);
                marker.remove();
                marker = null;
            }
        }

        LatLng getPosition() {
            return marker == null?  null : marker.getPosition();
        }
    }

    /**
     * A tap on a waypoint's info window opens the info dialog for the cached waypoint; a tap on
     * the pin's opens it for the pinned place. Since findIdByMarker returns -1 for unknown
     * markers, pin taps fall to the second branch.
     */
    private class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
        @Override
        public void onInfoWindowClick(Marker marker) {
            long id = overlays.findIdByMarker(marker);
            if (id >= 0) {
                // Null when no waypoint is cached under this id; nothing is shown then.
                Waypoint mark = store.cache.marks.getById(id);
                if (mark != null) {
                    panel.panel.setTitle(0);
                    panel.panel.setLocation(mark);
                    panel.panel.show();
                }
            } else if (marker.equals(pin.marker)) {
                panel.panel.setTitle(0);
                panel.panel.setLocation(pinnedPlace());
                panel.panel.show();
            }
            // Runs for every tapped marker, whichever branch was taken.
            marker.hideInfoWindow();
        }
    }
}
