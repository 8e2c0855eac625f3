/*
 * Holds the map marker and accuracy circle drawn for each waypoint, paired with the waypoint id
 * and that item's own circle visibility flag. The presenter adds items, looks them up by id or by
 * marker, and takes them out again. Removing an item from the registry leaves its map objects
 * alone, so callers also call OverlayItem.remove.
 */
package isak.geodesist.ui.overlay;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Items are kept in insertion order, keyed by waypoint id; every lookup is a linear scan.
 */
public class OverlayRegistry {
    public static class OverlayItem {
        OverlayItem(long id, Marker marker, Circle circle, boolean visible) {
            this.id = id;
            this.marker = marker;
            this.circle = circle;
            this.visible = visible;
        }

        /**
         * Takes both map objects off the map; the item itself stays in the registry until removed
         * there.
         */
        public void remove() {
            marker.remove();
            circle.remove();
        }

        public final long id;
        public final Marker marker;
        public final Circle circle;
        /**
         * Whether this item's circle may be shown; the presenter ANDs it with its own global flag
         * before applying it.
         */
        public boolean visible;
    }

    private LinkedList<OverlayItem> items;

    public OverlayRegistry() {
        items = new LinkedList<OverlayItem>();
    }

    public long findIdByMarker(Marker marker) {
        for (OverlayItem item: items) {
            if (item.marker.equals(marker)) {
                return item.id;
            }
        }
        // Callers treat any negative result as not found, so waypoint ids must be non-negative.
        return -1;
    }

    public OverlayItem findById(long id) {
        for (OverlayItem item: items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public void clear() {
        items.clear();
    }

    public void add(OverlayItem item) {
        items.add(item);
    }

    public int size() {
        return items.size();
    }

    public OverlayItem removeById(long id) {
        Iterator<OverlayItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            OverlayItem item = iterator.next();
            if (item.id == id) {
                iterator.remove();
                return item;
            }
        }
        return null;
    }

    public long[] toIds() {
        int size = items.size();
        if (size == 0) {
            // Returns null, not an empty array, when there are no items.
            return null;
        }
        long[] ids = new long[size];
        for (OverlayItem item: items) {
            // Fills from the end, so ids come out in reverse insertion order: items with ids 1, 2,
            // 3 give [3, 2, 1].
            ids[--size] = item.id;
        }
        return ids;
    }

    public Iterator<OverlayItem> iterator() {
        return items.iterator();
    }
}
