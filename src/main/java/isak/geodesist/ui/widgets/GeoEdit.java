/*
 * Edits a geodetic point as latitude, longitude and height. Each angle is typed either as decimal
 * degrees in one field or as degrees, minutes and seconds in three fields. The field text always
 * holds a magnitude, and the hemisphere is kept apart in a 0/1 flag picked through a dialog.
 * readCoordinate parses the fields with parseLatitude and parseLongitude and then applies latSign
 * and lonSign; showCoordinate does the reverse, splitting off the sign before writing text. The
 * radio group drives angleFormat, and its listener either redraws the untouched source point or
 * converts the typed text into the new layout. Views are bound in onFinishInflate, and the other
 * methods rely on that having run.
 */
package isak.geodesist.ui.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import isak.geodesist.format.AngleFormat;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.format.Formatter;
import isak.geodesist.format.SignMode;
import isak.geodesist.format.SignStyle;
import isak.geodesy.Angle;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.CoordinateConverter.GeodeticPoint;

import isakov.android.isak.geodesist.R;

/**
 * Редактор геодезических координат
 */
public class GeoEdit extends CoordinateEdit {

    /**
     * Caps decimal-degree text at 14 characters. It is applied to both degree fields only while
     * angleFormat is Degrees.
     */
    private static final InputFilter DEGREE_FILTER[] = {new InputFilter.LengthFilter(14)};
    /**
     * In DMS mode only the two degree fields get this 3-character cap. The minute and second
     * fields keep whatever filters the layout gives them.
     */
    private static final InputFilter DMS_FILTER[] = {new InputFilter.LengthFilter(3)};

    /**
     * Hemisphere flags: 0 means north or plus, and 1 means south or minus. readCoordinate negates
     * only on 1, and the picker dialogs store the chosen item index here directly.
     */
    private int latSign;
    private int lonSign;

    /**
     * Current angle layout shared by both coordinates. It is taken from the checked radio button
     * when the views are bound, and after that it changes only in AngleFormatListener.
     */
    private AngleFormat angleFormat;
    /**
     * Sign display choices for the two buttons: with Prefixed the button shows the hemisphere
     * letter string, otherwise it shows plus or minus.
     */
    private SignStyle latFormat;
    private SignMode lonFormat;

    private GeoEditViews views;

    public GeoEdit(Context context) {
        super(context);
        latSign = 0;
        lonSign = 0;
    }

