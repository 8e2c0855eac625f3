/*
 * A tappable panel that shows one instant in epoch milliseconds, where a negative value means
 * none. The instant is formatted in a chosen zone mode, and a context menu sets, edits, copies,
 * pastes or clears it. bind must be called before anything else. It wires the host and clipboard,
 * takes a TimeState from engine memory under a prefix (or a transient one when the prefix is
 * null), picks the background and menu for the edit mode, and installs the tap and long-press
 * handlers. Each change goes through setTime or clear, which update the background, the text and
 * then the listener.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import isak.geodesist.format.TimeZoneMode;
import isak.geodesist.prefs.Memorizable;
import isak.geodesist.ui.app.CopyController;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.dialogs.ContextMenu;
import isak.geodesist.ui.dialogs.DateTimeEditDialog;
import isak.geodesist.ui.hint2.HintToast;

import isakov.android.isak.geodesist.R;

public class DateTimeWidget extends RelativeLayout {

	public static enum TimeEditMode {
		Editable,
		NotEditable;
	}

	/**
	 * Holds the instant, with -1 meaning empty. The factory is what engine memory's getOrCreate
	 * uses to build the state from preferences under a prefix.
	 */
	private static class TimeState implements Memorizable {

		private static class TimeStateFactory implements Memorizable.Factory {

			private final String key;

			TimeStateFactory(String key) {
				this.key = key;
			}

			@Override
			public Memorizable restore(SharedPreferences p) {
				return new TimeState(key, p);
			}
		}

		private final String key;
		public long time;

		/**
		 * Used only when bind gets a null prefix. With no key, this state is not meant to be
		 * saved.
		 */
		TimeState() {
			time = -1;
			key = null; // not storable
		}

		TimeState(String prefix, SharedPreferences p) {
			// The value is stored under the prefix plus ".tutc". A missing entry reads back as -1,
			// which means no time.
			key = prefix + ".tutc";
			time = p.getLong(key, -1);
		}

		@Override
		public void save(SharedPreferences.Editor editor) {
			editor.putLong(key, time);
		}
	}

	public static interface OnTimeChangedListener {
		void onTimeChanged(DateTimeWidget w);
	}

	private OnTimeChangedListener listener;

	public DateTimeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DateTimeWidget(Context context) {
		super(context);
	}

	// implementation

	private class TimeLongClickHandler implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			showWidgetMenu();
			return true;
		}
	}

	private class TimeClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A tap on an empty widget does nothing. A dialogTitle of 0 means no title resource
			// was set.
			if (state.time >= 0) {
				if (dialogTitle == 0) {
					host.getDateTimeInfoDialog().show(state.time);
				} else {
					host.getDateTimeInfoDialog().showWithTitleRes(state.time, dialogTitle);
				}
			}
		}
	}

	private class TimeListener implements DateTimeEditDialog.DateTimeCallback {
		@Override
		public void onDateTimeSelected(long epoch) {
			setTime(epoch);
		}
	}

	private class TimeMenuHandler implements ContextMenu.OnItemClickListener {
		@Override
		public void onItemClick(ContextMenu menu, int item) {
			// These positions must match the editable menu's item arrays: 0 sets the current time,
			// 1 opens the editor, 2 copies, 3 pastes and 4 clears.
			switch (item) {
			case 0:
				setTime(System.currentTimeMillis());
				break;
			case 1:
				long t = state.time;
				// With no time set, the editor opens on the current moment instead of on -1.
				if (t < 0) {
					t = System.currentTimeMillis();
				}
				if (dialogTitle == 0) {
					host.getDateTimeEditDialog().showWithTitle(timeListener, "", t);
				} else {
					host.getDateTimeEditDialog().showWithTitleRes(timeListener, dialogTitle, t);
				}
				break;
			case 2:
				if (hasTime()) {
					// The time travels through the clipboard's selected-id slot, and paste reads
					// it back from there.
					clipboard.setSelectedId(state.time);
					clipboard.getToasts().copied.show();
				} else {
					clipboard.getToasts().nothingToCopy.show();
				}
				break;
			case 3:
				if (clipboard.hasSelectedId()) {
					setTime(clipboard.getSelectedId());
				} else {
					clipboard.getToasts().noTime.show();
				}
				break;
			case 4:
				clear();
				break;
			}
		}
	}

	private class TimeReadOnlyMenuHandler implements ContextMenu.OnItemClickListener {
		@Override
		public void onItemClick(ContextMenu menu, int item) {
			// The read-only menu offers only copy, at position 0.
			switch (item) {
			case 0:
				if (hasTime()) {
					clipboard.setSelectedId(state.time);
					clipboard.getToasts().copied.show();
				} else {
					clipboard.getToasts().nothingToCopy.show();
				}
				break;
			}
		}
	}

	private class TimeMenuButton extends ActionButton {

		TimeMenuButton() {
			super(host.getActivity(), ActionButton.ButtonStyle.LE_Blue, false, R.drawable.ic_action_menu,
					host.getCoordinatesWidgetHints().menuHint);
		}

		@Override
		public void onPressed() {
			DateTimeWidget.this.showWidgetMenu();
		}
	}

	private CopyController clipboard;
	private UiController host;
	private TimeEditMode mode;
	private TimeState state;
	private TextView timeText;
	private ContextMenu contextMenu;
	private TimeListener timeListener;
	private int dialogTitle;
	private TimeZoneMode zoneFormat;

	private void updateText() {
		// An unset time (negative) shows as empty text. Otherwise the host formatter renders it in
		// zoneFormat.
		timeText.setText(state.time < 0 ? "" : host.getFormatter().formatTime(state.time, zoneFormat));
	}

	private void showWidgetMenu() {
		// In read-only mode with no time, the only item, copy, would have nothing to act on, so
		// the menu is not opened.
		if (mode == TimeEditMode.NotEditable && state.time < 0) {
			return; // nothing to copy
		}
		if (dialogTitle != 0) {
			contextMenu.setTitle(dialogTitle);
		} else {
			contextMenu.setTitle(null);
		}
		contextMenu.show();
	}

	// public interface

	public long getTime() {
		return state.time;
	}

	public void bind(UiController host, TimeEditMode mode, OnTimeChangedListener listener, TimeZoneMode zoneFormat,
			String prefix) {
		this.host = host;
		this.clipboard = host.getCopyController();
		this.mode = mode;
		this.listener = listener;
		this.zoneFormat = zoneFormat;
		timeText = (TextView)findViewById(R.id.timeTextView);
		if (prefix == null) {
			state = new TimeState();
		} else {
			state = (TimeState)host.getEngineMemory().getOrCreate(prefix, new TimeState.TimeStateFactory(prefix));
		}
		dialogTitle = 0;
		// Background colours encode the mode and whether a time is set: in editable mode red means
		// empty and green means set; in read-only mode gray means empty and blue means set.
		// setTime and clear keep this mapping.
		if (mode == TimeEditMode.Editable) {
			final FrameLayout buttonLayout = (FrameLayout)findViewById(R.id.menuButtonLayout);
			final TimeMenuButton menuButton = new TimeMenuButton();
			buttonLayout.addView(menuButton);
			if (state.time < 0) {
				setBackgroundResource(R.drawable.widget_red);
			} else {
				setBackgroundResource(R.drawable.widget_green);
			}
			timeListener = new TimeListener();
			contextMenu = new ContextMenu(host.getActivity(), host.getInflater())
					.setItemsRes(R.array.widget_datetime_editable_context_items_texts,
							R.array.widget_datetime_editable_context_items_icons).setListener(new TimeMenuHandler());
		} else {
			if (state.time < 0) {
				setBackgroundResource(R.drawable.widget_gray);
			} else {
				setBackgroundResource(R.drawable.widget_blue);
			}
			contextMenu = new ContextMenu(host.getActivity(), host.getInflater())
					.setItemsRes(R.array.widget_datetime_noteditable_context_items_texts,
							R.array.widget_datetime_noteditable_context_items_icons)
					.setListener(new TimeReadOnlyMenuHandler());
		}
		setOnClickListener(new TimeClickHandler());
		setOnLongClickListener(new TimeLongClickHandler());
		updateText();
	}

	public boolean hasTime() {
		return state.time >= 0;
	}

	public void clear() {
		// Clearing a widget that is already empty does nothing and fires no callback.
		if (state.time >= 0) {
			if (mode == TimeEditMode.Editable) {
				setBackgroundResource(R.drawable.widget_red);
			} else {
				setBackgroundResource(R.drawable.widget_gray);
			}
			state.time = -1;
			updateText();
			if (listener != null) {
				listener.onTimeChanged(this);
			}
		}
	}

	public void setDialogTitle(int resourceId) {
		dialogTitle = resourceId;
	}

	public void setTime(long time) {
		// Setting the same value returns without notifying the listener. The background changes
		// only when the widget moves between empty and set: 1000 to 2000 stays green, while 1000
		// to -1 turns red.
		if (state.time == time) {
			return;
		}
		if (state.time < 0) {
			if (mode == TimeEditMode.Editable) {
				setBackgroundResource(R.drawable.widget_green);
			} else {
				setBackgroundResource(R.drawable.widget_blue);
			}
		} else if (time < 0) {
			if (mode == TimeEditMode.Editable) {
				setBackgroundResource(R.drawable.widget_red);
			} else {
				setBackgroundResource(R.drawable.widget_gray);
			}
		}
		state.time = time;
		updateText();
		if (listener != null) {
			listener.onTimeChanged(this);
		}
	}

	public void setTimeZoneFormat(TimeZoneMode newZone) {
		// Only the displayed text changes; the stored instant stays the same.
		if (zoneFormat != newZone) {
			zoneFormat = newZone;
			updateText();
		}
	}

	public static class CurrentTimeToast {

		public final Toast toast;

		public CurrentTimeToast(Context context, LayoutInflater inflater) {
			toast = new HintToast(context, inflater, R.drawable.ic_action_system_time,
					R.string.widget_datetime_current_time_hint);
		}
	}
}
