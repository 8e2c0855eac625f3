/*
 * Edits projected plane coordinates as zone, x, y and height. A checkbox decides which y value is
 * read and shown through withFalseEasting. readCoordinate parses the fields into a ProjectedPoint
 * wrapped in a CoordinateConverter, and showCoordinate writes a converted point back. The checkbox
 * listener redraws the source point when nothing has been edited. Views are bound in
 * onFinishInflate, which the other methods rely on.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import isak.geodesist.format.FormatSettings;
import isak.geodesist.format.Formatter;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.CoordinateConverter.ProjectedPoint;

import isakov.android.isak.geodesist.R;

/**
 * Редактор плоских прямоугольных координат Гаусса-Крюгера
 */
public class GkEdit extends CoordinateEdit {

    private GkEditViews views;

    public GkEdit(Context context) {
        super(context);
    }

    public GkEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CoordinateConverter readCoordinate(Datum datum)
    {
        // Zone, x and y are required: if any of them fails to parse, the method returns null. Zone
        // goes through Byte.parseByte, so text outside -128..127, such as 200, also yields null.
        byte zone;
        double x;
        double y;
        double h;

        //  Чтение зоны и значений x и y
        try {
            zone = Byte.parseByte(views.zoneEdit.getText().toString());
            x = Double.parseDouble(views.xEdit.getText().toString());
            y = Double.parseDouble(views.yEdit.getText().toString());
        } catch (Exception e) {
            return null;
        }

        //  Чтение высоты, если в поле отсутствует значение, то высота считается равной нулю
        try {
            h = Double.parseDouble(views.hEdit.getText().toString());
        } catch (Exception e) {
            h = 0;
        }

        // The checkbox state is passed to ProjectedPoint.create along with y. A null from create
        // is passed on as null.
        ProjectedPoint point = ProjectedPoint.create(zone, x, y, views.yShiftedBox.isChecked(), h);
        return point == null ? null : CoordinateConverter.ofProjected(datum, point);
    }

    @Override
    protected void clearFields() {
        views.zoneEdit.getText().clear();
        views.xEdit.getText().clear();
        views.yEdit.getText().clear();
        views.hEdit.getText().clear();
    }

    @Override
    protected void showCoordinate(CoordinateConverter coordinate, Datum datum) {
        ProjectedPoint point = coordinate.projectedOf(datum);
        views.zoneEdit.setText(String.valueOf(point.zone));
        views.xEdit.setText(Formatter.formatNumber(point.northing));
        // y is produced with the same checkbox flag that readCoordinate passes to
        // ProjectedPoint.create, so the shown text matches how it will be read back.
        views.yEdit.setText(Formatter.formatNumber(point.withFalseEasting(views.yShiftedBox.isChecked())));
        views.hEdit.setText(Formatter.formatNumber(point.height));
    }

    @Override
    protected void onEditedChanged() {
        views.updateTextColors();
    }

    @Override
    protected void onFinishInflate() {
        views = new GkEditViews();
        views.updateTextColors();
    }

    @Override
    public void setEditsEditable(boolean value) {
        // The checkbox is left enabled, so the y mode can change while the fields are locked.
        views.zoneEdit.setEnabled(value);
        views.xEdit.setEnabled(value);
        views.yEdit.setEnabled(value);
        views.hEdit.setEnabled(value);
    }

    /**
     * Задание форматов отображения
     * @param settings Настройки форматов
     */
    public void setFormats(FormatSettings settings)
    {
        // setChecked notifies YShiftedListener only when the state actually changes, and the
        // listener then redraws an unedited source point.
        views.yShiftedBox.setChecked(settings.compact);
    }

    /**
     * Text watchers are attached to the four text fields only, not to the checkbox.
     */
    private class GkEditViews
    {
        EditText zoneEdit;
        EditText xEdit;
        EditText yEdit;
        EditText hEdit;
        CheckBox yShiftedBox;

        GkEditViews()
        {
            this.zoneEdit = (EditText)findViewById(R.id.gkZoneEditText);
            this.xEdit = (EditText)findViewById(R.id.gkXEditText);
            this.yEdit = (EditText)findViewById(R.id.gkYEditText);
            this.hEdit = (EditText)findViewById(R.id.gkHEditText);
            this.yShiftedBox = (CheckBox)findViewById(R.id.gkYshiftedCheckBox);

            this.zoneEdit.addTextChangedListener(getTextWatcher());
            this.xEdit.addTextChangedListener(getTextWatcher());
            this.yEdit.addTextChangedListener(getTextWatcher());
            this.hEdit.addTextChangedListener(getTextWatcher());

            this.yShiftedBox.setOnCheckedChangeListener(new YShiftedListener());
        }

        void updateTextColors()
        {
            int color = isEdited() ? editedColor : sourceColor;
            this.zoneEdit.setTextColor(color);
            this.xEdit.setTextColor(color);
            this.yEdit.setTextColor(color);
            this.hEdit.setTextColor(color);
        }
    }

    private class YShiftedListener implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // With untouched input and a source point, the source is redrawn so y follows the new
            // checkbox state. Edited input keeps its text, which readCoordinate then reads under
            // the new flag.
            if (!isEdited() && hasSourceCoordinates())
            {
                disableEditTracking();
                showCoordinate(getSourceCoordinates(), getSourceSystem());
                enableEditTracking();
            }
        }
    }
}
