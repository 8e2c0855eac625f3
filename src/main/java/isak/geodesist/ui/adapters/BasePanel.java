/*
 * Base for panels that draw into a container owned by a UI controller; onSettingsChanged does
 * nothing here, and subclasses override it to react.
 */
package isak.geodesist.ui.adapters;

import android.view.ViewGroup;

import isak.geodesist.format.FormatSettings;
import isak.geodesist.ui.app.UiController;

public class BasePanel {
    protected final UiController host;
    protected final ViewGroup container;

    protected BasePanel(UiController host, ViewGroup container) {
        this.host = host;
        this.container = container;
    }

    public void onSettingsChanged(FormatSettings settings, int changedFields) {

    }
}
