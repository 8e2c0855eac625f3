/*
 * A LinearLayout that edits one instant through inflated date and time pickers and a UTC/local
 * radio group. It converts between epoch milliseconds and picker fields with one of two cached
 * Calendars, chosen by the current zone mode. onFinishInflate must run before any other call,
 * since it finds the child views and takes the starting mode from the radio group. When the user
 * switches zone, the listener reads the instant under the old zone and writes it back under the
 * new one, so the pickers show the same moment in the other zone.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import isak.geodesist.format.TimeZoneMode;

import isakov.android.isak.geodesist.R;

import java.util.Calendar;
import java.util.TimeZone;

public class DateTimeEdit extends LinearLayout {

	public DateTimeEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DateTimeEdit(Context context) {
		super(context);
	}

	private class ZoneChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			TimeZoneMode newZone;
			if (checkedId == R.id.utcRadioButton) {
				newZone = TimeZoneMode.UTC;
			} else {
				newZone = TimeZoneMode.Local;
			}
			// When setTimeZoneFormat triggers this through setZone, zoneFormat already holds the
			// new mode, so this return leaves the picker fields as they were.
			if (zoneFormat == newZone) {
				return;
			}
			// The order matters: the instant is read while zoneFormat still names the old zone,
			// then the pickers are redrawn under the new one. For example, 12:00 local at UTC+3 is
			// read as 09:00 UTC and shown as 09:00.
			long millis = getUtcMillis();
			zoneFormat = newZone;
			setUtcMillis(millis);
		}
	}

	private class PickerHolder {

		RadioGroup zoneGroup;
		DatePicker datePicker;
		TimePicker timePicker;

		PickerHolder() {
			zoneGroup = (RadioGroup)findViewById(R.id.timezoneRadioGroup);
			datePicker = (DatePicker)findViewById(R.id.datePicker);
			timePicker = (TimePicker)findViewById(R.id.timePicker);
			// The 24-hour view lets the hour field map straight to HOUR_OF_DAY, 0 to 23.
			timePicker.setIs24HourView(true);
			zoneGroup.setOnCheckedChangeListener(new ZoneChangeListener());
		}

		TimeZoneMode getZone() {
			if (zoneGroup.getCheckedRadioButtonId() == R.id.utcRadioButton) {
				return TimeZoneMode.UTC;
			}
			return TimeZoneMode.Local;
		}

		void setZone(TimeZoneMode z) {
			if (z == TimeZoneMode.UTC) {
				zoneGroup.check(R.id.utcRadioButton);
			} else {
				zoneGroup.check(R.id.ltzRadioButton);
			}
		}
	}

	private Calendar localCalendar, utcCalendar;
	private PickerHolder pickers;
	private TimeZoneMode zoneFormat;

	@Override
	protected void onFinishInflate() {
		utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		localCalendar = Calendar.getInstance();
		pickers = new PickerHolder();
		zoneFormat = pickers.getZone();
	}

	public void setTimeZoneFormat(TimeZoneMode f) {
		if (zoneFormat == f) {
			return;
		}
		zoneFormat = f;
		pickers.setZone(zoneFormat);
	}

	public void setUtcMillis(long utcMillis) {
		// Calendar months are zero-based, which is what DatePicker.updateDate expects. Seconds are
		// not shown.
		final Calendar c = zoneFormat == TimeZoneMode.UTC ? utcCalendar : localCalendar;
		c.setTimeInMillis(utcMillis);
		pickers.datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		pickers.timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		pickers.timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
	}

	@SuppressWarnings("deprecation")
	public long getUtcMillis() {
		final Calendar c = zoneFormat == TimeZoneMode.UTC ? utcCalendar : localCalendar;
		c.set(pickers.datePicker.getYear(), pickers.datePicker.getMonth(), pickers.datePicker.getDayOfMonth(),
				pickers.timePicker.getCurrentHour(), pickers.timePicker.getCurrentMinute(), 0);
		try {
			return c.getTimeInMillis();
		} catch (Exception e) {
			return -1;
		}
	}
	
}
