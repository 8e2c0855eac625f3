/*
 * Two callback interfaces pairing a view that reports layout events with a listener receiving its
 * size, measure and position changes.
 */
package isak.geodesist.ui.widgets;

public class LayoutCallbacks {
	public interface LayoutHost {
		void clearLayoutListener();

		void setLayoutListener(LayoutListener listener);
	}
	
	public interface LayoutListener {
		void onBoundsChanged(int width, int height, int oldWidth, int oldHeight);
		void onMeasured(int widthMeasureSpec, int heightMeasureSpec);
		void onPositionChanged(boolean changed, int left, int top, int right, int bottom);
	}
}
