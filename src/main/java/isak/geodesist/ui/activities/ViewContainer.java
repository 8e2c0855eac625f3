/*
 * Wraps a FrameLayout that shows one view at a time: show replaces whatever is there, and
 * replaceFrame moves the current view into another frame.
 */
package isak.geodesist.ui.activities;

import android.view.View;
import android.widget.FrameLayout;

public final class ViewContainer
{
	// ---------------------------------------------------------------------------
	private FrameLayout frame = null;
	
	// ---------------------------------------------------------------------------
	public ViewContainer(FrameLayout frame)
	{ this.frame = frame; }

	// ---------------------------------------------------------------------------
	public void clear()
	{ frame.removeAllViews(); }

	// ---------------------------------------------------------------------------
	public void show(View view)
	{
		frame.removeAllViews();
		frame.addView(view);
	}
	
	// ---------------------------------------------------------------------------
	public void replaceFrame(FrameLayout frame)
	{
		View saved = null;
		if(this.frame.getChildCount() > 0)
		{ 
			// Only the first child carries over and any others are dropped. The view leaves the
			// old frame before it joins the new one, since a view can have only one parent.
			saved = this.frame.getChildAt(0);
			this.frame.removeAllViews();
		}
		this.frame = frame;
		if(saved != null) this.frame.addView(saved);
	}

	// ---------------------------------------------------------------------------
}
