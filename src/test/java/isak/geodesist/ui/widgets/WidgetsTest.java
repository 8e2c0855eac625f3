/*
 * Tests the coordinate, angle, distance and date-time widgets through their long-press menus, edit
 * dialogs and detail views. The tests drive them with the scripted steps of CalculationsTest. Copy
 * and Paste share one clipboard across calculation pages, so a value copied on one page is pasted
 * on another. Some tests also check that values survive an app restart. Others build the editor
 * views directly to check how typed text and set values interact. The default time zone is changed
 * by one test and restored after every test.
 */
package isak.geodesist.ui.widgets;

import static isak.geodesist.ui.calculations.CalculationsTest.angle;
import static isak.geodesist.ui.calculations.CalculationsTest.distance;
import static isak.geodesist.ui.calculations.CalculationsTest.open;
import static isak.geodesist.ui.calculations.CalculationsTest.point;
import static isak.geodesist.ui.calculations.CalculationsTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.TextView;

import isak.geodesist.Start;
import isak.geodesist.format.AngleFormat;
import isak.geodesist.format.CoordinateFormat;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.format.SignMode;
import isak.geodesist.format.SignStyle;
import isak.geodesist.format.SpeedUnit;
import isak.geodesist.format.TimeZoneMode;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.Distance;
import isakov.android.isak.geodesist.R;

