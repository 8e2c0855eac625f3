/*
 * Hosts four calculation pages (DgpDisplay, IgpDisplay, GkzDisplay, SunPage) inside a nested page
 * controller and acts as a single page toward its own parent. Nearly every Page callback is
 * forwarded to whichever sub-page the inner controller reports as active, so title, view, help,
 * representation and mode all follow that sub-page. The toolbar widgets are the controller's
 * panels. onShow and onHide activate and deactivate the controller. onRelease destroys it and
 * drops the reference, so no other callback may run after release.
 */
package isak.geodesist.ui.calculations;

import android.view.View;

import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.dialogs.CoordinateSystemDialog;
import isak.geodesist.ui.hint.HintDialog;
import isak.geodesist.ui.hint2.HintToast;
import isak.geodesist.ui.widgets.ActionButton;

import isakov.android.isak.geodesist.R;

import java.util.ArrayList;
import java.util.Collection;

public class CalculationsDisplay extends Page {
    /**
     * Owns the sub-pages and tracks the active one; it is null after onRelease.
     */
    private CalculationsContainer presenter;

    public CalculationsDisplay(UiController host, PageController parent) {
        super(host,
                parent,
                R.drawable.ic_action_calculations,
                new HintToast(host.getContext(), host.getInflater(), R.drawable.ic_action_calculations, R.string.display_calculations_hint));

        // Built after super() so that the host field is already set when the inner controller's
        // constructor creates the sub-pages with it.
        this.presenter = new CalculationsContainer(this.host);
    }


    @Override
    protected void onRelease() {
        this.presenter.destroy();
        this.presenter = null;
    }

    @Override
    protected void onFormatChanged(int changedFormats) {
        // Passes both the complete current format set and the bitmask of formats that changed.
        this.presenter.getActivePage().setFormats(this.getFormats(), changedFormats);
    }

    @Override
    public void setRepresentation(CoordinateRepresentation representation) {
        this.presenter.getActivePage().setRepresentation(representation);
    }

    @Override
    protected void onShow(boolean systemChanged, int changedFormats, boolean isFirst) {
        this.presenter.activate();
    }

    @Override
    protected void onHide() {
        this.presenter.deactivate();
    }

    @Override
    public int getTitleRes() {
        return this.presenter.getActivePage().getTitleRes();
    }

    @Override
    public View getView() {
        return this.presenter.getActivePage().getView();
    }

    @Override
    public HintDialog getHelpDialog() {
        return this.presenter.getActivePage().getHelpDialog();
    }

    @Override
    public Collection<ActionButton> getWidgets() {
        // The widgets come from the controller rather than the active page, so switching sub-pages
        // does not change this collection's source.
        return this.presenter.getPanels();
    }

    @Override
    public CoordinateRepresentation getRepresentation() {
        return this.presenter.getActivePage().getRepresentation();
    }

    @Override
    public CoordinateSystemDialog.CoordinateFilter getMode() {
        return this.presenter.getActivePage().getMode();
    }

    @Override
    public boolean isRetained() {
        return this.presenter.getActivePage().isRetained();
    }

    @Override
    protected void onSystemChanged() {
        this.presenter.getActivePage().setSystem(this.getSystem());
    }

    /**
     * Non-static so that createPages can reach the outer page's host through
     * CalculationsDisplay.this.
     */
    private class CalculationsContainer extends PageController {
        public CalculationsContainer(UiController host) {
            super(host);

            // Runs after super(host) has built the pages, so the active page and its panel already
            // exist here.
            this.getActivePage().getPanel().activate();
        }

        @Override
        protected ArrayList<Page> createPages() {
            // Every sub-page gets the same host and this controller as its parent.
            ArrayList<Page> pages = new ArrayList<>();
            pages.add(new DgpDisplay(CalculationsDisplay.this.host, this));
            pages.add(new IgpDisplay(CalculationsDisplay.this.host, this));
            pages.add(new GkzDisplay(CalculationsDisplay.this.host, this));
            pages.add(new SunPage(CalculationsDisplay.this.host, this));

            return pages;
        }
    }
}
