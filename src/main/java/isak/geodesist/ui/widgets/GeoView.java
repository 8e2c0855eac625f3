/*
 * Shows a geodetic point read-only as formatted latitude, longitude and height text. Child views
 * are bound in onFinishInflate; after that showCoordinates fills the fields and clear blanks them.
 * A cleared flag lets repeated clear calls skip rewriting text that is already empty.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import isak.geodesist.format.AngleFormat;
import isak.geodesist.format.Formatter;
import isak.geodesist.format.SignMode;
import isak.geodesist.format.SignStyle;
import isak.geodesy.CoordinateConverter.GeodeticPoint;

import isakov.android.isak.geodesist.R;

/**
 * Виджет отображения геодезических координат
 */
public class GeoView extends LinearLayout {

    private GeoViewRefs views;
    /**
     * True while the fields are blank. It starts true after inflation, so clear does nothing until
     * something has been shown.
     */
    private boolean cleared;

    public GeoView(Context context) {
        super(context);
    }

    public GeoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Очистка полей виджета
     */
    public void clear()
    {
        if (this.cleared)
            return;

        views.latitudeView.setText("");
        views.longitudeView.setText("");
        views.altitudeView.setText("");

        this.cleared = true;
    }

    /**
     * Вывод геодезических координат, приводимых к заданным форматам отображения
     * @param coordinate Значения координат
     * @param formatter Форматтер отображения
     * @param angleFormat Формат отображения углов
     * @param signStyle Стиль отображения широты
     * @param signMode Режим отображения долготы
     */
    public void showCoordinates(GeodeticPoint coordinate, Formatter formatter, AngleFormat angleFormat, SignStyle signStyle, SignMode signMode)
    {
        // Latitude and longitude take separate sign settings, signStyle and signMode, but share
        // angleFormat; height goes through formatDecimal.
        views.latitudeView.setText(formatter.formatLatitude(coordinate.latitude, signStyle, angleFormat));
        views.longitudeView.setText(formatter.formatLongitude(coordinate.longitude, signMode, angleFormat));
        views.altitudeView.setText(formatter.formatDecimal(coordinate.height));

        this.cleared = false;
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        views = new GeoViewRefs();
        this.cleared = true;
    }

    private class GeoViewRefs
    {
        TextView titleView;
        TextView latitudeView;
        TextView longitudeView;
        TextView altitudeView;

        GeoViewRefs()
        {
            this.titleView = (TextView)findViewById(R.id.titleTextView);
            this.latitudeView = (TextView)findViewById(R.id.geoLatitudeTextView);
            this.longitudeView = (TextView)findViewById(R.id.geoLongitudeTextView);
            this.altitudeView = (TextView)findViewById(R.id.geoAltitudeTextView);
        }
    }
}
