/*
 * Owns the pages built by createPages, their panel buttons collected in the same order, and the
 * currently active page. The active index lives in a ControllerMemory that is restored from
 * preferences under the subclass name and updated on every switch. Datum, format and
 * representation changes, activation and hint requests go only to the active page. switchTo hides
 * the old page and its panel. It activates the new page only while the host is active, then
 * applyPageState pushes the page's caption, visibility, representation, view and panel state to
 * the host.
 */
package isak.geodesist.ui.calculations;

import android.content.SharedPreferences;

import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.prefs.Memorizable;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.widgets.ActionButton;

import isak.geodesy.CoordinateConverter.Datum;

import java.util.ArrayList;

public abstract class PageController {

	protected PageController(UiController host) {
		this.host = host;
		// tag is already set here, because field initializers run before the constructor body.
		this.memory = (ControllerMemory) host.getEngineMemory().getOrCreate(tag, new ControllerMemory.ControllerMemoryFactory(tag));
		// createPages runs from this constructor, before any field initializers of the subclass
		// have run.
		this.pages = createPages();
		this.panels = new ArrayList<ActionButton>();
		for (Page p : pages) {
			panels.add(p.getPanel());
		}
		// The restored index selects the starting page, and 0 picks the first page. applyPageState
		// is not called here.
		activePage = pages.get(memory.activeId);
	}

	private static class ControllerMemory implements Memorizable {

		ControllerMemory(SharedPreferences preferences, String tag) {
			this.key = tag + ".ControllerMemory.activeId";
			// The key is the controller's tag plus ".ControllerMemory.activeId", and a missing key
			// gives 0.
			activeId = preferences.getInt(key, 0);
		}

		@Override
		public void save(SharedPreferences.Editor editor) {
			editor.putInt(key, activeId);
		}

		static class ControllerMemoryFactory implements Factory {

			private String tag;

			ControllerMemoryFactory(String tag) {
				this.tag = tag;
			}

			@Override
			public Memorizable restore(SharedPreferences preferences) {
				return new ControllerMemory(preferences, tag);
			}

		}

		private final String key;
		int activeId;

	}

	private final String tag = this.getClass().getSimpleName();
	protected UiController host;
	private ControllerMemory memory;
	private ArrayList<Page> pages;
	private Page activePage;
	private ArrayList<ActionButton> panels;

	protected abstract ArrayList<Page> createPages();

	public final void setSystem(Datum systemType) {
		activePage.setSystem(systemType);
	}

	public final void setFormats(FormatSettings formats, int changes) {
		activePage.setFormats(formats, changes);
	}

	public final void setRepresentation(CoordinateRepresentation representation) {
		activePage.setRepresentation(representation);
	}

	public final void switchTo(Page page) {
		if (page == activePage) {
			return;
		}
		activePage.deactivate();
		activePage.getPanel().deactivate();
		activePage = page;
		// The list position is stored so that the same page is chosen again on the next restore.
		memory.activeId = pages.indexOf(activePage);
		// While the host is inactive the new page stays inactive until activate is called.
		if (host.isActive()) {
			activePage.activate();
		}
		// The host's caption, view and panel are updated even when the page was not activated.
		applyPageState();
	}

	/**
	 * Each page's destroy runs its onHide and onRelease. The panels list is left as it is.
	 */
	public final void destroy() {
		for (Page p : pages) {
			p.destroy();
		}
		pages.clear();
		pages = null;
		host = null;
	}

	public final ArrayList<ActionButton> getPanels() {
		return panels;
	}

	public final void deactivate() {
		activePage.deactivate();
	}

	public final void activate() {
		activePage.activate();
	}

	public final boolean isActiveRetained() {
		return activePage.isRetained();
	}

	public final void showHint() {
		activePage.getHelpDialog().show(null);
	}

	public final Page getActivePage() {
		return activePage;
	}

	/**
	 * Order matters for the last step: the new page's panel is activated after its view is shown.
	 * switchTo has already deactivated the previous page's panel.
	 */
	protected void applyPageState() {
		host.setCaptionRes(activePage.getTitleRes());
		host.setVisible(activePage.isEnabled());
		host.setRepresentation(activePage.getRepresentation(), activePage.getMode());
		host.getWorkspace().show(activePage.getView());
		activePage.getPanel().activate();
	}

}
