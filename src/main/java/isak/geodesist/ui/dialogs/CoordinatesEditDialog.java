/*
 * Lets the user enter a location as coordinates in a chosen datum and representation through a
 * CoordinatesEdit, and returns it as a LocationFix. showForCoordinates clears the editor, applies
 * the datum, representation and current formats, then loads the given fix if there is one. On the
 * positive button, a null result shows the host's error hint and keeps the dialog open. The
 * editor's listening is paused while the dialog is visible.
 */
package isak.geodesist.ui.dialogs;

import android.annotation.SuppressLint;

import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.data.LocationFix;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.widgets.CoordinatesEdit;
import isak.geodesy.CoordinateConverter.Datum;

import isakov.android.isak.geodesist.R;

public class CoordinatesEditDialog extends BaseDialog {

	public interface CoordinatesCallback {
        void onCoordinatesSelected(LocationFix data);
    }

    @SuppressLint("InflateParams")
	public CoordinatesEditDialog(UiController host, Datum crs, CoordinateRepresentation representation) {
		super(host, true, false, true);
		setPositiveText(R.string.dialog_coordinates_edit_positive);
		setNegativeText(R.string.dialog_coordinates_edit_negative);
		editor = (CoordinatesEdit)host.getInflater().inflate(R.layout.edit_coordinates, null);
		// Binds with the constructor's datum and representation; every show replaces them through
		// updateSystemAndRepresentation.
		editor.bind(host, crs, representation);
		setContent(editor);
	}
	
	public void showForCoordinates(
            CoordinatesCallback callback,
		    LocationFix data,
			Datum crs,
			CoordinateRepresentation representation) {
		this.callback = callback;
        editor.clearCoordinates();
        editor.updateSystemAndRepresentation(crs, representation);
        editor.updateFormats();
		// With null data the editor keeps whatever clearCoordinates left.
		if (data != null)
            editor.setLocationData(data);
		show();
	}

	@Override
	protected boolean onPositiveClicked() {
		LocationFix data = editor.getLocationData();
		if (data != null) {
			if (callback != null)
				callback.onCoordinatesSelected(data);
			return true;
		}
		host.getCoordinatesEditToasts().errorHint.show();
		return false;
	}

	/**
	 * Listening stops for the time the dialog is visible and restarts in onDismissed, so the two
	 * hooks must stay paired.
	 */
	@Override
	protected void onShown() {
		editor.stopListening();
	}

	@Override
	protected void onDismissed() {
		editor.startListening();
	}

	private CoordinatesEdit editor;
    private CoordinatesCallback callback;
}