    public GeoEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        latSign = 0;
        lonSign = 0;
    }

    @Override
    protected CoordinateConverter readCoordinate(Datum datum) {
        double latitude;
        double longitude;
        double height;

        latitude = parseLatitude(angleFormat);
        longitude = parseLongitude(angleFormat);

        // Both parsers return -1 when nothing could be read, so any negative result means no point
        // can be built and null is returned.
        if (latitude < 0 || longitude < 0)
            return null;

        try {
            // An empty or unreadable altitude field counts as height 0, unlike the angles, which
            // are required.
            height = Double.parseDouble(views.altitudeEdit.getText().toString());
        } catch (Exception e) {
            height = 0;
        }

        // The sign is applied last because the fields never hold it. For example, degree text 55.5
        // with latSign 1 gives -Angle.fromDegrees(55.5).
        if (latSign == 1)
            latitude = -latitude;
        if (lonSign == 1)
            longitude = -longitude;

        return CoordinateConverter.ofGeodetic(datum, new GeodeticPoint(latitude, longitude, height));
    }

    @Override
    protected void clearFields() {
        // Only text is cleared; the hemisphere flags and the angle format stay as they were, so
        // the next typed values keep the last chosen signs.
        views.latDegrEdit.getText().clear();
        views.latMinEdit.getText().clear();
        views.latSecEdit.getText().clear();
        views.lonDegrEdit.getText().clear();
        views.lonMinEdit.getText().clear();
        views.lonSecEdit.getText().clear();
        views.altitudeEdit.getText().clear();
    }

    @Override
    protected void showCoordinate (CoordinateConverter coordinate, Datum datum)
    {
        GeodeticPoint point = coordinate.geodeticOf(datum);
        double latitude = point.latitude;
        double longitude = point.longitude;

        int newLatSign;
        int newLonSign;

        // The fields show magnitudes, so the sign is split off here: a latitude of -33.9 degrees
        // is written as 33.9 with newLatSign 1.
        if (latitude < 0) {
            latitude = -latitude;
            newLatSign = 1;
        } else
            newLatSign = 0;

        if (longitude < 0) {
            longitude = -longitude;
            newLonSign = 1;
        } else
            newLonSign = 0;

        // Values are written in the current angleFormat. Each sign button is redrawn only when its
        // flag actually changes.
        showLatitude(latitude, this.angleFormat);
        showLongitude(longitude, this.angleFormat);
        if (this.latSign != newLatSign) {
            this.latSign = newLatSign;
            views.updateLatSignText();
        }
        if (this.lonSign != newLonSign) {
            this.lonSign = newLonSign;
            views.updateLonSignText();
        }

        views.altitudeEdit.setText(Formatter.formatNumber(point.height));
    }

    @Override
    protected void onEditedChanged() {
        views.updateTextColors();
    }

    @Override
    protected void onFinishInflate() {
        // The sign formats must be set before GeoEditViews is built, because its constructor calls
        // updateLatSignText and updateLonSignText, which read them. The angleFormat set here is
        // replaced in that constructor by the radio group's checked state.
        this.angleFormat = AngleFormat.Degrees;
        this.latFormat = SignStyle.Signed;
        this.lonFormat = SignMode.Signed;

        views = new GeoEditViews();
        views.updateTextColors();
    }

    @Override
    public void setEditsEditable(boolean value) {
        // The radio group is not disabled, so the angle layout can still be switched while editing
        // is off.
        views.latSignButton.setEnabled(value);
        views.latDegrEdit.setEnabled(value);
        views.latMinEdit.setEnabled(value);
        views.latSecEdit.setEnabled(value);
        views.lonSignButton.setEnabled(value);
        views.lonDegrEdit.setEnabled(value);
        views.lonMinEdit.setEnabled(value);
        views.lonSecEdit.setEnabled(value);
        views.altitudeEdit.setEnabled(value);
    }

    /**
     * Задание форматов отображения
     * @param settings Настройки форматов
     */
    public void setFormats(FormatSettings settings)
    {
        // Checking the radio button lets the change listener assign angleFormat and convert
        // the field text from the old format, as a tap on the button does.
        if (this.angleFormat != settings.angleFormat) {
            views.formatGroup.check(settings.angleFormat == AngleFormat.Degrees ?
                    R.id.geoDegrRadioButton : R.id.geoDmsRadioButton);

            views.applyInputMode();
        }

        // Latitude and longitude take their sign formats from different settings, and each button
        // is redrawn only when its own setting changes.
        if (this.latFormat != settings.signStyle) {
            this.latFormat = settings.signStyle;
            views.updateLatSignText();
        }

        if (this.lonFormat != settings.signMode) {
            this.lonFormat = settings.signMode;
            views.updateLonSignText();
        }
    }

    /**
     * Reads the latitude fields in the format passed in rather than in angleFormat, so
     * AngleFormatListener can read text left in the old layout after the switch. Returns -1 when
     * nothing is readable.
     */
    private double parseLatitude(AngleFormat angleFormat)
    {
        double degrees;
        double minutes;
        double seconds;

        // In decimal mode only the degree field counts; empty or non-numeric text gives -1.
        if (angleFormat == AngleFormat.Degrees) {
            try {
                degrees = Double.parseDouble(views.latDegrEdit.getText().toString());
            } catch (Exception e) {
                return -1;
            }

            return Angle.fromDegrees(degrees);
        }

        // In DMS mode each unreadable field counts as zero and adds one to errorCount. For
        // example, fields 55, empty and 30 give one error and the result Angle.fromDegrees(55) +
        // Angle.fromArcseconds(30).
        int errorCount = 0;

        try {
            degrees = Double.parseDouble(views.latDegrEdit.getText().toString());
        } catch (Exception e) {
            degrees = 0;
            errorCount = 1;
        }

        try {
            minutes = Double.parseDouble(views.latMinEdit.getText().toString());
        } catch (Exception e) {
            minutes = 0;
            errorCount++;
        }

        try {
            seconds = Double.parseDouble(views.latSecEdit.getText().toString());
        } catch (Exception e) {
            seconds = 0;
            errorCount++;
        }

        //  Значение отсутствует, только если не удалось прочитать ни одно из полей
        if (errorCount == 3)
            return -1;

        return Angle.fromDegrees(degrees) + Angle.fromArcminutes(minutes) + Angle.fromArcseconds(seconds);
    }

    /**
     * Same rules as parseLatitude, applied to the longitude fields.
     */
    private double parseLongitude(AngleFormat angleFormat)
    {
        double degrees;
        double minutes;
        double seconds;

        if (angleFormat == AngleFormat.Degrees) {
            try {
                degrees = Double.parseDouble(views.lonDegrEdit.getText().toString());
            } catch (Exception e) {
                return -1;
            }

            return Angle.fromDegrees(degrees);
        }

        int errorCount = 0;

        try {
            degrees = Double.parseDouble(views.lonDegrEdit.getText().toString());
        } catch (Exception e) {
            degrees = 0;
            errorCount = 1;
        }

        try {
            minutes = Double.parseDouble(views.lonMinEdit.getText().toString());
        } catch (Exception e) {
            minutes = 0;
            errorCount++;
        }

        try {
            seconds = Double.parseDouble(views.lonSecEdit.getText().toString());
        } catch (Exception e) {
            seconds = 0;
            errorCount++;
        }

        //  Значение отсутствует, только если не удалось прочитать ни одно из полей
        if (errorCount == 3)
            return -1;

        return Angle.fromDegrees(degrees) + Angle.fromArcminutes(minutes) + Angle.fromArcseconds(seconds);
    }

    /**
     * Writes a magnitude in the given format. In decimal mode only the degree field is written,
     * and the hidden minute and second fields keep their old text.
     */
    private void showLatitude(double latitude, AngleFormat type)
    {
        if (type == AngleFormat.Degrees) {
            views.latDegrEdit.setText(Formatter.formatDecimalDegrees(Angle.toDegrees(latitude), true));
        } else {
            Formatter.DmsParts parts = Formatter.splitDms(Angle.fromRadians(latitude).toDms(5e-6));

            views.latDegrEdit.setText(parts.degrees);
            views.latMinEdit.setText(parts.minutes);
            views.latSecEdit.setText(parts.seconds);
        }
    }

    private void showLongitude(double longitude, AngleFormat type)
    {
        if (type == AngleFormat.Degrees) {
            views.lonDegrEdit.setText(Formatter.formatDecimalDegrees(Angle.toDegrees(longitude), true));
        } else {
            Formatter.DmsParts parts = Formatter.splitDms(Angle.fromRadians(longitude).toDms(5e-6));

            views.lonDegrEdit.setText(parts.degrees);
            views.lonMinEdit.setText(parts.minutes);
            views.lonSecEdit.setText(parts.seconds);
        }
    }

    /**
     * A coordinate counts as empty only when every field used by the given format is blank.
     * AngleFormatListener uses this to leave blank inputs alone while converting.
     */
    private boolean isLatitudeEmpty(AngleFormat type)
    {
        if (type == AngleFormat.Degrees) {
            return views.latDegrEdit.getText().length() == 0;
        } else {
            return views.latDegrEdit.getText().length() == 0 && views.latMinEdit.getText().length() == 0 &&
                    views.latSecEdit.getText().length() == 0;
        }
    }

    private boolean isLongitudeEmpty(AngleFormat type)
    {
        if (type == AngleFormat.Degrees) {
            return views.lonDegrEdit.getText().length() == 0;
        } else {
            return views.lonDegrEdit.getText().length() == 0 && views.lonMinEdit.getText().length() == 0 &&
                    views.lonSecEdit.getText().length() == 0;
        }
    }

    /**
     * Any id other than the degree button maps to DMS, including -1 when no button is checked.
     */
    private static AngleFormat angleFormatFromId (int id)
    {
        return id == R.id.geoDegrRadioButton ? AngleFormat.Degrees : AngleFormat.DMS;
    }

    /**
     * Holds the bound child views. Its constructor also wires the listeners and fits the fields to
     * the checked format, so it must be created after inflation.
     */
    private class GeoEditViews
    {
        RadioGroup formatGroup;

        Button latSignButton;
        EditText latDegrEdit;
        EditText latMinEdit;
        EditText latSecEdit;

        Button lonSignButton;
        EditText lonDegrEdit;
        EditText lonMinEdit;
        EditText lonSecEdit;

        EditText altitudeEdit;

        GeoEditViews()
        {
            this.formatGroup = (RadioGroup)findViewById(R.id.geoDegrRadioGroup);

            this.latSignButton = (Button)findViewById(R.id.geoLatitudeSsButton);
            this.latDegrEdit = (EditText)findViewById(R.id.geoLatitudeDegrEditText);
            this.latMinEdit = (EditText)findViewById(R.id.geoLatitudeMinEditText);
            this.latSecEdit = (EditText)findViewById(R.id.geoLatitudeSecEditText);

            this.lonSignButton = (Button)findViewById(R.id.geoLongitudeSsButton);
            this.lonDegrEdit = (EditText)findViewById(R.id.geoLongitudeDegrEditText);
            this.lonMinEdit = (EditText)findViewById(R.id.geoLongitudeMinEditText);
            this.lonSecEdit = (EditText)findViewById(R.id.geoLongitudeSecEditText);

            this.altitudeEdit = (EditText)findViewById(R.id.geoAltitudeEditText);

            //  Установка обработчика на изменение типа формата выходных данных
            this.formatGroup.setOnCheckedChangeListener(new AngleFormatListener());

            //  Установка обработчика на изменение полушария широты
            this.latSignButton.setOnClickListener(new LatitudeSemisphereListener());

            //  Установка обработчика на изменение полушария долготы
            this.lonSignButton.setOnClickListener(new LongitudeSemisphereListener());

            // The format is read from the checked button before applyInputMode, so the field setup
            // matches what the radio group shows.
            angleFormat = angleFormatFromId(this.formatGroup.getCheckedRadioButtonId());
            applyInputMode();

            updateLatSignText();
            updateLonSignText();

            // Text watchers are attached last, after the initial field setup is done.
            this.latDegrEdit.addTextChangedListener(getTextWatcher());
            this.latMinEdit.addTextChangedListener(getTextWatcher());
            this.latSecEdit.addTextChangedListener(getTextWatcher());
            this.lonDegrEdit.addTextChangedListener(getTextWatcher());
            this.lonMinEdit.addTextChangedListener(getTextWatcher());
            this.lonSecEdit.addTextChangedListener(getTextWatcher());
            this.altitudeEdit.addTextChangedListener(getTextWatcher());
        }

        /**
         * Switches both coordinates between one decimal field and three DMS fields. It sets the
         * input type, length filter, alignment, visibility of the minute and second fields, and
         * the focus chain. In decimal mode the degree field leads to the next coordinate; in DMS
         * mode it leads to its own minutes.
         */
        void applyInputMode()
        {
            if (angleFormat == AngleFormat.Degrees) {
                //  Задание свойств компонентов в зависимости от выбранного формата углов (градусы или DMS)
                this.latDegrEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                this.latDegrEdit.setFilters(DEGREE_FILTER);
                this.latDegrEdit.setGravity(Gravity.LEFT);
                this.latMinEdit.setVisibility(View.GONE);
                this.latSecEdit.setVisibility(View.GONE);
                this.latDegrEdit.setNextFocusDownId(this.lonDegrEdit.getId());
                this.lonDegrEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                this.lonDegrEdit.setFilters(DEGREE_FILTER);
                this.lonDegrEdit.setGravity(Gravity.LEFT);
                this.lonMinEdit.setVisibility(View.GONE);
                this.lonSecEdit.setVisibility(View.GONE);
                this.lonDegrEdit.setNextFocusDownId(this.altitudeEdit.getId());
            } else {
                this.latDegrEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                this.latDegrEdit.setFilters(DMS_FILTER);
                this.latDegrEdit.setGravity(Gravity.CENTER);
                this.latMinEdit.setVisibility(View.VISIBLE);
                this.latSecEdit.setVisibility(View.VISIBLE);
                this.latDegrEdit.setNextFocusDownId(this.latMinEdit.getId());
                this.lonDegrEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                this.lonDegrEdit.setFilters(DMS_FILTER);
                this.lonDegrEdit.setGravity(Gravity.CENTER);
                this.lonMinEdit.setVisibility(View.VISIBLE);
                this.lonSecEdit.setVisibility(View.VISIBLE);
                this.lonDegrEdit.setNextFocusDownId(this.lonMinEdit.getId());
            }
        }

        void updateLatSignText()
        {
            int rid;

            // Any latSign other than 0 selects the southern or minus text.
            if (latFormat == SignStyle.Prefixed) {
                rid = (latSign == 0 ? R.string.edit_coordinates_geo_latitude_n :
                        R.string.edit_coordinates_geo_latitude_s);
            } else
                rid = (latSign == 0 ? R.string.angular_formats_plus : R.string.angular_formats_minus);

            this.latSignButton.setText(rid);
        }

        void updateLonSignText()
        {
            int rid;

            // Same choice for longitude, using the east and west strings.
            if (lonFormat == SignMode.Prefixed) {
                rid = (lonSign == 0 ? R.string.edit_coordinates_geo_longitude_e :
                        R.string.edit_coordinates_geo_longitude_w);
            } else
                rid = (lonSign == 0 ? R.string.angular_formats_plus : R.string.angular_formats_minus);

            this.lonSignButton.setText(rid);
        }

        void updateTextColors()
        {
            // One color for all seven fields: editedColor once isEdited is true, sourceColor
            // otherwise.
            int color = isEdited() ? editedColor : sourceColor;
            this.latDegrEdit.setTextColor(color);
            this.latMinEdit.setTextColor(color);
            this.latSecEdit.setTextColor(color);
            this.lonDegrEdit.setTextColor(color);
            this.lonMinEdit.setTextColor(color);
            this.lonSecEdit.setTextColor(color);
            this.altitudeEdit.setTextColor(color);
        }
    }

    /**
     * Opens a hemisphere picker for latitude; the dialog is built once here and shown again on
     * each click.
     */
    private class LatitudeSemisphereListener implements View.OnClickListener
    {
        private AlertDialog dialog;

        LatitudeSemisphereListener()
        {
            this.dialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.edit_coordinates_geo_latitude)
                    .setItems(R.array.edit_coordinates_geo_latitude_semispheres, new LatitudeSemisphereDialogListener())
                    .create();
        }

        @Override
        public void onClick(View view) {
            this.dialog.show();
        }

        private class LatitudeSemisphereDialogListener implements DialogInterface.OnClickListener
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking the current hemisphere changes nothing. A different pick stores the item
                // index as latSign, redraws the button and marks the input as edited.
                if (latSign != which) {
                    latSign = which;
                    views.updateLatSignText();
                    setEdited(true);
                }
            }
        }
    }

    private class LongitudeSemisphereListener implements View.OnClickListener
    {
        private AlertDialog dialog;

        LongitudeSemisphereListener()
        {
            this.dialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.edit_coordinates_geo_longitude)
                    .setItems(R.array.edit_coordinates_geo_longitude_semispheres, new LongitudeSemisphereDialogListener())
                    .create();
        }

        @Override
        public void onClick(View v) {
            this.dialog.show();
        }

        private class LongitudeSemisphereDialogListener implements DialogInterface.OnClickListener
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same as for latitude: the chosen longitude item index becomes lonSign.
                if (lonSign != which) {
                    lonSign = which;
                    views.updateLonSignText();
                    setEdited(true);
                }
            }
        }
    }

    /**
     * Reacts to the degrees/DMS radio buttons, including checks made from setFormats.
     */
    private class AngleFormatListener implements RadioGroup.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            AngleFormat type = angleFormatFromId(checkedId);

            // Returns at once when the checked button matches the current format.
            if (type == angleFormat)
                return;

            AngleFormat oldType = angleFormat;

            // angleFormat and the field layout change first. The old text is then read with
            // oldType, which is why the parsers take the format as an argument.
            angleFormat = type;
            views.applyInputMode();

            // Untouched input that has a source point is redrawn from the source in the new
            // format. Edit tracking is switched off for the duration of that rewrite.
            if (!isEdited() && hasSourceCoordinates()) {
                disableEditTracking();
                showCoordinate(getSourceCoordinates(), getSourceSystem());
                enableEditTracking();
            } else {
                double latitude;
                double longitude;

                // Otherwise the typed values are converted: each non-empty, readable coordinate is
                // shown again in the new layout. For example, 55.5 degrees is rewritten as 55
                // degrees 30 minutes. Blank or unreadable coordinates keep their text, and the
                // sign flags are untouched.
                if (!isLatitudeEmpty(oldType)) {
                    latitude = parseLatitude(oldType);
                    if (latitude != -1) showLatitude(latitude, angleFormat);
                }

                if (!isLongitudeEmpty(oldType)) {
                    longitude = parseLongitude(oldType);
                    if (longitude != -1) showLongitude(longitude, angleFormat);
                }
            }
        }
    }
}
