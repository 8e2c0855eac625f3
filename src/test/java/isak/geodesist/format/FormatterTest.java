/*
 * Pins the exact strings Formatter produces for angles, latitudes, longitudes, distances, plain
 * numbers, speeds and times. The Robolectric application supplies the labels. Each test calls one
 * group of format methods in both the compact and the short form, or in each sign style, and
 * compares the full text including spacing. Negative values use MINUS, except in formatNumber and
 * the alidade form, which print an ASCII hyphen.
 */
package isak.geodesist.format;

import static org.junit.Assert.assertEquals;

import isak.geodesy.Angle;
import isak.geodesy.Angle.AngleUnit;
import isak.geodesy.Distance;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Exact output of each kind; the labels come from values/strings.xml. */
@RunWith(RobolectricTestRunner.class)
public class FormatterTest {
    /**
     * The format methods write negative values with this character instead of a hyphen, so the
     * expected strings are built from it.
     */
    private static final String MINUS = "\u2212";

    private final Formatter formatter = new Formatter(RuntimeEnvironment.getApplication());

    /**
     * deg returns the raw double from Angle.fromDegrees, which is what formatLatitude and
     * formatLongitude take. angle takes an Angle object instead.
     */
    private static double deg(double degrees) {
        return Angle.fromDegrees(degrees);
    }

    private String angle(Angle angle, CoordinateFormat format, boolean compact) {
        return formatter.formatCoordinate(angle, format, compact);
    }

    @Test
    public void anglesInDegreesDmsAndAlidadeUnits() {
        Angle degrees = Angle.fromUnit(55.7512345, AngleUnit.Degrees);
        // The compact form keeps all seven decimals. The short form rounds 55.7512345 to one
        // decimal, giving 55.8.
        assertEquals("55.7512345°", angle(degrees, CoordinateFormat.Degrees, true));
        assertEquals("55.8°", angle(degrees, CoordinateFormat.Degrees, false));
        assertEquals(MINUS + "55.8°", angle(Angle.fromUnit(-55.7512345, AngleUnit.Degrees), CoordinateFormat.Degrees, false));

        // 10° 30' 36" = 10.51°; the short form stops at minutes.
        assertEquals("10° 30' 36\"", angle(Angle.fromDms(10, 30, 36), CoordinateFormat.DMS, true));
        // The 36 seconds would make 30.6', yet the short form shows 30'. The minutes are cut, not
        // rounded.
        assertEquals("10° 30'", angle(Angle.fromDms(10, 30, 36), CoordinateFormat.DMS, false));
        // fromDms takes every part with the same sign for a negative angle. The sign is printed
        // once, in front.
        assertEquals(MINUS + "10° 30' 36.5\"", angle(Angle.fromDms(-10, -30, -36.5), CoordinateFormat.DMS, true));
        // Below one degree the sign is carried by the minutes only.
        assertEquals(MINUS + "0° 30'", angle(Angle.fromUnit(-0.5, AngleUnit.Degrees), CoordinateFormat.DMS, false));

        // Alidade units (6000 a turn) split at hundreds: 1234.6 is 12-35, or 12-34.6 in full.
        assertEquals("12-34.6 DU", angle(Angle.fromUnit(1234.6, AngleUnit.DU), CoordinateFormat.Alidad, true));
        // The short form rounds the whole value first and then splits it. 1234.6 becomes 1235,
        // giving 12-35, and 1299.6 becomes 1300, carrying into 13-00.
        assertEquals("12-35 DU", angle(Angle.fromUnit(1234.6, AngleUnit.DU), CoordinateFormat.Alidad, false));
        assertEquals("13-00 DU", angle(Angle.fromUnit(1299.6, AngleUnit.DU), CoordinateFormat.Alidad, false));
        assertEquals("-3-05 DU", angle(Angle.fromUnit(-305, AngleUnit.DU), CoordinateFormat.Alidad, false));
    }

