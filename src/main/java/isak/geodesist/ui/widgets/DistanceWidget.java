/*
 * A tappable panel that shows one Distance (null meaning none), with a context menu for editing,
 * copying, pasting and clearing it. bind must come first. It takes a DistanceState from engine
 * memory under a prefix, or a transient one when the prefix is null, then chooses the background
 * and menu for the edit mode, installs handlers, and builds DistanceView to add the menu button
 * and render the text. Each later change goes through setDistance or clear, which update the
 * background, the text and then the listener. Edits go through the host's shared
 * DistanceEditDialog, and the result comes back through DistanceListener.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import isak.geodesy.Distance;
import isak.geodesist.prefs.Memorizable;
import isak.geodesist.ui.app.CopyController;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.dialogs.ContextMenu;
import isak.geodesist.ui.dialogs.DistanceEditDialog;

import isakov.android.isak.geodesist.R;

public class DistanceWidget extends RelativeLayout {

	public static enum DistanceEditMode {
		Editable,
		NotEditable;
	}

	/**
	 * SharedPreferences has no double type, so the meters are stored as raw double bits in a long
	 * under the prefix plus ".distance". An absent key means no distance.
	 */
	private static class DistanceState implements Memorizable {

		private static class DistanceStateFactory implements Memorizable.Factory {

			private final String key;

			DistanceStateFactory(String key) {
				this.key = key;
			}

			@Override
			public Memorizable restore(SharedPreferences p) {
				return new DistanceState(key, p);
			}
		}

		private final String key;
		public Distance distance;

		DistanceState() {
			distance = null;
			key = null; // not storable
		}

		DistanceState(String prefix, SharedPreferences p) {
			key = prefix + ".distance";
			if (p.contains(key)) {
				// The contains check tells an absent key apart from a stored value, so the default
				// of 0 is never used as a distance.
				distance = Distance.fromMeters(Double.longBitsToDouble(p.getLong(key, 0)));
			} else {
				distance = null;
			}
		}

		@Override
		public void save(SharedPreferences.Editor editor) {
			if (distance == null) {
				// Removing the key when there is no distance keeps the round trip exact: absent on
				// disk means null in memory.
				editor.remove(key);
			} else {
				editor.putLong(key, Double.doubleToLongBits(distance.meters));
			}
		}
	}

	private class DistanceMenuHandler implements ContextMenu.OnItemClickListener {

		@Override
		public void onItemClick(ContextMenu menu, int item) {
			// These positions must match the editable menu's item arrays: 0 opens the editor, 1
			// copies, 2 pastes and 3 clears. There is no "now" item as in the time widget.
			switch (item) {
			case 0:
				// The edit dialog is shared through the host, so this widget's signed flag is
				// pushed before each show.
				host.getDistanceEditDialog().setSigned(signed);
				if (dialogTitle == 0) {
					// The current distance is passed even when it is null, which is the case for
					// an empty widget.
					host.getDistanceEditDialog().showWithTitle(distanceListener, "", state.distance);
				} else {
					host.getDistanceEditDialog().showWithTitleRes(distanceListener, dialogTitle, state.distance);
				}
				break;
			case 1:
				if (hasDistance()) {
					clipboard.setDistance(state.distance);
					clipboard.getToasts().copied.show();
				} else {
					clipboard.getToasts().nothingToCopy.show();
				}
				break;
			case 2:
				if (clipboard.hasDistance()) {
					setDistance(clipboard.getDistance());
				} else {
					clipboard.getToasts().noDistance.show();
				}
				break;
			case 3:
				clear();
				break;
			}
		}
	}

	private class DistanceClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (hasDistance()) {
				if (dialogTitle == 0) {
					host.getDistanceInfoDialog().show(state.distance);
				} else {
					host.getDistanceInfoDialog().showWithTitleRes(state.distance, dialogTitle);
				}
			}
		}
	}

	private class DistanceLongClickHandler implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			showWidgetMenu();
			return true;
		}
	}

	private class DistanceReadOnlyMenuHandler implements ContextMenu.OnItemClickListener {
		@Override
		public void onItemClick(ContextMenu menu, int item) {
			switch (item) {
			case 0:
				if (hasDistance()) {
					clipboard.setDistance(state.distance);
					clipboard.getToasts().copied.show();
				} else {
					clipboard.getToasts().nothingToCopy.show();
				}
				break;
			}
		}
	}

	private class DistanceListener implements DistanceEditDialog.DistanceCallback {
		@Override
		public void onDistanceSelected(Distance distance) {
			setDistance(distance);
		}
	}

	private class DistanceMenuButton extends ActionButton {

		DistanceMenuButton() {
			super(host.getActivity(), ButtonStyle.LE_Blue, false, R.drawable.ic_action_menu,
					host.getCoordinatesWidgetHints().menuHint);
		}

		@Override
		public void onPressed() {
			DistanceWidget.this.showWidgetMenu();
		}
	}

	/**
	 * The constructor looks up the text view and adds the menu button, in both edit modes. It is
	 * called at the end of bind, after state exists, because updateText reads that state.
	 */
	private class DistanceView {

		public TextView textView;
		public ActionButton menuButton;

		DistanceView() {
			textView = (TextView)findViewById(R.id.textView);
			final FrameLayout buttonLayout = (FrameLayout)findViewById(R.id.menuButtonLayout);
			menuButton = new DistanceMenuButton();
			buttonLayout.addView(menuButton);
		}

		void updateText() {
			// An empty widget shows an empty string. Otherwise the host formatter renders the
			// meters.
			textView.setText(state.distance == null ? "" : host.getFormatter().formatDistance(state.distance.meters));
		}
	}

	public static interface OnDistanceChangedListener {
		void onDistanceChanged(DistanceWidget m);
	}

	// state

	private CopyController clipboard;
	private UiController host;
	private DistanceEditMode mode;
	private DistanceState state;
	private DistanceView view;
	private ContextMenu contextMenu;
	private DistanceListener distanceListener;
	private OnDistanceChangedListener listener;
	private boolean signed;
	private int dialogTitle;

	// implementation

	private void showWidgetMenu() {
		// In read-only mode with nothing to copy, the menu is not opened.
		if (mode == DistanceEditMode.NotEditable && !hasDistance()) {
			return; // nothing to copy
		}
		if (dialogTitle != 0) {
			contextMenu.setTitle(dialogTitle);
		} else {
			contextMenu.setTitle(null);
		}
		contextMenu.show();
	}

	public DistanceWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DistanceWidget(Context context) {
		super(context);
	}

	// public API

	public Distance getDistance() {
		return state.distance;
	}

	public void bind(UiController host, DistanceEditMode mode, boolean signed, OnDistanceChangedListener listener,
			String prefix) {
		this.host = host;
		this.clipboard = host.getCopyController();
		this.mode = mode;
		this.signed = signed;
		this.listener = listener;
		if (prefix == null) {
			state = new DistanceState();
		} else {
			state = (DistanceState)host.getEngineMemory().getOrCreate(prefix, new DistanceState.DistanceStateFactory(prefix));
		}
		dialogTitle = 0;
		// In editable mode red means empty and green means set; in read-only mode gray means empty
		// and blue means set. setDistance and clear keep this mapping.
		if (mode == DistanceEditMode.Editable) {
			if (state.distance == null) {
				setBackgroundResource(R.drawable.widget_red);
			} else {
				setBackgroundResource(R.drawable.widget_green);
			}
			distanceListener = new DistanceListener();
			contextMenu = new ContextMenu(host.getActivity(), host.getInflater())
					.setItemsRes(R.array.widget_distance_editable_context_items_texts,
							R.array.widget_distance_editable_context_items_icons).setListener(new DistanceMenuHandler());
		} else {
			if (state.distance == null) {
				setBackgroundResource(R.drawable.widget_gray);
			} else {
				setBackgroundResource(R.drawable.widget_blue);
			}
			contextMenu = new ContextMenu(host.getActivity(), host.getInflater())
					.setItemsRes(R.array.widget_distance_noteditable_context_items_texts,
							R.array.widget_distance_noteditable_context_items_icons)
					.setListener(new DistanceReadOnlyMenuHandler());
		}
		setOnClickListener(new DistanceClickHandler());
		setOnLongClickListener(new DistanceLongClickHandler());
		view = new DistanceView();
		view.updateText();
	}

	public boolean hasDistance() {
		return state.distance != null;
	}

	public void clear() {
		// Clearing an empty widget does nothing and fires no callback.
		if (state.distance != null) {
			if (mode == DistanceEditMode.Editable) {
				setBackgroundResource(R.drawable.widget_red);
			} else {
				setBackgroundResource(R.drawable.widget_gray);
			}
			state.distance = null;
			view.updateText();
			if (listener != null) {
				listener.onDistanceChanged(this);
			}
		}
	}

	public void setDialogTitle(int resourceId) {
		dialogTitle = resourceId;
	}

	public void setDistance(Distance distance) {
		// This compares references, so a separate Distance instance with the same meters still
		// counts as a change and notifies the listener.
		if (state.distance == distance) {
			return;
		}
		// The background changes only when the widget moves between empty and set. Replacing one
		// distance with another keeps the current colour.
		if (state.distance == null) {
			if (mode == DistanceEditMode.Editable) {
				setBackgroundResource(R.drawable.widget_green);
			} else {
				setBackgroundResource(R.drawable.widget_blue);
			}
		} else if (distance == null) {
			if (mode == DistanceEditMode.Editable) {
				setBackgroundResource(R.drawable.widget_red);
			} else {
				setBackgroundResource(R.drawable.widget_gray);
			}
		}
		state.distance = distance;
		view.updateText();
		if (listener != null) {
			listener.onDistanceChanged(this);
		}
	}
}
