package isak.geodesist.ui.adapters;

import android.view.ViewGroup;

import isak.geodesist.format.FormatSettings;
import isak.geodesist.ui.app.UiController;

/**
 * Base for panels that put their views into container.
 */
public class BasePanel {
    protected final UiController context;
    protected final ViewGroup container;

    protected BasePanel(UiController context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    /**
     * Does nothing by default. changedFields is a bit set marking which settings changed.
     */
    public void onSettingsChanged(FormatSettings settings, int changedFields) {

    }
}
