/*
 * Drives the direct-problem, inverse-problem, zone-change and sun pages through the harness's
 * script lines (tap, longpress, type, pick). Values are entered through each widget's Edit dialog,
 * and results are read back from the widgets' own values or their displayed text. Choosing a datum
 * or a representation in the system widget switches which input and result widgets the page shows
 * and the datum its results are in. The expected figures come from the references in the comments
 * and are held to tolerances in metres or degrees.
 */
package isak.geodesist.ui.calculations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import isak.geodesist.Start;
import isak.geodesist.ui.widgets.AngleWidget;
import isak.geodesist.ui.widgets.CoordinatesWidget;
import isak.geodesist.ui.widgets.DateTimeWidget;
import isak.geodesist.ui.widgets.DistanceWidget;
import isak.geodesy.CoordinateConverter.CartesianPoint;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.CoordinateConverter.GeodeticPoint;
import isak.geodesy.CoordinateConverter.ProjectedPoint;

import isakov.android.isak.geodesist.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The four calculation pages driven as a user does. References: PROJ 9.1.1 (geod, cct, proj; Gauss-Kruger as
 * +proj=tmerc +k=1 +x_0=0, SK-42 through the app's own Helmert, as in CoordinateConverterTest) and NOAA's solar
 * position algorithm (AstronomyTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculationsTest {
    /**
     * One millimetre in metres; the usual tolerance for projected and Cartesian values.
     */
    static final double MM = 0.001;
    private final Start app = new Start();

    @After
    public void stop() {
        app.stop();
    }

    /** Script lines, as the start runs them. */
    public static void run(Start app, String... lines) {
        try {
            for (String line : lines) app.exec(line);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app, passes the first-start dialogs and opens a calculation sub-page by its button. */
    public static void open(Start app, String page) {
        app.startAccepted();
        // The calculation sub-page buttons only appear after the bar is expanded.
        run(app, "tap ic_action_calculations",
                "tap ic_action_expand", "tap " + page);
    }

    /** Types a geodetic point (decimal degrees) into a coordinates widget through its Edit dialog. */
    public static void point(Start app, String widget, double lat, double lon, double h) {
        // Always switches the dialog to geodetic degrees, so the same input works even after
        // Gauss–Krüger or Geocentric has been chosen for the page.
        run(app, "longpress " + widget, "tap Edit", "tap representationButton", "tap Geodetic", "tap geoDegrRadioButton",
                "type geoLatitudeDegrEditText " + lat, "type geoLongitudeDegrEditText " + lon,
                "type geoAltitudeEditText " + h, "tap positiveButton");
    }

    public static void distance(Start app, String widget, String meters) {
        // Takes the metres as text and types them as given.
        run(app, "longpress " + widget, "tap Edit", "type DistanceEdit " + meters, "tap positiveButton");
    }

    public static void angle(Start app, String widget, String degrees) {
        // Picks decimal-degree entry before typing, so the text is read as degrees.
        run(app, "longpress " + widget, "tap Edit", "tap angleDegrRadioButton", "type angleDegrEditText " + degrees,
                "tap positiveButton");
    }

    /** Picks a datum (systemButton) or a representation (representationButton) in the system widget. */
    static void choose(Start app, String button, String item) {
        // Taps the system toggle only when the button is missing from the dump, that is, when the
        // widget is not already open.
        if (!app.dump().contains(button + ":")) app.tap("ic_action_system");
        run(app, "tap " + button, "tap " + item);
    }

    GeodeticPoint geo(String widget, Datum datum) {
        // Converts the widget's location into the requested datum, so a result can be checked in
        // the datum the page is set to.
        return ((CoordinatesWidget) app.find(widget)).getLocation().getCoordinates().geodeticOf(datum);
    }

    ProjectedPoint projected(String widget) {
        // Always the WGS84 Gauss–Krüger point, with its zone.
        return ((CoordinatesWidget) app.find(widget)).getLocation().getCoordinates().projectedOf(Datum.WGS84);
    }

    double degrees(String widget) {
        return Math.toDegrees(((AngleWidget) app.find(widget)).getAngle().radians);
    }

    double meters(String widget) {
        return ((DistanceWidget) app.find(widget)).getDistance().meters;
    }

    String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    static void assertPlace(double lat, double lon, double h, GeodeticPoint p, double tolerance) {
        // Turns the metre tolerance into degrees: about 111 km per degree of latitude, and about
        // 62 km per degree of longitude near 56° N (111 × cos 56°). So 0.01 m is about 9e-8°
        // north.
        assertEquals("north", lat, Math.toDegrees(p.latitude), tolerance / 111000);
        assertEquals("east", lon, Math.toDegrees(p.longitude), tolerance / 62000);
        assertEquals("up", h, p.height, tolerance);
    }

    /** A GkView's zone, northing and easting as shown (the easting with the 500 000 m false easting). */
    void assertShown(String gkView, int zone, double northing, double easting, double tolerance) {
        View view = app.find(gkView);
        int[] ids = {R.id.gkZoneTextView, R.id.gkXTextView, R.id.gkYTextView};
        double[] expected = {zone, northing, easting};
        for (int i = 0; i < 3; i++) {
            // Turns a display such as "−6 184 538.273 m" into "-6184538.273": the minus sign
            // becomes a hyphen, then everything but digits, dots and hyphens is dropped.
            String shown = ((TextView) view.findViewById(ids[i])).getText().toString().replace('−', '-');
            assertEquals(expected[i], Double.parseDouble(shown.replaceAll("[^0-9.-]", "")), tolerance);
        }
    }

    @Test
    public void directProblemFromTypedInput() {
        open(app, "ic_action_dgp");
        point(app, "srcCoordinatesWidget", 55.7522, 37.6156, 150);
        run(app, "longpress distanceWidget", "tap Edit", "type DistanceEdit ten km", "tap positiveButton");
        // Text that is not a number is refused with a toast, and the dialog stays open so the
        // value can be retyped.
        assertEquals("The distance is not valid.", app.lastToast());
        assertNotNull("the dialog stays open", app.dialog());
        run(app, "type DistanceEdit 10000", "tap positiveButton");
        angle(app, "azimuthWidget", "45");
        distance(app, "heightWidget", "5");
        // geod +ellps=WGS84: 55.8156582947 37.7283952456, back azimuth -134.9067270064
        assertPlace(55.8156582947, 37.7283952456, 155, geo("resCoordinatesWidget", Datum.WGS84), 0.01);
        // The reference gives the back azimuth as a negative angle, while the widget holds 0 to
        // 360°, so −134.907° is checked as 225.093°.
        assertEquals(360 - 134.9067270064, degrees("reverseAzimuthWidget"), 1e-6);
        assertTrue(app.dump().contains("geoLatitudeTextView: N 55° 48' 56.3698"));
    }

    @Test
    public void directProblemInEachRepresentationFollowsTheDatum() {
        open(app, "ic_action_dgp");
        point(app, "srcCoordinatesWidget", 55.7522, 37.6156, 150);
        distance(app, "distanceWidget", "10000");
        angle(app, "azimuthWidget", "45");
        // Switching the datum recomputes the result from the source expressed in SK-42.
        choose(app, "systemButton", "SK-42");
        // The source in SK-42 is 55.7521573938 37.6174742683 145.4542; geod +ellps=krass from there:
        // 55.8156146130 37.7302675165, back azimuth -134.9067287073.
        assertPlace(55.8156146130, 37.7302675165, 145.4542, geo("resCoordinatesWidget", Datum.SK42), 0.01);
        assertEquals(360 - 134.9067287073, degrees("reverseAzimuthWidget"), 1e-6);

        // Gauss-Kruger: a 30 km grid line east from 2.9 deg east of zone 7's meridian ends in zone 8.
        choose(app, "systemButton", "WGS-84");
        choose(app, "representationButton", "Gauss–Krüger");
        point(app, "srcCoordinatesWidget", 55.75, 41.9, 100);
        distance(app, "distanceWidget", "30000");
        angle(app, "gridAzimuthWidget", "90");
        angle(app, "elevationWidget", "0");
        // proj lon_0=39: 6184538.2732 182076.8310; 30 km east of it, projected with lon_0=45: 6182488.1141 -164744.2764
        ProjectedPoint end = projected("resCoordinatesWidget");
        assertEquals(8, end.zone);
        assertEquals(6182488.1141, end.northing, MM);
        assertEquals(-164744.2764, end.easting, MM);
        // gkszView shows the end in the start's zone 7: 182 076.8310 + 30 000 = 212 076.8310, plus
        // the 500 000 m false easting.
        assertShown("gkszView", 7, 6184538.2732, 212076.8310 + 500000, MM);
        // The vertical angle raises the end by d sin(a) and shortens the plane step to d cos(a).
        angle(app, "elevationWidget", "30");
        // 30 000 × sin 30° = 15 000 m is added to the 100 m start height.
        assertEquals(100 + 15000, projected("resCoordinatesWidget").height, MM);
        // The plane step shrinks to 30 000 × cos 30° ≈ 25 980.76 m.
        assertShown("gkszView", 7, 6184538.2732, 182076.8310 + 500000 + 30000 * Math.cos(Math.toRadians(30)), MM);

        // Geocentric: theta from +Z, phi from +X towards +Y; 1 km at theta 90, phi 90 adds 1 km to Y in SK-42.
        point(app, "srcCoordinatesWidget", 55.7522, 37.6156, 150);
        choose(app, "systemButton", "SK-42");
        choose(app, "representationButton", "Geocentric");
        distance(app, "distanceWidget", "1000");
        angle(app, "thetaWidget", "90");
        angle(app, "phiWidget", "90");
        // cct with the app's SK-42 Helmert: 2849851.9635 2196066.4084 5249174.5024
        CartesianPoint xyz = ((CoordinatesWidget) app.find("resCoordinatesWidget")).getLocation().getCoordinates()
                .cartesianOf(Datum.SK42);
        assertEquals(2849851.9635, xyz.x, MM);
        // Theta 90 and phi 90 point along +Y, so only y changes, by the full 1000 m.
        assertEquals(2196066.4084 + 1000, xyz.y, MM);
        assertEquals(5249174.5024, xyz.z, MM);
    }

    @Test
    public void inverseProblemBetweenPastedAndTypedPoints() {
        open(app, "ic_action_dgp");
        point(app, "srcCoordinatesWidget", 55.7522, 37.6156, 150);
        // Copies the direct page's source and pastes it as the inverse page's start, so both pages
        // hold the same point.
        run(app, "longpress srcCoordinatesWidget", "tap Copy", "tap ic_action_igp", "longpress startCoordinatesWidget",
                "tap Paste");
        point(app, "endCoordinatesWidget", 59.9386, 30.3141, 20);
        // geod -I +ellps=WGS84: az12 -39.8733896636, az21 133.9385499396, 636018.874517 m
        assertEquals(636018.8745, meters("distanceWidget"), MM);
        assertEquals(360 - 39.8733896636, degrees("azimuthWidget"), 1e-6);
        assertEquals(133.9385499396, degrees("reverseAzimuthWidget"), 1e-6);
        // The height difference is end minus start, 20 − 150 = −130, and is checked exactly.
        assertEquals(-130, meters("heightWidget"), 1e-9);
        // The distance is shown split into km, m and mm: 636 018.875 m becomes 636 km 18 m 875 mm.
        assertTrue(app.dump().contains("textView: 636 km 18 m 875 mm"));
    }

    @Test
    public void inverseProblemInEachRepresentationFollowsTheDatum() {
        open(app, "ic_action_igp");
        point(app, "startCoordinatesWidget", 55.7522, 37.6156, 150);
        point(app, "endCoordinatesWidget", 59.9386, 30.3141, 20);
        choose(app, "systemButton", "SK-42");
        // Both points in SK-42 (cct), then geod -I +ellps=krass: -39.87158589 133.94067628 636019.9330
        assertEquals(636019.933, meters("distanceWidget"), MM);
        assertEquals(360 - 39.87158589, degrees("azimuthWidget"), 1e-6);
        assertEquals(133.94067628, degrees("reverseAzimuthWidget"), 1e-6);
        // Both heights are in SK-42, so the difference is 5.9153 − 145.4542 ≈ −139.5389 m.
        assertEquals(5.9153 - 145.4542, meters("heightWidget"), MM);

        // The end lies in zone 6 and is measured in the start's zone 7. proj lon_0=39:
        // start 6181841.2090 -86925.3170, end 6679117.8300 -484639.9609.
        choose(app, "systemButton", "WGS-84");
        choose(app, "representationButton", "Gauss–Krüger");
        assertEquals(636758.1901, meters("distance3dWidget"), MM);
        assertEquals(636758.1768, meters("distance2dWidget"), MM);
        assertEquals(321.3476854898, degrees("gridAzimuthWidget"), 1e-6);
        // The reference angle is in arcseconds, so −42.11" is divided by 3600 to give degrees.
        assertEquals(-42.1108443 / 3600, degrees("elevationWidget"), 1e-8);

        // cct +proj=cart: start 2849875.4024 2195935.8902 5249088.7119, end 2765090.1013 1616701.1486 5497070.9289
        choose(app, "representationButton", "Geocentric");
        assertEquals(635764.5894, meters("distanceWidget"), MM);
        assertEquals(67.0421702875, degrees("thetaWidget"), 1e-6);
        assertEquals(-98.3275137000, degrees("phiWidget"), 1e-6);
    }

    @Test
    public void zoneChangeToTheNextZone() {
        open(app, "ic_action_gkz");
        point(app, "sourceCoordinatesWidget", 55.7522, 37.6156, 150);
        // Longitude 37.6156° lies between 36° and 42°, so the source's own zone is 7.
        assertEquals("7", text("valueTextView"));
        app.tap("plusButton");
        // proj lon_0=45 +x_0=500000: 6205702.9361 36796.0278
        assertShown("resultGkView", 8, 6205702.9361, 36796.0278, MM);
        // First-order convergence (L - L0) sin B; proj -V gives -6.1148 deg for the exact one.
        assertEquals((37.6156 - 45) * Math.sin(Math.toRadians(55.7522)), degrees("resultConvergenceWidget"), 1e-9);
    }

    @Test
    public void zoneChangeWrapsFollowsTheDatumAndOpensInTheOwnZone() {
        open(app, "ic_action_gkz");
        point(app, "sourceCoordinatesWidget", 55.7522, 37.6156, 150);
        for (int i = 0; i < 6; i++) app.tap("minusButton");
        assertEquals("1", text("valueTextView"));
        app.tap("minusButton");
        // Six minus taps take 7 down to 1, and one more wraps to 60.
        assertEquals("60", text("valueTextView"));
        assertTrue(app.dump().contains("gkZoneTextView: 60"));
        // The first plus tap wraps 60 back to 1, and seven more reach 8.
        for (int i = 0; i < 8; i++) app.tap("plusButton");
        choose(app, "systemButton", "SK-42");
        // cct with the app's SK-42 Helmert, then tmerc lon_0=45 +x_0=500000 +ellps=krass: 6205794.3450 36905.1587
        assertShown("resultGkView", 8, 6205794.3450, 36905.1587, 2 * MM);
        app.restart();
        // After a restart the page opens in the source's own zone 7, not the 8 chosen before.
        assertEquals("7", text("valueTextView"));
        assertTrue(app.dump().contains("gkZoneTextView: 7"));
    }

    @Test
    public void sunAtTypedPlaceAndTime() {
        open(app, "ic_action_sun");
        point(app, "coordinatesWidget", 55.7522, 37.6156, 150);
        run(app, "longpress dateTimeWidget", "tap Edit", "tap utcRadioButton", "pick datePicker 1969-06-21",
                "pick timePicker 09:00", "tap positiveButton");
        // The first date is refused with a toast and the dialog stays open, so only the date is
        // changed before confirming again.
        assertEquals("The date or time is not valid.", app.lastToast());
        run(app, "pick datePicker 2026-06-21", "tap positiveButton");
        // The pickers hold whole minutes; the milliseconds of the dialog's opening time stay (left as is).
        assertEquals(1782032400000L, ((DateTimeWidget) app.find("dateTimeWidget")).getTime(), 999);
        // NOAA: az 166.663, el 57.173 (the app's low-precision orbit is held to 0.1 deg)
        double azimuth = degrees("azimuthWidget");
        assertEquals(166.663, azimuth, 0.1);
        assertEquals(57.173, degrees("elevationWidget"), 0.1);
        assertTrue("the sky drawing has the sun's line", sunLine(azimuth));
        // 20° away from the sun's azimuth there is no sun line.
        assertFalse(sunLine(azimuth + 20));
        // Grid azimuth in Gauss-Kruger: the true azimuth less the convergence (-1.1444 deg, proj -V).
        choose(app, "representationButton", "Gauss–Krüger");
        assertEquals("Sun grid azimuth", text("azimuthTextView"));
        // The convergence here is −1.14443°, so subtracting it raises the azimuth by 1.14443°.
        assertEquals(azimuth + 1.14443, degrees("azimuthWidget"), 1e-4);
        assertTrue(sunLine(azimuth + 1.14443));
    }

    /** Whether the sky drawing has the sun's line (orange while it is above the horizon) at this azimuth. */
    boolean sunLine(double azimuth) {
        View view = app.find("sunDrawingView");
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Samples a point at 0.36 of the width from the centre, with azimuth measured clockwise
        // from straight up. For example, azimuth 90° gives x = width/2 + r at mid-height. The 3×3
        // neighbourhood allows for rounding of the drawn line.
        double r = 0.45 * view.getWidth() * 0.8;
        int x = (int) Math.round(view.getWidth() / 2.0 + r * Math.sin(Math.toRadians(azimuth)));
        int y = (int) Math.round(view.getHeight() / 2.0 - r * Math.cos(Math.toRadians(azimuth)));
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) if (bitmap.getPixel(x + i, y + j) == 0xFFF57C00) return true;
        }
        return false;
    }

    @Test
    public void sunFollowsLiveLocationWhileToggledOn() {
        open(app, "ic_action_sun");
        app.fix(59.9386, 30.3141, 20, 5, 0, 0, "gps");
        // While toggled on, the widget takes the latest fix's position, and its time yields a
        // result.
        app.tap("getFromGpsView");
        assertEquals("Using location", text("getFromGpsTextView"));
        assertPlace(59.9386, 30.3141, 20, geo("coordinatesWidget", Datum.WGS84), MM);
        assertNotNull("the fix's time gives a result", ((AngleWidget) app.find("elevationWidget")).getAngle());
        // A new fix moves the point while the toggle is on.
        app.fix(55.7522, 37.6156, 150, 5, 0, 0, "gps");
        assertPlace(55.7522, 37.6156, 150, geo("coordinatesWidget", Datum.WGS84), MM);
        app.tap("getFromGpsView");
        app.fix(59.9386, 30.3141, 20, 5, 0, 0, "gps");
        // With the toggle off, a later fix leaves the last point in place.
        assertPlace(55.7522, 37.6156, 150, geo("coordinatesWidget", Datum.WGS84), MM);
        assertEquals("Use location", text("getFromGpsTextView"));
    }
}
