/*
 * A numeric text field that holds a Distance in meters. It caches the last Distance set or parsed.
 * Once the watcher is attached, any text edit drops the cache, so the next getDistance re-parses
 * the current text. setDistance detaches the watcher while it writes the text, so its own write
 * does not wipe the value it just set. The watcher is attached only after the first setDistance
 * call.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import isak.geodesist.format.Formatter;
import isak.geodesy.Distance;

public class DistanceEdit extends EditText {

	private class ClearOnChangeWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// nothing
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit invalidates the cached value, so the typed text wins on the next read.
			distance = null;
		}
	}

	private boolean signed = false;
	private Distance distance = null;
	private ClearOnChangeWatcher watcher = new ClearOnChangeWatcher();

	public DistanceEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DistanceEdit(Context context) {
		super(context);
	}

	private void updateText() {
		if (distance == null) {
			getText().clear();
		} else {
			setText(Formatter.formatNumber(distance.meters));
		}
	}

	private void parseText() {
		final String s = getText().toString();
		// Empty or unparsable text leaves distance unset, so getDistance returns null.
		if (s.isEmpty()) {
			return;
		}
		final double m;
		try {
			// Double.parseDouble turns "12.5" into 12.5 m. Text such as "12,5" throws and is
			// treated as no value.
			m = Double.parseDouble(s);
		} catch (Exception e) {
			return;
		}
		distance = Distance.fromMeters(m);
	}

	public Distance getDistance() {
		if (distance == null) {
			parseText();
		}
		return distance;
	}

	public void setDistance(Distance d) {
		// The watcher is removed during the write, because updateText's own change would otherwise
		// set distance back to null.
		removeTextChangedListener(watcher);
		distance = d;
		updateText();
		addTextChangedListener(watcher);
	}

	public void setSigned(boolean signed) {
		// The input type is reset only when the flag changes. The signed form also lets a minus
		// sign be typed.
		if (this.signed != signed) {
			this.signed = signed;
			if (signed) {
				setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL
						| InputType.TYPE_CLASS_NUMBER);
			} else {
				setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
			}
		}
	}
}
