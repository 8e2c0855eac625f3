/*
 * Displays details of a location fix as text: time, source, accuracy, speed and bearing. Each
 * value is formatted by the passed Formatter with the given angle, speed-unit and time-zone
 * settings. The view references are bound in onFinishInflate and views is null until then, so
 * clear and showParams must only be called after inflation.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import isak.geodesist.data.LocationFix;
import isak.geodesist.format.CoordinateFormat;
import isak.geodesist.format.Formatter;
import isak.geodesist.format.SpeedUnit;
import isak.geodesist.format.TimeZoneMode;

import isakov.android.isak.geodesist.R;

/**
 * Виджет отображения параметров точки местоположения
 */
public class LocationParamsView extends LinearLayout {

    private LocationViewRefs views = null;

    public LocationParamsView(Context context) {
        super(context);
    }

    public LocationParamsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Очистка полей виджета
     */
    public void clear()
    {
        // There is no cleared flag here; every call rewrites all five fields.
        views.timeView.setText("");
        views.providerView.setText("");
        views.accuracyView.setText("");
        views.velocityView.setText("");
        views.bearingView.setText("");
    }

    /**
     * Отображение прочих параметров точки местоположения с учетом заданных форматов
     * @param location Местоположение
     * @param formatter Форматтер отображения
     * @param angleFormat Формат углов
     * @param speedUnit Единица измерения скорости
     * @param timeZoneMode Режим часового пояса
     */
    public void showParams(LocationFix location, Formatter formatter, CoordinateFormat angleFormat, SpeedUnit speedUnit, TimeZoneMode timeZoneMode)
    {
        // Time uses the chosen time-zone mode and speed the chosen unit. The bearing goes through
        // formatCoordinate with the given angle format, and accuracy is printed as a plain number.
        views.timeView.setText(formatter.formatTime(location.getTime(), timeZoneMode));
        views.providerView.setText(formatter.formatSource(location.getSource()));
        views.accuracyView.setText(formatter.formatNumber(location.getAccuracy()));
        views.velocityView.setText(formatter.formatSpeed(location.getSpeed(), speedUnit));
        views.bearingView.setText(formatter.formatCoordinate(location.getBearing(), angleFormat, false));
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        this.views = new LocationViewRefs();
    }

    /**
     * Looks up the five text views by id. It is created in onFinishInflate, once the children
     * exist for findViewById.
     */
    private class LocationViewRefs
    {
        TextView timeView;
        TextView providerView;
        TextView accuracyView;
        TextView velocityView;
        TextView bearingView;

        LocationViewRefs()
        {
            this.timeView = (TextView)findViewById(R.id.timeTextView);
            this.providerView = (TextView)findViewById(R.id.locationProviderTextView);
            this.accuracyView = (TextView)findViewById(R.id.locationAccuracyTextView);
            this.velocityView = (TextView)findViewById(R.id.locationVelocityTextView);
            this.bearingView = (TextView)findViewById(R.id.locationBearingTextView);
        }
    }
}
