/*
 * Base for coordinate entry panels that remember a source coordinate and datum and track whether
 * the user has typed over them. Subclasses supply the field widgets through the abstract read,
 * show, clear and enable hooks, and attach the shared text watcher to each field. Any text change
 * while tracking is on sets the edited flag and calls onEditedChanged. getCoordinate then returns
 * the stored source unless the fields were edited, in which case it parses them in the requested
 * datum.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import isak.geodesy.CoordinateConverter;
import isak.geodesy.CoordinateConverter.Datum;

import isakov.android.isak.geodesist.R;

public abstract class CoordinateEdit extends FrameLayout {

	private CoordinateConverter sourceCoordinates = null;
	private Datum sourceSystem = Datum.WGS84;

	private boolean editable = true;
	/**
	 * True once tracked typing has changed a field since the last setCoordinate or reset; each
	 * flip of this flag calls onEditedChanged once.
	 */
	private boolean edited = false;

	protected int sourceColor;
	protected int editedColor;

	private EditWatcher watcher = new EditWatcher();

	protected CoordinateEdit(Context context) {
		this(context, null);
	}

	protected CoordinateEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		sourceColor = res.getColor(R.color.value_source);
		editedColor = res.getColor(R.color.value_edited);
	}

	protected abstract CoordinateConverter readCoordinate(Datum system);

	protected abstract void clearFields();

	protected abstract void showCoordinate(CoordinateConverter coordinate, Datum system);

	protected abstract void onEditedChanged();

	public abstract void setEditsEditable(boolean editable);

	// Unedited fields yield the source coordinates; otherwise the typed values are parsed
	public final CoordinateConverter getCoordinate(Datum system) {
		if (edited || (sourceCoordinates == null)) {
			return readCoordinate(system);
		} else {
			return sourceCoordinates;
		}
	}

	public final void setCoordinate(CoordinateConverter coordinate, Datum system) {
		showCoordinate(coordinate, system);
		this.sourceCoordinates = coordinate;
		this.sourceSystem = system;
		// showCoordinate writes the fields and so fires the watcher, which marks the panel edited.
		// Clearing the flag after that call restores the unedited state, which is why this check
		// must follow it.
		if (edited) {
			edited = false;
			onEditedChanged();
		}
	}

	public final boolean hasSourceCoordinates() {
		return sourceCoordinates != null;
	}

	public final boolean isEditable() {
		return editable;
	}

	public final boolean isEdited() {
		return edited;
	}

	public final CoordinateConverter getSourceCoordinates() {
		return sourceCoordinates;
	}

	public final Datum getSourceSystem() {
		return sourceSystem;
	}

	public final void reset() {
		sourceCoordinates = null;
		sourceSystem = Datum.WGS84;
		clearFields();
		// clearFields fires the watcher too, so the flag is cleared only after it.
		if (edited) {
			edited = false;
			onEditedChanged();
		}
	}

	protected TextWatcher getTextWatcher() {
		return watcher;
	}

	/**
	 * Lets subclasses change field text without it counting as a user edit.
	 */
	protected void disableEditTracking() {
		watcher.tracking = false;
	}

	protected void enableEditTracking() {
		watcher.tracking = true;
	}

	public final void setEditable(boolean editable) {
		if (this.editable != editable) {
			this.editable = editable;
			setEditsEditable(this.editable);
		}
	}

	protected void setEdited(boolean edited) {
		if (this.edited != edited) {
			this.edited = edited;
			onEditedChanged();
		}
	}

	private class EditWatcher implements TextWatcher {
		private boolean tracking = true;

		EditWatcher() {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!tracking) {
				return;
			}
			if (edited == false) {
				edited = true;
				onEditedChanged();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	}
}
