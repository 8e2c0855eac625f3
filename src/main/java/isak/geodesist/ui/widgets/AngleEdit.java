/*
 * Compound input for one angle, with a sign button, radio buttons choosing decimal degrees,
 * degrees-minutes-seconds or alidad (DU) entry, and the text fields for each format. The parsed
 * angle is cached: any text edit or sign toggle sets it to null, and getAngle parses the fields of
 * the current format again only while it is null. setAngle and format changes write the angle back
 * into the fields with the text watchers detached, so the written text does not clear the cache.
 * Child views are looked up in onFinishInflate, so every other method needs inflation to have
 * finished.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import isak.geodesy.Angle;
import isak.geodesist.format.CoordinateFormat;
import isak.geodesist.format.Formatter;

import isakov.android.isak.geodesist.R;

import java.util.ArrayList;

public class AngleEdit extends LinearLayout {
    public AngleEdit(Context context) {
        super(context);
    }

    public AngleEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the cached angle, parsing the visible fields first when it is null; the result is
     * still null if the fields are empty or, in degrees format, cannot be parsed.
     */
    public Angle getAngle() {
        if (angle == null) controls.readAngle();
        return angle;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts with a positive sign and no angle; the initial format is read from whichever
        // radio button the layout has checked.
        signPositive = true;
        angle = null;
        controls = new Controls();
        angularFormat = formatFromId(controls.formatGroup.getCheckedRadioButtonId());
        controls.updateVisibility();
    }

    /**
     * Replaces the cache and fills the fields of the current format; a null angle clears them,
     * while a non-null one also sets the sign button from its sign.
     */
    public void setAngle(Angle angle) {
        this.angle = angle;
        controls.writeAngle();
    }

    /**
     * Switches format from code: the angle is carried into the new format's fields and the
     * matching radio button is checked.
     */
    public void setAngularFormat(CoordinateFormat angularFormat) {
        applyFormat(angularFormat, true);
    }

    /**
     * Cached parsed value; null means the fields changed since the value was last read or written.
     */
    private Angle angle;
    private CoordinateFormat angularFormat;
    /**
     * Sign chosen on the button; the fields hold magnitudes and readAngle applies this sign to
     * every part.
     */
    private boolean signPositive;
    private Controls controls;

    /**
     * change is true when called from code, so the radio group must be updated too, and false when
     * the radio group itself triggered the call.
     */
    private void applyFormat(CoordinateFormat format, boolean change) {
        // Returning on an unchanged format also stops the re-entry caused by formatGroup.check
        // below, because angularFormat is already set to the new value by then.
        if (angularFormat == format) return;
        // The angle must be read from the old format's fields before angularFormat changes; e.g.
        // 30.5 in the degrees field is parsed first and then written into the DMS fields.
        if (angle == null) controls.readAngle();
        angularFormat = format;
        controls.updateVisibility();
        controls.writeAngle();
        if (change) switch (angularFormat) {
            case Degrees:
                controls.formatGroup.check(R.id.angleDegrRadioButton);
                break;
            case DMS:
                controls.formatGroup.check(R.id.angleDmsRadioButton);
                break;
            default:
                controls.formatGroup.check(R.id.angleAlidadRadioButton);
                break;
        }
    }

    /**
     * Any id other than the degrees and DMS buttons, including -1 when no button is checked, maps
     * to Alidad.
     */
    private static CoordinateFormat formatFromId(int buttonId) {
        switch (buttonId) {
            case R.id.angleDegrRadioButton:
                return CoordinateFormat.Degrees;
            case R.id.angleDmsRadioButton:
                return CoordinateFormat.DMS;
            default:
                return CoordinateFormat.Alidad;
        }
    }

    /**
     * Holds the child views found after inflation and the one text watcher shared by all six input
     * fields.
     */
    private class Controls {
        private RadioGroup formatGroup;
        private Button signButton;
        private View dmsLayout;
        private View alidadLayout;

        private EditText degreesEdit;
        private EditText dmsDegreesEdit;
        private EditText dmsMinutesEdit;
        private EditText dmsSecondsEdit;
        private EditText alidadBigEdit;
        private EditText alidadLittleEdit;

        private Controls() {
            inputs = new ArrayList<EditText>();
            textWatcher = new TextChangeListener();

            formatGroup = (RadioGroup) findViewById(R.id.angleRadioGroup);
            signButton = (Button) findViewById(R.id.angleSignButton);
            dmsLayout = findViewById(R.id.angleDmsLayout);
            alidadLayout = findViewById(R.id.angleAlidadLayout);

            inputs.add(degreesEdit = (EditText) findViewById(R.id.angleDegrEditText));
            inputs.add(dmsDegreesEdit = (EditText) findViewById(R.id.angleDmsDegrEditText));
            inputs.add(dmsMinutesEdit = (EditText) findViewById(R.id.angleDmsMinEditText));
            inputs.add(dmsSecondsEdit = (EditText) findViewById(R.id.angleDmsSecEditText));
            inputs.add(alidadBigEdit = (EditText) findViewById(R.id.angleAlidadBigEditText));
            inputs.add(alidadLittleEdit = (EditText) findViewById(R.id.angleAlidadLittleEditText));

            formatGroup.setOnCheckedChangeListener(new FormatCheckListener());
            signButton.setOnClickListener(new SignClickListener());
            updateSignButton();
            // Watchers are attached last, after every field has been found and listed in inputs.
            addWatchers();
        }

        private void updateSignButton() {
            signButton.setText(signPositive ?
                    R.string.angular_formats_plus : R.string.angular_formats_minus);
        }

        private ArrayList<EditText> inputs;
        private TextChangeListener textWatcher;

        /**
         * The same watcher instance is added and removed on the same list, so removeWatchers
         * undoes addWatchers.
         */
        private void addWatchers() {
            for (EditText edit : inputs) edit.addTextChangedListener(textWatcher);
        }
        private void removeWatchers() {
            for (EditText edit : inputs) edit.removeTextChangedListener(textWatcher);
        }

        /**
         * Degrees and DMS each show their own field or layout and then fall out of the switch to
         * hide the alidad layout; the default case shows the alidad layout and returns before that
         * hiding step.
         */
        void updateVisibility() {
            switch (angularFormat) {
                case Degrees:
                    degreesEdit.setVisibility(VISIBLE);
                    dmsLayout.setVisibility(GONE);
                    break;
                case DMS:
                    degreesEdit.setVisibility(GONE);
                    dmsLayout.setVisibility(VISIBLE);
                    break;
                default:
                    degreesEdit.setVisibility(GONE);
                    dmsLayout.setVisibility(GONE);
                    alidadLayout.setVisibility(VISIBLE);
                    return;
            }
            alidadLayout.setVisibility(GONE);
        }

        /**
         * Parses the fields of the current format into angle; when there is nothing to read, angle
         * is left null, as both callers only call this while it is null.
         */
        void readAngle() {
            String degrStr, minStr, secStr;
            switch (angularFormat) {
                case Degrees:
                    degrStr = degreesEdit.getText().toString();
                    // In degrees format an empty or unparsable field leaves no angle.
                    if (degrStr.isEmpty()) return;
                    double degr;
                    try {
                        degr = Double.parseDouble(degrStr);
                    } catch (Exception ex) {
                        return;
                    }
                    if (!signPositive) degr = -degr;
                    angle = Angle.fromUnit(degr, Angle.AngleUnit.Degrees);
                    break;
                case DMS:
                    degrStr = dmsDegreesEdit.getText().toString();
                    minStr = dmsMinutesEdit.getText().toString();
                    secStr = dmsSecondsEdit.getText().toString();
                    // Only when all three fields are empty is there no angle; otherwise each empty
                    // or unparsable part counts as 0, e.g. degrees 45 with blank minutes and
                    // seconds 12.5 gives 45, 0 and 12.5.
                    if (degrStr.isEmpty() && minStr.isEmpty() && secStr.isEmpty()) return;
                    int deg = 0, min = 0;
                    double sec = 0.0;
                    try {
                        deg = Integer.parseInt(degrStr);
                    } catch (Exception ex) {
                    }
                    try {
                        min = Integer.parseInt(minStr);
                    } catch (Exception ex) {
                    }
                    try {
                        sec = Double.parseDouble(secStr);
                    } catch (Exception ex) {
                    }
                    // The sign goes on every part so fromDms gets consistently signed values, e.g.
                    // 10, 20, 30 with the minus sign become -10, -20, -30.
                    if (!signPositive) {
                        deg = -deg;
                        min = -min;
                        sec = -sec;
                    }
                    angle = Angle.fromDms(deg, min, sec);
                    break;
                default:
                    degrStr = alidadBigEdit.getText().toString();
                    secStr = alidadLittleEdit.getText().toString();
                    // Same rule as DMS: both fields empty leaves no angle, while a single empty or
                    // unparsable field counts as 0.
                    if (degrStr.isEmpty() && secStr.isEmpty()) return;
                    int bigPart = 0;
                    double littlePart = 0.0;
                    try {
                        bigPart = Integer.parseInt(degrStr);
                    } catch (Exception ex) {
                    }
                    try {
                        littlePart = Double.parseDouble(secStr);
                    } catch (Exception ex) {
                    }
                    // With big 12 and little 34.5 the value is 12 * 100 + 34.5 = 1234.5 DU, or
                    // -1234.5 DU once both parts are negated.
                    if (!signPositive) {
                        bigPart = -bigPart;
                        littlePart = -littlePart;
                    }
                    // The big part counts hundreds of divisions
                    angle = Angle.fromUnit(bigPart * 100.0 + littlePart, Angle.AngleUnit.DU);
                    break;
            }
        }

        /**
         * Fills only the current format's fields from angle and syncs the sign button; fields of
         * the other formats keep their old text.
         */
        void writeAngle() {
            // Watchers are detached so that filling the fields does not reset the angle
            removeWatchers();

            // When angle is null the fields are cleared and the sign stays as it was; otherwise
            // the sign follows the angle.
            boolean signPos = signPositive;
            Formatter.AngleParts parts;
            Formatter.DmsParts dmsParts;
            switch (angularFormat) {
                case Degrees:
                    if (angle == null) {
                        degreesEdit.getText().clear();
                    } else {
                        signPos = !angle.isNegative();
                        degreesEdit.setText(Formatter.formatDecimalDegrees(
                                angle.valueIn(Angle.AngleUnit.Degrees), true));
                    }
                    break;
                case DMS:
                    if (angle == null) {
                        dmsDegreesEdit.getText().clear();
                        dmsMinutesEdit.getText().clear();
                        dmsSecondsEdit.getText().clear();
                    } else {
                        signPos = !angle.isNegative();
                        dmsParts = Formatter.splitDms(angle.toDms(5e-06));
                        dmsDegreesEdit.setText(dmsParts.degrees);
                        dmsMinutesEdit.setText(dmsParts.minutes);
                        dmsSecondsEdit.setText(dmsParts.seconds);
                    }
                    break;
                default:
                    if (angle == null) {
                        alidadBigEdit.getText().clear();
                        alidadLittleEdit.getText().clear();
                    } else {
                        signPos = !angle.isNegative();
                        parts = Formatter.splitDu(
                                angle.valueIn(Angle.AngleUnit.DU), true);
                        alidadBigEdit.setText(parts.wholePart);
                        alidadLittleEdit.setText(parts.fractionPart);
                    }
                    break;
            }

            // The button text is updated only when the sign actually changes.
            if (signPositive != signPos) {
                signPositive = signPos;
                updateSignButton();
            }

            // Reattached only after every setText, so later edits by the user clear the cache
            // again.
            addWatchers();
        }
    }

    private class FormatCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            applyFormat(formatFromId(checkedId), false);
        }
    }

    private class SignClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the sign flips; the field text stays, and clearing the cache makes the next
            // getAngle parse it again with the new sign.
            signPositive = !signPositive;
            angle = null;
            controls.updateSignButton();
        }
    }

    private class TextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any change in any of the input fields invalidates the cached angle.
            angle = null;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
