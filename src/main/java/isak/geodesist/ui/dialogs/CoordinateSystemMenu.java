/*
 * Offers the coordinate systems in a ContextMenu loaded from CoordinateSystemResources and reports
 * the chosen one as a Datum. The menu is built once in the constructor, and show stores the
 * callback that the item listener reads, so the callback from the latest show receives the result.
 */
package isak.geodesist.ui.dialogs;

import android.app.Activity;
import android.view.LayoutInflater;

import isak.geodesist.data.CoordinateSystemResources;
import isak.geodesy.CoordinateConverter.Datum;

public class CoordinateSystemMenu {

    public interface CoordinateSystemCallback {
        void onCoordinateSystemSelected(Datum crs);
    }

    private class ItemClickListener implements ContextMenu.OnItemClickListener {
        @Override
        public void onItemClick(ContextMenu menu, int item) {
            if (callback != null)
                callback.onCoordinateSystemSelected(Datum.fromIndex(item));
        }
    }

	private ContextMenu menu;
	private CoordinateSystemCallback callback;

	public CoordinateSystemMenu(Activity owner, LayoutInflater inflater) {
        menu = new ContextMenu(owner, inflater)
                .setItemsRes(CoordinateSystemResources.getArrayResId(), CoordinateSystemResources.getIconsArrayResId())
                .setListener(new ItemClickListener());
        callback = null;
	}

	public void show(CoordinateSystemCallback callback) {
		this.callback = callback;
        menu.show();
	}
}
