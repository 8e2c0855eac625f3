/*
 * Base for one calculation page, holding the host, the owning controller, a panel button, the
 * datum and format settings it last saw, and its coordinate representation. Pressing the panel
 * asks the controller to switch to this page. activate and deactivate ignore repeated calls.
 * activate compares the host's current datum and formats with the stored ones and reports what
 * differs to onShow, together with whether this is the first showing. setSystem, setFormats and
 * setRepresentation store the new value and then call their hook, so subclasses react by
 * overriding the empty hooks. destroy runs deactivate, then onRelease, then drops the controller
 * and panel.
 */
package isak.geodesist.ui.calculations;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.prefs.Memorizable;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.dialogs.CoordinateSystemDialog;
import isak.geodesist.ui.hint.HintDialog;
import isak.geodesist.ui.widgets.ActionButton;

import isak.geodesy.CoordinateConverter.Datum;

import java.util.Collection;

abstract class Page {

	/**
	 * Simple name of the concrete subclass, because getClass runs on the actual object and not on
	 * Page.
	 */
	protected final String tag = this.getClass().getSimpleName();

	protected final UiController host;

	private ActionButton panel;
	private PageController controller;
	private Datum system;
	private FormatSettings formats;
	private boolean active;
	private boolean firstRun;
	private RepresentationMemory representationMemory;
	/**
	 * Null when no coordinate system filter was given; the constructor then keeps the
	 * representation only in memory and does not persist it.
	 */
	private CoordinateSystemDialog.CoordinateFilter mode;

	/**
	 * Holds the current representation and writes it to preferences as its ordinal. It is read
	 * back through CoordinateRepresentation.fromIndex.
	 */
	private static class RepresentationMemory implements Memorizable {

		RepresentationMemory(SharedPreferences preferences, String tag, CoordinateRepresentation defaultValue) {
			this.key = tag + ".representation";
			int id = preferences.getInt(key, -1);
			// getInt returns the -1 fallback when the key is absent, so a first run uses the
			// default representation.
			if (id < 0) {
				representation = defaultValue;
			} else {
				representation = CoordinateRepresentation.fromIndex(id);
			}
		}

		/**
		 * In-memory variant with no preference key, built directly by the constructor for pages
		 * without a filter.
		 */
		RepresentationMemory(CoordinateRepresentation defaultValue) {
			this.key = null;
			this.representation = defaultValue;
		}

		@Override
		public void save(SharedPreferences.Editor editor) {
			// A null representation removes the key, so the next restore falls back to the default
			// value.
			if (representation != null) {
				editor.putInt(key, representation.ordinal());
			} else {
				editor.remove(key);
			}
		}

		/**
		 * Passed to the engine memory's getOrCreate, which calls restore to build the memory from
		 * preferences.
		 */
		static class RepresentationMemoryFactory implements Factory {

			private String tag;
			private CoordinateRepresentation defaultValue;

			RepresentationMemoryFactory(String tag, CoordinateRepresentation defaultValue) {
				this.tag = tag;
				this.defaultValue = defaultValue;
			}

			@Override
			public Memorizable restore(SharedPreferences preferences) {
				return new RepresentationMemory(preferences, tag, defaultValue);
			}

		}

		private final String key;
		CoordinateRepresentation representation;

	}

	private class ToastPanel extends ActionButton {

		public ToastPanel(Toast toast) {
			super(host.getContext(), ButtonStyle.Blue, false, toast);
		}

		@Override
		public void onPressed() {
			// Pressing the panel switches the controller to this page.
			controller.switchTo(Page.this);
		}

	}

	protected Page(UiController host, PageController controller, int iconId, Toast toast) {
		this(host, controller, iconId, toast, null, null);
	}

	protected Page(UiController host, PageController controller, int iconId, Toast toast, CoordinateSystemDialog.CoordinateFilter mode, CoordinateRepresentation defaultRepresentation) {
		this(host, controller, toast, mode, defaultRepresentation);
		// The panel only exists after the delegated constructor has run, so the icon is set
		// afterwards.
		panel.setImageResource(iconId);
	}

	protected Page(UiController host, PageController controller, Toast toast) {
		this(host, controller, toast, null, null);
	}

