/*
 * Image button whose background drawable is chosen from a colour style and an active flag, and is
 * redrawn only when activate or deactivate flips that flag. A short tap calls the overridable
 * onPressed hook. A long press shows an optional toast instead.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import isakov.android.isak.geodesist.R;

public class ActionButton extends ImageButton {
	/**
	 * Shared by all instances, so each button wraps its content unless a caller replaces the
	 * params.
	 */
	private static final ViewGroup.LayoutParams defaultLayoutParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	public enum ButtonStyle {
		Red, Green, Blue, Gray, LE_Blue
	};

	private boolean active;
	private ButtonStyle style;
	private Toast toast;

	public ActionButton(Context context, ButtonStyle style, Toast toast) {
		this(context, style, false);
		setToast(toast);
	}

	public ActionButton(Context context, ButtonStyle style, int imageResId, Toast toast) {
		this(context, style, false);
		setImageResource(imageResId);
		setToast(toast);
	}

	/**
	 * Every other constructor chains here, so layout, first background and both listeners are set
	 * before any image or toast.
	 */
	public ActionButton(Context context, ButtonStyle style, boolean active) {
		super(context);
		this.active = active;
		this.style = style;
		this.toast = null;

		setLayoutParams(defaultLayoutParams);
		updateBackground();

		// Set event
		{
			// One handler serves both gestures and reads toast at event time, so a later setToast
			// takes effect.
			ClickHandler handler = new ClickHandler();
			setOnClickListener(handler);
			setOnLongClickListener(handler);
		}
	}

	public ActionButton(Context context, ButtonStyle style, boolean active, Toast toast) {
		this(context, style, active);
		setToast(toast);
	}

	public ActionButton(Context context, ButtonStyle style, boolean active, int imageResId, Toast toast) {
		this(context, style, active);
		setImageResource(imageResId);
		setToast(toast);
	}

	/**
	 * Picks one of ten drawables from the (active, style) pair. For example, an inactive Gray
	 * button gets action_button_gray, and after activate it gets action_button_gray_active.
	 */
	private void updateBackground() {
		final int resourceId;
		if (active) {
			switch (style) {
			case Red:
				resourceId = R.drawable.action_button_red_active;
				break;
			case Green:
				resourceId = R.drawable.action_button_green_active;
				break;
			case Blue:
				resourceId = R.drawable.action_button_blue_active;
				break;
			case Gray:
				resourceId = R.drawable.action_button_gray_active;
				break;
			case LE_Blue:
				resourceId = R.drawable.action_button_le_blue_active;
				break;
			default:
				return;
			}
		} else {
			switch (style) {
			case Red:
				resourceId = R.drawable.action_button_red;
				break;
			case Green:
				resourceId = R.drawable.action_button_green;
				break;
			case Blue:
				resourceId = R.drawable.action_button_blue;
				break;
			case Gray:
				resourceId = R.drawable.action_button_gray;
				break;
			case LE_Blue:
				resourceId = R.drawable.action_button_le_blue;
				break;
			default:
				return;
			}
		}

		setBackgroundResource(resourceId);
	}
	
	public void onPressed() {
	}

	/**
	 * Redraws only on a real change, so repeated calls are harmless.
	 */
	public final void activate() {
		if (active == false) {
			active = true;
			updateBackground();
		}
	}

	public final void deactivate() {
		if (active) {
			active = false;
			updateBackground();
		}
	}

	public final boolean isActive() {
		return active;
	}

	public final void setToast(Toast toast) {
		this.toast = toast;
	}

	private class ClickHandler implements View.OnClickListener, View.OnLongClickListener {
		@Override
		public void onClick(View v) {
			onPressed();
		}

		@Override
		public boolean onLongClick(View v) {
			if (toast != null) {
				toast.show();
			}
			// Returning true consumes the long press, so Android does not also deliver a click to
			// onPressed.
			return true;
		}
	}
}
