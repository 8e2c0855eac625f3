/*
 * Lets the user pick a coordinate representation from one of two prebuilt menus: the full list, or
 * the geodetic and Gauss-Kruger subset. show stores the listener for that call and opens the menu
 * chosen by the filter. Both menus share one click handler that turns the tapped index into a
 * representation.
 */
package isak.geodesist.ui.dialogs;

import android.app.Activity;
import android.view.LayoutInflater;

import isak.geodesist.data.CoordinateRepresentation;

public class CoordinateSystemDialog {
    /**
     * All selects the full menu; GeoGk selects the subset menu.
     */
    public enum CoordinateFilter { All, GeoGk }

    public interface CoordinateSystemListener {
        void onSystemChosen(CoordinateRepresentation representation);
    }

    private CoordinateSystemListener listener;
    private ContextMenu primaryList;
    private ContextMenu secondaryList;

    public CoordinateSystemDialog(Activity activity, LayoutInflater inflater) {
        SystemSelectionListener clickListener = new SystemSelectionListener();
        this.primaryList = new ContextMenu(activity, inflater).setItemsRes(CoordinateRepresentation.getArrayResId(),
                CoordinateRepresentation.getIconsArrayResId()).setListener(clickListener);
        this.secondaryList = new ContextMenu(activity, inflater).setItemsRes(CoordinateRepresentation.getGeoGkArrayResId(),
                CoordinateRepresentation.getGeoGkIconsArrayResId()).setListener(clickListener);

        // No listener until the first show, so a selection before then is ignored.
        this.listener = null;
    }

    public void show(CoordinateSystemListener listener, CoordinateFilter filter) {
        this.listener = listener;

        (filter == CoordinateFilter.All ? this.primaryList : this.secondaryList).show();
    }

    private class SystemSelectionListener implements ContextMenu.OnItemClickListener {
        @Override
        public void onItemClick(ContextMenu dialog, int item) {
            // Both menus map the index through the same fromIndex, so index i in the shorter menu
            // resolves to the same representation as index i in the full menu.
            if (CoordinateSystemDialog.this.listener != null) CoordinateSystemDialog.this.listener
                    .onSystemChosen(CoordinateRepresentation.fromIndex(item));
        }
    }
}
