/*
 * Turns angles, coordinates, distances, speeds, times and fix sources into display strings. Static
 * DecimalFormats are built once and share one symbol set: US digits, a space as the grouping
 * separator and a typographic minus. Each instance reads localized prefixes, suffixes and time
 * patterns into Labels, then builds Formats from those labels and the static patterns. Instance
 * methods choose a helper from the enum settings passed in. The static split helpers return string
 * pieces for callers that lay the parts out themselves. formatTime changes one shared Date, and
 * all instances use the static formats, so calls need to come from one thread at a time.
 */
package isak.geodesist.format;

import android.content.Context;

import isak.geodesist.data.LocationFix.FixSource;
import isak.geodesy.Angle;
import isak.geodesy.Angle.AngleUnit;
import isak.geodesy.Distance;
import isak.geodesy.Distance.DistanceUnit;
import isakov.android.isak.geodesist.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class Formatter {

    /**
     * Whole and fractional text of a value in DU, filled by splitDu.
     */
    public static final class AngleParts {
        public String wholePart;
        public String fractionPart;
    }

    /**
     * Unsigned degree, minute and second text filled by splitDms; the caller shows the sign.
     */
    public static final class DmsParts {
        public String degrees;
        public String minutes;
        public String seconds;
    }

    /**
     * Used by every static format, copied into the Formats instances, and read for the decimal
     * separator that formatNumber and formatDecimal append by hand.
     */
    private final static DecimalFormatSymbols symbols;
    private final static DecimalFormat wholeFormat;
    private final static DecimalFormat threeDigitFormat;
    private final static DecimalFormat groupedDecimalFormat;
    private final static DecimalFormat groupedThreeDecimalFormat;
    private final static DecimalFormat zeroFormat;
    private final static DecimalFormat oneDecimalFormat;
    private final static DecimalFormat tenDecimalFormat;
    private final static DecimalFormat fiveDecimalFormat;
    private final static DecimalFormat leadingZeroFormat;

    private Labels labels;
    private Formats formats;

    static {
        Locale locale = Locale.US;

        symbols = DecimalFormatSymbols.getInstance(locale);
        // With grouping, 1234567 prints as "1 234 567".
        symbols.setGroupingSeparator(' ');
        symbols.setMinusSign('\u2212'); // typographic minus sign

        wholeFormat = new DecimalFormat("###,###,###,###,##0");
        // Pads to three digits, so a remainder of 5 thousandths prints as "005" after the
        // separator.
        threeDigitFormat = new DecimalFormat("000");
        groupedDecimalFormat = new DecimalFormat("###,###,###,###,##0.###");
        groupedThreeDecimalFormat = new DecimalFormat("###,###,###,###,##0.000");
        zeroFormat = new DecimalFormat("0");
        oneDecimalFormat = new DecimalFormat("0.#");
        tenDecimalFormat = new DecimalFormat("0.##########");
        fiveDecimalFormat = new DecimalFormat("0.#####");

        // Keeps at least two integer digits, so a compact DU remainder of 5.25 prints as "05.25".
        leadingZeroFormat = new DecimalFormat("00.###");

        wholeFormat.setDecimalFormatSymbols(symbols);
        threeDigitFormat.setDecimalFormatSymbols(symbols);
        groupedDecimalFormat.setDecimalFormatSymbols(symbols);
        groupedThreeDecimalFormat.setDecimalFormatSymbols(symbols);
        zeroFormat.setDecimalFormatSymbols(symbols);
        tenDecimalFormat.setDecimalFormatSymbols(symbols);
        fiveDecimalFormat.setDecimalFormatSymbols(symbols);
        leadingZeroFormat.setDecimalFormatSymbols(symbols);
    }

    /**
     * Labels must be built first, because Formats reads its time patterns and suffixes.
     */
    public Formatter(Context context) {
        labels = new Labels(context);
        formats = new Formats(labels);
    }

    /**
     * Splits the absolute DU value into hundreds and remainder; for example, 1234.6 gives whole 12
     * and fraction 34.6. Non-compact output rounds the remainder to a whole number, giving "35".
     * Compact output keeps up to three decimals, giving "34.6". In both modes a remainder that
     * rounds up to 100 carries into the whole part, so non-compact 1299.7 gives 13 and "00", not
     * 12 and "100".
     */
    public static AngleParts splitDu(double angle, boolean compact) {
        AngleParts result = new AngleParts();
        double value = angle < 0 ? -angle : angle;
        // The cast happens before the division, so this is integer division of the truncated
        // value.
        int wholePart = (int)value / 100;
        double fraction = value % 100;
        if (compact) {
            // Adds half of the last shown digit (0.0005), so a remainder such as 99.9996, which
            // "00.###" would print as "100", carries into the whole part instead.
            if (fraction + 1 / 2000.0 >= 100) { // half digit
                ++wholePart;
                fraction = 0;
            }
        } else {
            fraction = fraction + 0.5;
            if (fraction >= 100) {
                ++wholePart;
                fraction = 0;
            }
        }

        result.wholePart = String.format(Locale.US, "%d", wholePart);
        // Non-compact: the value was shifted by 0.5 and the int cast truncates it, which rounds
        // half up; %02d turns 7 into "07".
        result.fractionPart = compact ? leadingZeroFormat.format(fraction) : String.format(Locale.US, "%02d", (int)fraction);

        return result;
    }

    public static DmsParts splitDms(Angle.Dms dms) {
        DmsParts result = new DmsParts();

        result.degrees = String.format(Locale.US, "%d", Math.abs(dms.degrees));
        result.minutes = String.format(Locale.US, "%d", Math.abs(dms.minutes));
        // Seconds keep up to five decimals; degrees and minutes are integers.
        result.seconds = fiveDecimalFormat.format(Math.abs(dms.seconds));

        return result;
    }

    /**
     * Returns "" for infinite or NaN input. Rounds to three decimals by scaling by 1000, adding
     * 0.5 and casting to long, then splits the result. For example, 1.5 becomes 1500 and prints
     * "1.500", and 2.0004 becomes 2000 and prints "2". Negative numbers use an ASCII hyphen,
     * unlike the typographic minus in formatDecimal.
     */
    public static String formatNumber(double value) {
        if (Double.isInfinite(value) || Double.isNaN(value))
            return "";

        StringBuilder sb = new StringBuilder();
        if (value < 0) {
            sb.append('-');
            value = -value;
        }

        long integral = (long) (value * 1000 + 0.5);
        long fullPart = integral / 1000;
        long fractionalPart = integral % 1000;

        sb.append(zeroFormat.format(fullPart));
        // The separator and fraction are omitted only when the rounded fraction is zero; otherwise
        // all three digits are shown, trailing zeros included.
        if (fractionalPart > 0) {
            sb.append(symbols.getDecimalSeparator());
            sb.append(threeDigitFormat.format(fractionalPart));
        }

        return sb.toString();
    }

    private String formatDegrees(Angle angle, boolean compact) {
        // The Formats copies add a degree sign after the number for both signs; compact allows up
        // to ten decimals, otherwise up to one.
        return (compact ? formats.tenDecimalDegrees : formats.oneDecimalDegrees).format(angle.valueIn(AngleUnit.Degrees));
    }

    /**
     * Static variant for a raw number: it drops the sign and adds no degree sign, so non-compact
     * -12.345 prints "12.3".
     */
    public static String formatDecimalDegrees(double coordinate, boolean compact) {
        double value = coordinate < 0 ? -coordinate : coordinate;
        return (compact ? tenDecimalFormat : oneDecimalFormat).format(value);
    }

    /**
     * Passes 10.0 / 2000000.0 to Angle.toDms. For a negative angle, each Dms field is negated and
     * a typographic minus is added in front. Compact output includes seconds with up to five
     * decimals; otherwise only degrees and minutes are shown.
     */
    private String formatDmsText(Angle angle, boolean compact) {
        Angle.Dms dms = angle.toDms(10.0 / 2000000.0);
        if (compact) {
            if (angle.isNegative())
                return String.format(Locale.US, "\u2212%d\u00b0 %d' %s\"", -dms.degrees, -dms.minutes, fiveDecimalFormat.format(-dms.seconds));
            else
                return String.format(Locale.US, "%d\u00b0 %d' %s\"", dms.degrees, dms.minutes, fiveDecimalFormat.format(dms.seconds));
        } else {
            if (angle.isNegative())
                return String.format(Locale.US, "\u2212%d\u00b0 %d'", -dms.degrees, -dms.minutes);
            else
                return String.format(Locale.US, "%d\u00b0 %d'", dms.degrees, dms.minutes);
        }
    }

    /**
     * Alidad text: the DU parts joined by a hyphen, followed by the angular suffix; for example,
     * non-compact 1234.6 DU gives "12-35" and the suffix. A negative angle gets a leading ASCII
     * hyphen.
     */
    private String formatGrid(Angle angle, boolean compact) {
        AngleParts parts = splitDu(angle.valueIn(AngleUnit.DU), compact);

        if (angle.isNegative())
            return String.format(Locale.US, "-%s-%s %s", parts.wholePart, parts.fractionPart, labels.angularSuffix);
        else
            return String.format(Locale.US, "%s-%s %s", parts.wholePart, parts.fractionPart, labels.angularSuffix);
    }

    /**
     * latitude is read as radians by Angle.fromRadians. With Prefixed, the sign becomes the north
     * or south label and the number is made positive; Signed leaves the sign in the number.
     * Compact formatting is always used.
     */
    public String formatLatitude(double latitude, SignStyle signStyle, AngleFormat angleFormat) {
        StringBuilder sb = new StringBuilder();

        double value = 0;
        if (signStyle == SignStyle.Prefixed) {
            if (latitude < 0) {
                sb.append(labels.southLabel);
                value = -latitude;
            } else {
                sb.append(labels.northLabel);
                value = latitude;
            }
            sb.append(' ');
        } else {
            value = latitude;
        }

        Angle angle = Angle.fromRadians(value);
        switch (angleFormat) {
            case Degrees:
                sb.append(formatDegrees(angle, true));
                break;
            case DMS:
                sb.append(formatDmsText(angle, true));
                break;
        }

        return sb.toString();
    }

    /**
     * Unsigned normalizes through Angle.normalize, while Signed and Prefixed use
     * Angle.normalizeSigned; the ranges are defined in Angle. Prefixed then replaces a negative
     * sign with the west label and anything else with the east label. Compact formatting is always
     * used.
     */
    public String formatLongitude(double longitude, SignMode signMode, AngleFormat angleFormat) {
        StringBuilder sb = new StringBuilder();
        double value = 0;
        switch (signMode) {
            case Unsigned:
                value = Angle.normalize(longitude);
                break;
            case Signed:
                value = Angle.normalizeSigned(longitude);
                break;
            case Prefixed:
                value = Angle.normalizeSigned(longitude);
                if (value < 0) {
                    sb.append(labels.westLabel);
                    value = -value;
                } else {
                    sb.append(labels.eastLabel);
                }
                // Prefixed is the last case, so falling out of the switch needs no break.
                sb.append(' ');
        }

        Angle angle = Angle.fromRadians(value);
        switch (angleFormat) {
            case Degrees:
                sb.append(formatDegrees(angle, true));
                break;
            case DMS:
                sb.append(formatDmsText(angle, true));
                break;
        }

        return sb.toString();
    }

    public String formatWhole(int integral) {
        // wholeNumberFormat carries the meter suffix, so 1234 prints "1 234" followed by that
        // suffix.
        return formats.wholeNumberFormat.format(integral);
    }

    public String formatTime(long time, TimeZoneMode timeZoneMode) {
        // Reuses one Date on every call. Local output uses the default time zone captured when
        // localTime was built in Formats.
        formats.date.setTime(time);
        return (timeZoneMode == TimeZoneMode.UTC ? formats.utcTime : formats.localTime).format(formats.date);
    }

    /**
     * A null coordinateFormat throws NullPointerException from the switch.
     */
    public String formatCoordinate(Angle angle, CoordinateFormat coordinateFormat, boolean compact) {
        switch (coordinateFormat) {
            case Degrees:
                return formatDegrees(angle, compact);
            case DMS:
                return formatDmsText(angle, compact);
            case Alidad:
                return formatGrid(angle, compact);
            default:
                return null;
        }
    }

    /**
     * Like formatNumber, but it returns "?" for infinite or NaN input, groups thousands, always
     * shows three decimals and appends the meter suffix; for example, -1234.5 prints "−1 234.500"
     * and the suffix.
     */
    public String formatDecimal(double value) {
        if (Double.isInfinite(value) || Double.isNaN(value))
            return "?";

        StringBuilder sb = new StringBuilder();
        if (value < 0) {
            sb.append('\u2212');
            value = -value;
        }

        long integral = (long) (value * 1000 + 0.5);
        long fullPart = integral / 1000;
        long fractionalPart = integral % 1000;

        sb.append(wholeFormat.format(fullPart));
        sb.append(symbols.getDecimalSeparator());
        sb.append(threeDigitFormat.format(fractionalPart));
        sb.append(labels.meterSuffix);

        return sb.toString();
    }

    public String formatCircled(int integral) {
        // Puts a circled-dot sign and a space before the meter-suffixed whole number.
        return String.format(Locale.US, "\u2299 %s", formats.wholeNumberFormat.format(integral));
    }

    /**
     * Returns "?" for infinite or NaN input. Otherwise rounds to whole millimeters and prints only
     * the nonzero kilometer, meter and millimeter parts. For example, 1234.5678 becomes 1234568 mm
     * and prints 1 km, 234 m, 568 mm with the resource suffixes. Zero gives an empty string.
     */
    public String formatDistance(double meters) {
        if (Double.isInfinite(meters) || Double.isNaN(meters))
            return "?";

        StringBuilder sb = new StringBuilder();
        if (meters < 0) {
            sb.append('\u2212');
            meters = -meters;
        }

        long integral = (long) (meters * 1000 + 0.5);
        // 1,000,000 mm per km; meters are the thousands of millimeters that remain after taking
        // whole kilometers.
        long kilometers = integral / 1000000;
        long m = integral / 1000 % 1000;
        long millimeters = integral % 1000;

        if (kilometers > 0) {
            sb.append(wholeFormat.format(kilometers));
            sb.append(labels.kilometerSuffix);
            sb.append(' ');
        }
        if (m > 0) {
            sb.append(m);
            sb.append(labels.meterSuffix);
            sb.append(' ');
        }
        if (millimeters > 0) {
            sb.append(millimeters);
            sb.append(labels.millimeterSuffix);
        }

        return sb.toString();
    }

    /**
     * speed is treated as a Distance covered per second: its value in the target unit times 3600
     * gives units per hour, and MPS uses meters as they are. The result is rounded to a whole
     * number, so 10 m/s gives 36 for KMPH.
     */
    public String formatSpeed(Distance speed, SpeedUnit speedUnit) {
        double value = 0;
        String suffix = null;
        switch (speedUnit) {
            default:
            case KT:
                value = speed.valueIn(DistanceUnit.NauticalMiles) * 3600;
                suffix = labels.knotsLabel;
                break;
            case MPH:
                value = speed.valueIn(DistanceUnit.Miles) * 3600;
                suffix = labels.mphLabel;
                break;
            case KMPH:
                value = speed.valueIn(DistanceUnit.Kilometers) * 3600;
                suffix = labels.kmphLabel;
                break;
            case MPS:
                value = speed.meters;
                suffix = labels.mpsLabel;
                break;
        }

        return String.format(Locale.US, "%d %s", Math.round(value), suffix);
    }

    /**
     * Every FixSource other than Satellites and Network maps to the user label.
     */
    public String formatSource(FixSource provider) {
        switch (provider) {
            case Satellites:
                return labels.satelliteLabel;
            case Network:
                return labels.networkLabel;
            default:
                return labels.userLabel;
        }
    }

    /**
     * Read from resources once per Formatter. utcLabel and localLabel are SimpleDateFormat
     * patterns, not display text.
     */
    private static class Labels {

        String eastLabel;
        String westLabel;
        String northLabel;
        String southLabel;
        String mpsLabel;
        String kmphLabel;
        String mphLabel;
        String knotsLabel;
        String meterSuffix;
        String kilometerSuffix;
        String millimeterSuffix;
        String angularSuffix;
        String satelliteLabel;
        String networkLabel;
        String userLabel;
        String utcLabel;
        String localLabel;

        Labels(Context context) {
            eastLabel = context.getString(R.string.longitude_formats_prefix_e);
            westLabel = context.getString(R.string.longitude_formats_prefix_w);
            northLabel = context.getString(R.string.latitude_formats_prefix_n);
            southLabel = context.getString(R.string.latitude_formats_prefix_s);
            mpsLabel = context.getString(SpeedUnit.MPS.getLabelResId());
            kmphLabel = context.getString(SpeedUnit.KMPH.getLabelResId());
            mphLabel = context.getString(SpeedUnit.MPH.getLabelResId());
            knotsLabel = context.getString(SpeedUnit.KT.getLabelResId());
            meterSuffix = context.getString(R.string.distance_formats_suffix_m);
            kilometerSuffix = context.getString(R.string.distance_formats_suffix_km);
            millimeterSuffix = context.getString(R.string.distance_formats_suffix_mm);
            angularSuffix = context.getString(R.string.angular_formats_suffix_ad);
            satelliteLabel = context.getString(R.string.formaters_provider_satellites);
            networkLabel = context.getString(R.string.formaters_provider_network);
            userLabel = context.getString(R.string.formaters_provider_user);
            utcLabel = context.getString(TimeZoneMode.UTC.getLabelResId());
            localLabel = context.getString(TimeZoneMode.Local.getLabelResId());
        }
    }

    /**
     * Per-instance formats built from the static patterns through toPattern, so setting suffixes
     * here does not change the shared statics. Both positive and negative suffixes are set because
     * DecimalFormat keeps them separate.
     */
    private static class Formats {

        SimpleDateFormat utcTime;
        SimpleDateFormat localTime;
        DecimalFormat wholeNumberFormat;
        DecimalFormat fractionFormat;
        DecimalFormat oneDecimalDegrees;
        DecimalFormat tenDecimalDegrees;
        /**
         * Reused by formatTime on every call.
         */
        Date date = new Date();

        Formats(Labels labels) {
            utcTime = new SimpleDateFormat(labels.utcLabel, Locale.US);
            // Only the UTC format is given an explicit zone; localTime keeps the default zone from
            // construction.
            utcTime.setTimeZone(TimeZone.getTimeZone("UTC"));
            localTime = new SimpleDateFormat(labels.localLabel, Locale.US);

            wholeNumberFormat = new DecimalFormat(Formatter.wholeFormat.toPattern());
            fractionFormat = new DecimalFormat(Formatter.groupedThreeDecimalFormat.toPattern());
            wholeNumberFormat.setDecimalFormatSymbols(Formatter.symbols);
            fractionFormat.setDecimalFormatSymbols(Formatter.symbols);
            wholeNumberFormat.setPositiveSuffix(labels.meterSuffix);
            wholeNumberFormat.setNegativeSuffix(labels.meterSuffix);
            fractionFormat.setPositiveSuffix(labels.meterSuffix);
            fractionFormat.setNegativeSuffix(labels.meterSuffix);

            oneDecimalDegrees = new DecimalFormat(Formatter.oneDecimalFormat.toPattern());
            tenDecimalDegrees = new DecimalFormat(Formatter.tenDecimalFormat.toPattern());

            oneDecimalDegrees.setDecimalFormatSymbols(Formatter.symbols);
            tenDecimalDegrees.setDecimalFormatSymbols(Formatter.symbols);

            oneDecimalDegrees.setPositiveSuffix("\u00b0");
            oneDecimalDegrees.setNegativeSuffix("\u00b0");
            tenDecimalDegrees.setPositiveSuffix("\u00b0");
            tenDecimalDegrees.setNegativeSuffix("\u00b0");
        }

    }


    public void release() {

    }
}