	protected Page(UiController host, PageController controller, Toast toast, CoordinateSystemDialog.CoordinateFilter mode, CoordinateRepresentation defaultRepresentation) {
		this.host = host;
		this.controller = controller;
		this.panel = new ToastPanel(toast);
		// With a filter, the memory is looked up under the subclass name plus
		// ".RepresentationMemory", and it is saved under that name plus ".representation". For
		// SunPage the saved key is SunPage.RepresentationMemory.representation.
		this.mode = mode;
		// Pages with a coordinate system filter keep their representation between sessions
		this.representationMemory = mode != null ?
				(RepresentationMemory) host.getEngineMemory().getOrCreate(getClass().getSimpleName() + ".RepresentationMemory", new RepresentationMemory.RepresentationMemoryFactory(getClass().getSimpleName() + ".RepresentationMemory", defaultRepresentation)) :
				new RepresentationMemory(defaultRepresentation);
		this.active = false;
		this.firstRun = true;
		// Starting snapshot of the host's datum and formats; activate compares against these by
		// reference.
		this.system = host.getSystemType();
		this.formats = host.getSettings().getFormats();
	}

	public Collection<ActionButton> getWidgets() {
		return null;
	}

	public CoordinateRepresentation getRepresentation() {
		return representationMemory.representation;
	}

	public CoordinateSystemDialog.CoordinateFilter getMode() {
		return mode;
	}

	protected void onRelease() {

	}

	protected void onSystemChanged() {

	}

	/**
	 * Default answer for the controller's isActiveRetained; subclasses override it to return true.
	 */
	public boolean isRetained() {
		return false;
	}

	public boolean isEnabled() {
		return true;
	}

	protected void onFormatChanged(int changes) {

	}

	protected void onRepresentationChanged() {

	}

	public final ActionButton getPanel() {
		return panel;
	}

	/**
	 * The hook runs whether or not the page is active, so overrides must also cope with a hidden
	 * page.
	 */
	public final void setSystem(Datum system) {
		this.system = system;
		onSystemChanged();
	}

	public final void setFormats(FormatSettings formats, int changes) {
		this.formats = formats;
		onFormatChanged(changes);
	}

	/**
	 * Unlike the other setters this is not final. The value goes into the representation memory,
	 * so it is what gets saved.
	 */
	public void setRepresentation(CoordinateRepresentation representation) {
		representationMemory.representation = representation;
		onRepresentationChanged();
	}

	protected void onShow(boolean systemChanged, int changes, boolean isFirst) {

	}

	/**
	 * Ignores a repeated call. systemChanged is true only when the host system changed while the
	 * page was hidden.
	 */
	public final void activate() {
		if (active) {
			return;
		}
		active = true;
		boolean systemChanged;
		Datum newSystem = host.getSystemType();
		// Datums are compared by reference. The stored value is refreshed here, so the next
		// activation only reports later changes.
		if (system != newSystem) {
			system = newSystem;
			systemChanged = true;
		} else {
			systemChanged = false;
		}
		FormatSettings newFormats = host.getSettings().getFormats();
		int changes;
		// formats.diff gives a change mask that is passed to onShow; identical references report
		// 0.
		if (formats != newFormats) {
			// Without previous formats every format counts as changed
			changes = formats == null ? 127 : formats.diff(newFormats);
			formats = newFormats;
		} else {
			changes = 0;
		}
		onShow(systemChanged, changes, firstRun);
		// Cleared after onShow, so only the first successful activation passes isFirst as true.
		firstRun = false;
	}

	protected void onHide() {

	}

	public final void deactivate() {
		if (!active) {
			return;
		}
		// onHide runs only when a matching activate ran earlier.
		active = false;
		onHide();
	}

	/**
	 * Deactivates first so onHide runs before onRelease. Afterwards getPanel returns null.
	 */
	public final void destroy() {
		deactivate();
		onRelease();
		controller = null;
		panel = null;
	}

	public final boolean isActive() {
		return active;
	}

	public abstract int getTitleRes();

	public abstract View getView();

	public abstract HintDialog getHelpDialog();

	public final Datum getSystem() {
		return system;
	}

	public final FormatSettings getFormats() {
		return formats;
	}

}
