/*
 * Read-only display of a Cartesian point as three text values formatted by a caller-supplied
 * Formatter; clear blanks them. The empty flag lets repeated clear calls skip redundant setText
 * work. The views are looked up in onFinishInflate, so both methods need inflation first.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import isak.geodesist.format.Formatter;
import isak.geodesy.CoordinateConverter.CartesianPoint;

import isakov.android.isak.geodesist.R;

public class XyzView extends LinearLayout {
	
	private ValueViews fields;
	
	private boolean empty;
	
	public XyzView(Context context) {
		super(context);
	}
	
	public XyzView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void clear() {
		if (empty) {
			return;
		}
		fields.xText.setText("");
		fields.yText.setText("");
		fields.zText.setText("");
		empty = true;
	}
	
	/**
	 * Always overwrites all three values and marks the view non-empty, so the next clear really
	 * blanks it.
	 */
	public void setValues(CartesianPoint value, Formatter formatter) {
		fields.xText.setText(formatter.formatDecimal(value.x));
		fields.yText.setText(formatter.formatDecimal(value.y));
		fields.zText.setText(formatter.formatDecimal(value.z));
		empty = false;
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		fields = new ValueViews();
		empty = true;
	}

	private class ValueViews {
		TextView titleText;
		TextView xText;
		TextView yText;
		TextView zText;
		
		ValueViews() {
			titleText = (TextView) XyzView.this.findViewById(R.id.titleTextView);
			xText = (TextView) findViewById(R.id.xyzXTextView);
			yText = (TextView) findViewById(R.id.xyzYTextView);
			zText = (TextView) findViewById(R.id.xyzZTextView);
		}
		
	}
}