import java.util.TimeZone;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The value widgets' menus and dialogs as the calculation pages use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * A fresh app per test instance; stop() shuts it down after each test.
     */
    private final Start app = new Start();
    /**
     * The JVM's default zone, saved so it can be restored after a test that changes the
     * process-wide default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void stop() {
        app.stop();
        TimeZone.setDefault(zone);
    }

    private String menu(String widget, String item) {
        // Opens a widget's context menu by long-pressing it, taps one item and returns the toast
        // shown last. That toast is a message only for items that show one.
        run(app, "longpress " + widget, "tap " + item);
        return app.lastToast();
    }

    private <T> T widget(String id) {
        // The unchecked cast lets callers pick the widget type; a wrong type fails with
        // ClassCastException where the value is used.
        @SuppressWarnings("unchecked") T view = (T) app.find(id);
        return view;
    }

    private double degrees(String id) {
        // Angles are stored in radians and compared here in degrees.
        return Math.toDegrees(this.<AngleWidget>widget(id).getAngle().radians);
    }

    private double latitude(String id) {
        // Reads the widget's latitude converted to WGS-84, whatever datum the widget keeps its
        // point in.
        return Math.toDegrees(this.<CoordinatesWidget>widget(id).getLocation().getCoordinates().geodeticOf(Datum.WGS84).latitude);
    }

    private void assertShows(String... lines) {
        String screen = app.dump();
        // Passes the whole screen dump as the failure message, so a missing line shows what was
        // actually displayed.
        for (String line : lines) assertTrue(screen, screen.contains(line));
    }

    @Test
    public void coordinatesWidgetMenu() {
        open(app, "ic_action_dgp");
        assertEquals("There are no coordinates to paste.", menu("srcCoordinatesWidget", "Paste"));
        // Feeds a location fix so that "Current location" has something to use; the first two
        // arguments are latitude and longitude.
        app.fix(59.9386, 30.3141, 20, 5, 0, 0, "gps");
        menu("srcCoordinatesWidget", "Current location");
        assertEquals(59.9386, latitude("srcCoordinatesWidget"), 1e-9);
        // Typing nothing into the latitude field leaves the input invalid. The dialog then shows a
        // toast and stays open instead of closing.
        run(app, "longpress srcCoordinatesWidget", "tap Edit", "tap geoDegrRadioButton", "type geoLatitudeDegrEditText",
                "tap positiveButton");
        assertEquals("Enter valid coordinates.", app.lastToast());
        assertNotNull(app.dialog());
        app.back();
        run(app, "longpress srcCoordinatesWidget", "tap Save as a new mark", "type markNameEditText Petersburg",
                "tap positiveButton");
        menu("srcCoordinatesWidget", "Clear");
        assertFalse(this.<CoordinatesWidget>widget("srcCoordinatesWidget").hasMark());
        // Choosing the stored mark restores the mark itself, so getMark returns its name and not
        // only its coordinates.
        run(app, "longpress srcCoordinatesWidget", "tap Choose a stored mark", "tap Petersburg");
        assertEquals("Petersburg", this.<CoordinatesWidget>widget("srcCoordinatesWidget").getMark().getName());
        assertEquals("Copied.", menu("srcCoordinatesWidget", "Copy"));
        app.tap("ic_action_igp");
        // Paste works on another page, showing that the copy carries over between pages.
        menu("startCoordinatesWidget", "Paste");
        app.tap("startCoordinatesWidget");
        // 59.9386° gives 56.316', which gives 18.96": the detail view shows the pasted point in
        // degrees, minutes and seconds.
        assertShows("markNameTextView: Petersburg", "geoLatitudeTextView: N 59° 56' 18.96\"");
    }

    @Test
    public void angleWidgetMenuEditsInEachUnitAndShowsAllThree() {
        open(app, "ic_action_dgp");
        assertEquals("There is no angle to paste.", menu("azimuthWidget", "Paste"));
        run(app, "longpress azimuthWidget", "tap Edit", "tap angleDmsRadioButton", "type angleDmsDegrEditText 45",
                "type angleDmsMinEditText 30", "type angleDmsSecEditText 36", "tap positiveButton");
        // 45° 30' 36" is 45 + 0.5 + 0.01 = 45.51°.
        assertEquals(45.51, degrees("azimuthWidget"), 1e-12);
        run(app, "longpress azimuthWidget", "tap Edit", "tap angleAlidadRadioButton", "type angleAlidadBigEditText 7",
                "type angleAlidadLittleEditText 50", "tap positiveButton");
        // 7-50 is 750 units and equals 45°, which makes a full turn 6000 units.
        assertEquals(45, degrees("azimuthWidget"), 1e-12);
        // Text that is not a number is refused with a toast, and the dialog stays open.
        run(app, "longpress azimuthWidget", "tap Edit", "tap angleDegrRadioButton", "type angleDegrEditText north-east",
                "tap positiveButton");
        assertEquals("The angle is not valid.", app.lastToast());
        assertNotNull(app.dialog());
        run(app, "back", "tap azimuthWidget");
        // The detail view shows the one stored angle in all three units at once.
        assertShows("degrTextView: 45°", "dmsTextView: 45° 0' 0\"", "adTextView: 7-50 DU");
        app.back();
        assertEquals("Copied.", menu("azimuthWidget", "Copy"));
        // Switching the representation brings up the page that has the elevation widget, which
        // then takes the copied azimuth.
        run(app, "tap ic_action_system", "tap representationButton", "tap Gauss–Krüger");
        menu("elevationWidget", "Paste");
        assertEquals(45, degrees("elevationWidget"), 1e-12);
        menu("elevationWidget", "Clear");
        assertFalse(this.<AngleWidget>widget("elevationWidget").hasAngle());
    }

    @Test
    public void distanceWidgetMenuCopiesAResultIntoAnInput() {
        open(app, "ic_action_igp");
        point(app, "startCoordinatesWidget", 55.7522, 37.6156, 150);
        point(app, "endCoordinatesWidget", 59.9386, 30.3141, 20);
        app.tap("distanceWidget");
        // The same Moscow–Petersburg distance as the geodesic test, grouped by thousands and split
        // into km, m and mm.
        assertShows("metersTextView: 636 018.875", "kilometersTextView: 636 km 18 m 875 mm");
        app.back();
        assertEquals("Copied.", menu("distanceWidget", "Copy"));
        app.tap("ic_action_dgp");
        menu("distanceWidget", "Paste");
        // The copy keeps more precision than the 636 018.875 shown, so the pasted value matches
        // 636018.8745 within a millimetre.
        assertEquals(636018.8745, this.<DistanceWidget>widget("distanceWidget").getDistance().meters, 0.001);
        menu("distanceWidget", "Clear");
        assertFalse(this.<DistanceWidget>widget("distanceWidget").hasDistance());
        // Negative distances are accepted as input values.
        distance(app, "heightWidget", "-2.5");
        assertEquals(-2.5, this.<DistanceWidget>widget("heightWidget").getDistance().meters, 0);
    }

    @Test
    public void dateTimeWidgetEditsInLocalTimeAndShowsBoth() {
        // Sets a zone at UTC+3, so that local noon maps to 09:00 UTC; stop() restores the previous
        // default.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        open(app, "ic_action_sun");
        assertEquals("There is no time to paste.", menu("dateTimeWidget", "Paste"));
        run(app, "longpress dateTimeWidget", "tap Edit", "tap ltzRadioButton", "pick datePicker 2026-06-21",
                "pick timePicker 12:00", "tap positiveButton");
        DateTimeWidget time = widget("dateTimeWidget");
        // The 999 ms slack covers the seconds within the picked minute.
        assertEquals(1782032400000L, time.getTime(), 999);
        app.tap("dateTimeWidget");
        assertShows("utcTextView: 21.06.2026 09:00:00 UTC", "localTextView: 21.06.2026 12:00:00");
        app.back();
        menu("dateTimeWidget", "Copy");
        menu("dateTimeWidget", "Current time");
        // "Current time" replaces the stored value; it must fall within one second of the test's
        // clock.
        assertEquals(System.currentTimeMillis(), time.getTime(), 1000);
        menu("dateTimeWidget", "Paste");
        // Paste restores the value copied before "Current time" overwrote it.
        assertEquals(1782032400000L, time.getTime(), 999);
        menu("dateTimeWidget", "Clear");
        assertFalse(time.hasTime());
        // Clearing the time leaves the azimuth widget on this page without an angle.
        assertNull(this.<AngleWidget>widget("azimuthWidget").getAngle());
    }

    @Test
    public void valuesAreKeptWhenTheAppStartsAgain() {
        open(app, "ic_action_dgp");
        point(app, "srcCoordinatesWidget", 55.7522, 37.6156, 150);
        // These inputs give a derived result point, which is checked after the restart below.
        distance(app, "distanceWidget", "10000");
        angle(app, "azimuthWidget", "45");
        app.tap("ic_action_sun");
        menu("dateTimeWidget", "Current time");
        long time = this.<DateTimeWidget>widget("dateTimeWidget").getTime();
        app.stop();
        app.start();
        // The welcome dialog returns until its box is ticked; the last sub-page opens again.
        run(app, "tap outside", "tap ic_action_expand");
        assertEquals(time, this.<DateTimeWidget>widget("dateTimeWidget").getTime());
        app.tap("ic_action_dgp");
        assertEquals(55.7522, latitude("srcCoordinatesWidget"), 1e-12);
        assertEquals(10000, this.<DistanceWidget>widget("distanceWidget").getDistance().meters, 0);
        assertEquals(45, degrees("azimuthWidget"), 1e-12);
        // The result is recomputed from the restored inputs and matches the 10 km north-east
        // direct geodesic from CoordinateConverterTest.
        assertEquals(55.8156582947, latitude("resCoordinatesWidget"), 1e-7);
    }

    @Test
    public void editorsKeepTheValueSetAfterTypingAndConvertTypedTextOnAFormatChange() {
        Context context = RuntimeEnvironment.getApplication();
        DistanceEdit distance = new DistanceEdit(context);
        // Sets the value first and then types over it, to check which of the two wins.
        distance.setDistance(Distance.fromMeters(1.23456));
        distance.setText("7");
        // A value set after typing wins over the typed text and is kept exactly, not rounded
        // through the displayed text.
        distance.setDistance(Distance.fromMeters(1.23456));
        assertEquals(1.23456, distance.getDistance().meters, 0);
        // Clearing the set value makes the editor parse the typed text again, first "5" and then
        // "50".
        distance.setDistance(null);
        distance.setText("5");
        assertEquals(5, distance.getDistance().meters, 0);
        distance.setText("50");
        assertEquals(50, distance.getDistance().meters, 0);

        GeoEdit geo = (GeoEdit) LayoutInflater.from(context).inflate(R.layout.edit_coordinates_geo, null);
        // Text is typed while the fields are in degrees-minutes-seconds format.
        geo.setFormats(formats(AngleFormat.DMS));
        ((TextView) geo.findViewById(R.id.geoLatitudeDegrEditText)).setText("55");
        ((TextView) geo.findViewById(R.id.geoLatitudeMinEditText)).setText("30");
        ((TextView) geo.findViewById(R.id.geoLongitudeDegrEditText)).setText("37");
        // Changing the format converts the typed text: 55° 30' becomes 55.5°.
        geo.setFormats(formats(AngleFormat.Degrees));
        assertEquals(55.5, Math.toDegrees(geo.getCoordinate(Datum.WGS84).geodeticOf(Datum.WGS84).latitude), 1e-9);
    }

    private static FormatSettings formats(AngleFormat angles) {
        // Only the angle format changes between calls; the other settings are held fixed.
        return new FormatSettings(CoordinateFormat.Degrees, angles, false, SignStyle.Signed, SignMode.Signed,
                TimeZoneMode.UTC, SpeedUnit.MPS);
    }

    @Test
    public void markRowKeepsTheViewStatesAndSearchBoxTakesTextBeforeItIsShown() {
        Context context = RuntimeEnvironment.getApplication();
        MarkItemWidget row = new MarkItemWidget(context);
        CheckBox box = new CheckBox(context);
        // The child copies its drawable state from the row, so the row's checked state reaches the
        // box.
        box.setDuplicateParentStateEnabled(true);
        row.addView(box);
        row.setChecked(true);
        // The row must report both the enabled and the checked state after setChecked(true).
        assertTrue(IntStream.of(row.getDrawableState()).filter(
                s -> s == android.R.attr.state_enabled || s == android.R.attr.state_checked).count() == 2);
        // There is no assertion here: the test passes as long as setting text on an unattached
        // search box does not throw.
        new SearchEditText(context).setText("gpx");
    }
}
