/*
 * Vertical scroll view that reports its layout passes to one optional listener: after the
 * superclass has measured, laid out or resized the view, the matching listener callback gets the
 * same arguments. The listener is set and cleared through the LayoutHost methods, and setting a
 * new one replaces the old one.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ActionVerticalScrollView extends ScrollView implements LayoutCallbacks.LayoutHost {
    public ActionVerticalScrollView(Context context) {
        super(context);
    }

    public ActionVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void clearLayoutListener() {
        layoutListener = null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (layoutListener != null)
            layoutListener.onPositionChanged(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (layoutListener != null)
            layoutListener.onMeasured(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (layoutListener != null)
            layoutListener.onBoundsChanged(w, h, oldw, oldh);
    }

    @Override
    public void setLayoutListener(LayoutCallbacks.LayoutListener l) {
        layoutListener = l;
    }

    /**
     * Null until setLayoutListener is called and again after clearLayoutListener; every callback
     * checks it, so without a listener the view behaves as a plain ScrollView.
     */
    private LayoutCallbacks.LayoutListener layoutListener = null;
}