    @Test
    public void latitudeAndLongitudeInEachSignStyle() {
        // Prefixed puts N or S before the unsigned value, and Signed uses MINUS. DMS here shows
        // seconds even when they are 0.
        assertEquals("S 33.5°", formatter.formatLatitude(deg(-33.5), SignStyle.Prefixed, AngleFormat.Degrees));
        assertEquals("N 33° 30' 0\"", formatter.formatLatitude(deg(33.5), SignStyle.Prefixed, AngleFormat.DMS));
        assertEquals(MINUS + "33.5°", formatter.formatLatitude(deg(-33.5), SignStyle.Signed, AngleFormat.Degrees));

        // West 90° as 0..360, as ±180 and with a letter.
        assertEquals("270°", formatter.formatLongitude(deg(-90), SignMode.Unsigned, AngleFormat.Degrees));
        assertEquals(MINUS + "90°", formatter.formatLongitude(deg(270), SignMode.Signed, AngleFormat.Degrees));
        assertEquals("W 90° 0' 0\"", formatter.formatLongitude(deg(270), SignMode.Prefixed, AngleFormat.DMS));
        assertEquals("E 37.6156°", formatter.formatLongitude(deg(37.6156), SignMode.Prefixed, AngleFormat.Degrees));
    }

    @Test
    public void distancesInPartsDecimalsAndWholeMetres() {
        // formatDistance splits the value into km, m and mm with spaces between thousands. 0.5678
        // m rounds to 568 mm. When the millimetre part is zero it is left out but its trailing
        // space remains, as in "567 m ".
        assertEquals("1 km 234 m 568 mm", formatter.formatDistance(1234.5678));
        assertEquals("1 234 km 567 m ", formatter.formatDistance(1234567.0));
        // -0.005 shows only the mm part. NaN prints as "?".
        assertEquals(MINUS + "5 mm", formatter.formatDistance(-0.005));
        assertEquals("?", formatter.formatDistance(Double.NaN));

        // formatDecimal shows metres with three decimals and grouped thousands. An infinite value
        // prints "?", like NaN above.
        assertEquals("1 234.568 m", formatter.formatDecimal(1234.5678));
        assertEquals(MINUS + "0.500 m", formatter.formatDecimal(-0.5));
        assertEquals("?", formatter.formatDecimal(Double.POSITIVE_INFINITY));

        // Whole metres use the same space grouping. formatCircled puts its symbol and a space
        // before the grouped value.
        assertEquals("12 345 m", formatter.formatWhole(12345));
        assertEquals(MINUS + "7 m", formatter.formatWhole(-7));
        assertEquals("\u2299 1 500 m", formatter.formatCircled(1500));

        // formatNumber keeps three decimals, so 2.0005 becomes 2.001 and -1.5 becomes -1.500. A
        // result that rounds to a whole number, such as 2.0004 to 2, is printed without decimals.
        assertEquals("2.001", Formatter.formatNumber(2.0005));
        assertEquals("-1.500", Formatter.formatNumber(-1.5));
        assertEquals("2", Formatter.formatNumber(2.0004));
    }

    @Test
    public void speedInEachUnit() {
        Distance perSecond = Distance.fromMeters(10);
        // 10 m/s is exactly 36 km/h, about 22.37 mph and about 19.44 kn. Each unit shows a whole
        // number.
        assertEquals("10 m/s", formatter.formatSpeed(perSecond, SpeedUnit.MPS));
        assertEquals("36 km/h", formatter.formatSpeed(perSecond, SpeedUnit.KMPH));
        assertEquals("22 mph", formatter.formatSpeed(perSecond, SpeedUnit.MPH));
        assertEquals("19 kn", formatter.formatSpeed(perSecond, SpeedUnit.KT));
    }

    @Test
    public void timeInUtcAndLocalZone() {
        TimeZone saved = TimeZone.getDefault();
        // The default zone is switched to GMT+03:00 and restored in finally, so later tests see
        // the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        try {
            Formatter local = new Formatter(RuntimeEnvironment.getApplication());
            long time = 1700000000000L; // 14.11.2023 22:13:20 UTC
            assertEquals("14.11.2023 22:13:20 UTC", local.formatTime(time, TimeZoneMode.UTC));
            // Local mode uses the switched default zone. Three hours ahead of UTC, 22:13:20 passes
            // midnight and becomes 01:13:20 on the next day.
            assertEquals("15.11.2023 01:13:20", local.formatTime(time, TimeZoneMode.Local));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
