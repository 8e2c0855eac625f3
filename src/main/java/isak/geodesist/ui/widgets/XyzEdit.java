/*
 * Coordinate entry panel with three text fields holding Cartesian X, Y and Z. It finds its fields
 * after inflation, attaches the base class's edit watcher to each, and colours them by whether
 * they were edited. Values are written and parsed in the datum the caller passes.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import isak.geodesist.format.Formatter;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.CoordinateConverter.Datum;

import isakov.android.isak.geodesist.R;

public class XyzEdit extends CoordinateEdit {
	private EditFields fields;
	
	public XyzEdit(Context context) {
		super(context);
	}
	
	public XyzEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// The child fields exist only after inflation, so every other hook depends on this having
		// run.
		fields = new EditFields();
		fields.updateColors();
	}
	
	@Override
	protected CoordinateConverter readCoordinate(Datum system) {
		double x,y,z;
		// Any field that is blank or not a number, such as "12,5", makes the whole read return
		// null. Double.parseDouble does accept forms such as "1e3" or surrounding spaces.
		try {
			x = Double.parseDouble(fields.xText.getText().toString());
			y = Double.parseDouble(fields.yText.getText().toString());
			z = Double.parseDouble(fields.zText.getText().toString());
		}
		catch (Exception ex) {
			return null;
		}
		return CoordinateConverter.ofCartesian(system, new CoordinateConverter.CartesianPoint(x, y, z));
	}
	
	@Override
	protected void clearFields() {
		fields.xText.getText().clear();
		fields.yText.getText().clear();
		fields.zText.getText().clear();
	}

	@Override
	protected void showCoordinate(CoordinateConverter coordinate, Datum system) {
		// Converts to Cartesian form in the given datum before formatting, so the same stored
		// coordinate shows different numbers per datum.
		CoordinateConverter.CartesianPoint p = coordinate.cartesianOf(system);
		
		fields.xText.setText(Formatter.formatNumber(p.x));
		fields.yText.setText(Formatter.formatNumber(p.y));
		fields.zText.setText(Formatter.formatNumber(p.z));
	}

	@Override
	protected void onEditedChanged() {
		fields.updateColors();
	}

	@Override
	public void setEditsEditable(boolean editable) {
		fields.setFieldsEnabled(editable);
	}

	private class EditFields {
		EditText xText;
		EditText yText;
		EditText zText;
		
		EditFields() {
			xText = (EditText) findViewById(R.id.xyzXEditText);
			yText = (EditText) findViewById(R.id.xyzYEditText);
			zText = (EditText) findViewById(R.id.xyzZEditText);
			
			xText.addTextChangedListener(getTextWatcher());
			yText.addTextChangedListener(getTextWatcher());
			zText.addTextChangedListener(getTextWatcher());
		}
		
		/**
		 * Edited text takes editedColor, otherwise sourceColor; both are read from resources by
		 * CoordinateEdit.
		 */
		void updateColors() {
			int color;
			if (isEdited()) {
				color = editedColor;
			}
			else {
				color = sourceColor;
			}
			xText.setTextColor(color);
			yText.setTextColor(color);
			zText.setTextColor(color);
		}
		
		void setFieldsEnabled(boolean enabled) {
			xText.setEnabled(enabled);
			yText.setEnabled(enabled);
			zText.setEnabled(enabled);
		}

	}
}
