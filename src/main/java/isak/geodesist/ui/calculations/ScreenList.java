/*
 * Builds the five pages in a fixed list order and, whenever page state is applied, hands the
 * active page's widgets to the action bar, so the toolbar follows the page that is shown.
 */
package isak.geodesist.ui.calculations;

import isak.geodesist.ui.app.UiController;

import java.util.ArrayList;

public class ScreenList extends PageController {
	public ScreenList(UiController host) {
		super(host);
		applyPageState();
	}

	@Override protected ArrayList<Page> createPages() {
		ArrayList<Page> pages = new ArrayList<>();
		pages.add(new SatellitesFragment(host, this));
		pages.add(new LocationScreen(host, this));
		pages.add(new MarksFragment(host, this));
		pages.add(new CalculationsDisplay(host, this));
		pages.add(new MapScreen(host, this));
		return pages;
	}

	@Override protected void applyPageState() {
		super.applyPageState();
		// The base state is applied first, then the active page's widgets are read.
		host.getActionBar().setExtraWidgets(getActivePage().getWidgets());
	}
}
