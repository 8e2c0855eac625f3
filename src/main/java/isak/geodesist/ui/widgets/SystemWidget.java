/*
 * Panel that shows a coordinate system (datum) and representation, and lets the user change them
 * through the host's system menu and system dialog. bind must run after the layout is inflated,
 * since it looks up the child views. It must also run before the other methods, since the setters
 * and the lazily built toggle button use the host and controls it creates. Collapsed, only a text
 * label shows; expanded, two buttons open the menu and dialog, and their choices reach the
 * listener only when they differ from the current value. Programmatic setters update the views but
 * do not notify the listener.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.data.CoordinateSystemResources;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.dialogs.CoordinateSystemMenu;
import isak.geodesist.ui.dialogs.CoordinateSystemDialog;
import isak.geodesist.ui.hint2.HintToast;
import isak.geodesy.CoordinateConverter.Datum;

import isakov.android.isak.geodesist.R;

public class SystemWidget extends LinearLayout {
	public interface SystemWidgetListener {
		void onSystemChanged(Datum system);
		void onRepresentationChanged(CoordinateRepresentation representation);
	}
	
	private UiController host;
	private SystemWidgetListener listener;
	
	private CoordinateRepresentation representation;
	private Datum system;
	private boolean expanded;
	private boolean visible;
	
	/**
	 * Filter handed to the representation dialog; while null, the representation button is
	 * disabled.
	 */
	private CoordinateSystemDialog.CoordinateFilter representationMode;
	
	private SystemCallback systemListener;
	private RepresentationCallback representationListener;
	
	private Controls controls;
	private ExpandButton toggleButton;
	
	public SystemWidget(Context context) {
		super(context);
	}
	
	public SystemWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * System, representation and mode start as null, and the labels are not rewritten here, so
	 * they keep their inflated text until the first setSystem or setRepresentation.
	 */
	public void bind(UiController host, SystemWidgetListener listener, boolean expanded) {
		this.host = host;
		this.listener = listener;
		
		this.expanded = expanded;
		visible = true;
		
		this.system = null;
		this.representation = null;
		this.representationMode = null;
		
		systemListener = new SystemCallback();
		representationListener = new RepresentationCallback();
		
		controls = new Controls(); 
		controls.updateLayout();
		controls.updateRepresentationEnabled();
		
		toggleButton = null;
	}
	
	public boolean isExpanded() {
		return expanded;
	}
	
	/**
	 * Returns true only on a change; the menu callback uses this to decide whether to notify the
	 * listener.
	 */
	public boolean setSystem(Datum system) {
		if (this.system == system) {
			return false;
		}
		else {
			this.system = system;
			controls.updateSystemText();
			return true;
		}
	}
	
	public boolean setRepresentation(CoordinateRepresentation representation) {
		if (this.representation == representation) {
			return false;
		}
		else {
			this.representation = representation;
			controls.updateRepresentationText();
			return true;
		}
	}
	
	public CoordinateRepresentation getRepresentation() {
		return representation;
	}
	
	public CoordinateSystemDialog.CoordinateFilter getRepresentationMode() {
		return representationMode;
	}
	
	public Datum getSystem() {
		return system;
	}
	
	/**
	 * Built on first request because it needs host, so bind must have run; it starts active
	 * exactly when the panel is expanded.
	 */
	public ToggleActionButton getToggleActionButton() {
		if (this.toggleButton == null) {
			toggleButton = new ExpandButton();
		}
		return toggleButton;
	}
	
	public void setExpanded(boolean value) {
		if (this.expanded == value) {
			return;
		}
		expanded = value;
		controls.updateVisibility();
		
		// When the change came from the toggle button itself, it is already in the new state and
		// this call does nothing. When a caller changed it, this keeps the button's look in step.
		if (toggleButton != null) {
			if (value) {
				toggleButton.activate();
			}
			else {
				toggleButton.deactivate();
			}
		}
	}
	
	public void setRepresentationMode(CoordinateSystemDialog.CoordinateFilter value) {
		if (representationMode == value) {
			return;
		}
		representationMode = value;
		controls.updateRepresentationEnabled();
	}
	
	/**
	 * Hiding removes the toggle button and both label and buttons. Showing again restores
	 * whichever of them the expanded flag selects.
	 */
	public void setVisible(boolean value) {
		if (this.visible != value) {
			this.visible = value;
			
			// The toggle button exists only once it has been requested
			if (this.toggleButton != null) {
				if (value) {
					this.toggleButton.setVisibility(View.VISIBLE);
				}
				else {
					this.toggleButton.setVisibility(View.GONE);
				}
			}
			controls.updateVisibility();
		}
	}
	
	private class SystemCallback implements CoordinateSystemMenu.CoordinateSystemCallback {
		@Override
		public void onCoordinateSystemSelected(Datum system) {
			if (setSystem(system)) {
				listener.onSystemChanged(system);
			}
		}
	}
	
	private class RepresentationCallback implements CoordinateSystemDialog.CoordinateSystemListener {
		@Override
		public void onSystemChosen(CoordinateRepresentation representation) {
			if (setRepresentation(representation)) {
				listener.onRepresentationChanged(representation);
			}
		}
	}
	
	/**
	 * A tap first flips its own state in ToggleActionButton.onPressed, then routes the new state
	 * into setExpanded.
	 */
	private class ExpandButton extends ToggleActionButton {
		ExpandButton() {
			super(host.getContext(),
					ActionButton.ButtonStyle.Gray,
					expanded,
					R.drawable.ic_action_system,
					new HintToast(
							host.getContext(),
							host.getInflater(),
							R.drawable.ic_action_system,
							R.string.application_system_button_hint));
		}

		@Override
		public void onDeactivated() {
			setExpanded(false);
		}

		@Override
		public void onActivated() {
			setExpanded(true);
		}
	}
	
	private class SystemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			host.getCoordinateSystemMenu().show(systemListener);
		}
	}
	
	private class RepresentationClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (representationMode != null) {
				host.getCoordinateSystemDialog().show(representationListener, representationMode);
			}
		}
	}
	
	private class Controls {
		TextView systemText;
		LinearLayout buttonsLayout;

		Button systemButton;
		Button representationButton;
		
		Controls() {
			systemText = (TextView) findViewById(R.id.systemTextView);
						
			buttonsLayout = (LinearLayout) findViewById(R.id.buttonsLayout);
			systemButton = (Button) findViewById(R.id.systemButton);
			representationButton = (Button) findViewById(R.id.representationButton);
			
			systemButton.setOnClickListener(new SystemClickListener());
			representationButton.setOnClickListener(new RepresentationClickListener());
		}
		
		/**
		 * Ignores the visible flag, so it is reached through updateVisibility, except in bind,
		 * where visible has just been set true.
		 */
		void updateLayout() {
			if (expanded) {
				systemText.setVisibility(View.GONE);
				buttonsLayout.setVisibility(View.VISIBLE);
			}
			else {
				systemText.setVisibility(View.VISIBLE);
				buttonsLayout.setVisibility(View.GONE);
			}
		}
		
		void updateVisibility() {
			if (visible) {
				updateLayout();
			}
			else {
				systemText.setVisibility(View.GONE);
				buttonsLayout.setVisibility(View.GONE);
			}
		}
		
		void updateSystemText() {
			systemText.setText(CoordinateSystemResources.getNameResId(system));
			systemButton.setText(CoordinateSystemResources.getNameResId(system));
		}
		
		void updateRepresentationText() {
			if (representation != null) {
				representationButton.setText(representation.getLabelResId());
			}
			else {
				// A null representation blanks the button label rather than leaving the previous
				// one.
				representationButton.setText("");
			}
		}
		
		void updateRepresentationEnabled() {
			representationButton.setEnabled(representationMode != null);
		}
	}
}
