/*
 * Shows a projected point read-only as zone, x, y and height text. Child views are bound in
 * onFinishInflate. showResult fills them, clear blanks them once until the next result, and
 * hideTitle hides the heading.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import isak.geodesist.format.Formatter;
import isak.geodesy.CoordinateConverter.ProjectedPoint;

import isakov.android.isak.geodesist.R;

/**
 * Виджет отображения плоских прямоугольных координат Гаусса-Крюгера
 */
public class GkView extends LinearLayout {

    private GkViewRefs views;
    /**
     * True while the fields are blank. It is set after inflation and by clear and reset by
     * showResult, so repeated clear calls return early.
     */
    private boolean cleared;

    public GkView(Context context) {
        super(context);
    }

    public GkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Очистка полей виджета
     */
    public void clear()
    {
        if (this.cleared)
            return;

        views.zoneView.setText("");
        views.xView.setText("");
        views.yView.setText("");
        views.hView.setText("");

        this.cleared = true;
    }

    /**
     * Вывод координат Гаусса-Крюгера
     * @param coordinate Значения координат
     * @param formatter Форматировщик значений
     */
    public void showResult(ProjectedPoint coordinate, Formatter formatter, boolean withFalseEasting)
    {
        // Zone is printed as a plain integer, while the three distances go through
        // formatter.formatDecimal.
        views.zoneView.setText(String.valueOf(coordinate.zone));
        views.xView.setText(formatter.formatDecimal(coordinate.northing));
        // withFalseEasting is passed straight on and selects how y is shown.
        views.yView.setText(formatter.formatDecimal(coordinate.withFalseEasting(withFalseEasting)));
        views.hView.setText(formatter.formatDecimal(coordinate.height));

        this.cleared = false;
    }

    /**
     * Скрытие заголовка виджета
     */
    public void hideTitle() {
        // GONE also removes the title from the layout, not just from sight.
        views.titleView.setVisibility(GONE);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        views = new GkViewRefs();
        this.cleared = true;
    }

    private class GkViewRefs
    {
        TextView titleView;

        TextView zoneView;
        TextView xView;
        TextView yView;
        TextView hView;

        GkViewRefs()
        {
            this.titleView = (TextView)findViewById(R.id.titleTextView);
            this.zoneView = (TextView)findViewById(R.id.gkZoneTextView);
            this.xView = (TextView)findViewById(R.id.gkXTextView);
            this.yView = (TextView)findViewById(R.id.gkYTextView);
            this.hView = (TextView)findViewById(R.id.gkHTextView);
        }

    }
}
