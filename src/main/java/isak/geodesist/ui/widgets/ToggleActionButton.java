/*
 * Action button whose tap flips its active state and background, then calls onActivated or
 * onDeactivated so subclasses react.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.widget.Toast;

public class ToggleActionButton extends ActionButton {
	public ToggleActionButton(Context context, ButtonStyle style, boolean active, int imageResId, Toast toast) {
		super(context, style, active, imageResId, toast);
	}

	@Override
	public final void onPressed() {
		if (isActive()) {
			deactivate();
			onDeactivated();
		} else {
			activate();
			onActivated();
		}
	}

	public void onActivated() {}
	public void onDeactivated() {}
}
