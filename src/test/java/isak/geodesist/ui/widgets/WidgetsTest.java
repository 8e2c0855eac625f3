package isak.geodesist.ui.widgets;

import static isak.geodesist.ui.calculations.CalculationsTest.angle;
import static isak.geodesist.ui.calculations.CalculationsTest.distance;
import static isak.geodesist.ui.calculations.CalculationsTest.open;
import static isak.geodesist.ui.calculations.CalculationsTest.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import isak.geodesist.Start;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.CoordinateConverter.GeodeticPoint;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The value widgets' menus and dialogs as the calculation pages use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Start app = new Start();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void stop() {
        app.stop();
        TimeZone.setDefault(zone);
    }

    private String menu(String widget, String item) {
        app.longPress(widget);
        app.tap(item);
        return app.lastToast();
    }

    private double degrees(String widget) {
        return Math.toDegrees(((AngleWidget) app.find(widget)).getAngle().radians);
    }

    private GeodeticPoint geo(String widget) {
        return ((CoordinatesWidget) app.find(widget)).getLocation().getCoordinates().geodeticOf(Datum.WGS84);
    }

    @Test
    public void coordinatesWidgetMenu() {
        open(app, "ic_action_dgp");
        assertEquals("There are no coordinates to paste.", menu("srcCoordinatesWidget", "Paste"));
        app.fix(59.9386, 30.3141, 20, 5, 0, 0, "gps");
        menu("srcCoordinatesWidget", "Current location");
        assertEquals(59.9386, Math.toDegrees(geo("srcCoordinatesWidget").latitude), 1e-9);
        app.longPress("srcCoordinatesWidget");
        app.tap("Edit");
        app.tap("geoDegrRadioButton");
        app.type("geoLatitudeDegrEditText", "");
        app.tap("positiveButton");
        assertEquals("The coordinates are not valid.", app.lastToast());
        app.back();
        menu("srcCoordinatesWidget", "Save as a new mark");
        app.type("markNameEditText", "Petersburg");
        app.tap("positiveButton");
        menu("srcCoordinatesWidget", "Clear");
        assertFalse(((CoordinatesWidget) app.find("srcCoordinatesWidget")).hasMark());
        menu("srcCoordinatesWidget", "Choose a stored mark");
        app.tap("Petersburg");
        assertEquals("Petersburg", ((CoordinatesWidget) app.find("srcCoordinatesWidget")).getMark().getName());
        assertEquals("Copied.", menu("srcCoordinatesWidget", "Copy"));
        app.tap("ic_action_igp");
        menu("startCoordinatesWidget", "Paste");
        assertEquals("Petersburg", ((CoordinatesWidget) app.find("startCoordinatesWidget")).getMark().getName());
        app.tap("startCoordinatesWidget");
        String info = app.dump();
        assertTrue(info, info.contains("markNameTextView: Petersburg") && info.contains("N 59° 56' 18.96\""));
    }

    @Test
    public void angleWidgetMenuEditsInEachUnitAndShowsAllThree() {
        open(app, "ic_action_dgp");
        assertEquals("There is no angle to paste.", menu("azimuthWidget", "Paste"));
        app.longPress("azimuthWidget");
        app.tap("Edit");
        app.tap("angleDmsRadioButton");
        app.type("angleDmsDegrEditText", "45");
        app.type("angleDmsMinEditText", "30");
        app.type("angleDmsSecEditText", "36");
        app.tap("positiveButton");
        assertEquals(45.51, degrees("azimuthWidget"), 1e-12);
        app.longPress("azimuthWidget");
        app.tap("Edit");
        app.tap("angleAlidadRadioButton");
        app.type("angleAlidadBigEditText", "7");
        app.type("angleAlidadLittleEditText", "50");
        app.tap("positiveButton");
        assertEquals(45, degrees("azimuthWidget"), 1e-12);
        app.longPress("azimuthWidget");
        app.tap("Edit");
        app.tap("angleDegrRadioButton");
        app.type("angleDegrEditText", "north-east");
        app.tap("positiveButton");
        assertEquals("The angle is not valid.", app.lastToast());
        assertNotNull(app.dialog());
        app.back();
        app.tap("azimuthWidget");
        String info = app.dump();
        assertTrue(info, info.contains("degrTextView: 45°") && info.contains("dmsTextView: 45° 0' 0\"")
                && info.contains("adTextView: 7-50 DU"));
        app.back();
        assertEquals("Copied.", menu("azimuthWidget", "Copy"));
        app.tap("ic_action_system");
        app.tap("representationButton");
        app.tap("Gauss–Krüger");
        menu("elevationWidget", "Paste");
        assertEquals(45, degrees("elevationWidget"), 1e-12);
        menu("elevationWidget", "Clear");
        assertFalse(((AngleWidget) app.find("elevationWidget")).hasAngle());
    }

    @Test
    public void distanceWidgetMenuCopiesAResultIntoAnInput() {
        open(app, "ic_action_igp");
        point(app, "startCoordinatesWidget", 55.7522, 37.6156, 150);
        point(app, "endCoordinatesWidget", 59.9386, 30.3141, 20);
        app.tap("distanceWidget");
        String info = app.dump();
        assertTrue(info, info.contains("metersTextView: 636 018.875") && info.contains("kilometersTextView: 636 km 18 m 875 mm"));
        app.back();
        assertEquals("Copied.", menu("distanceWidget", "Copy"));
        app.tap("ic_action_dgp");
        menu("distanceWidget", "Paste");
        assertEquals(636018.8745, ((DistanceWidget) app.find("distanceWidget")).getDistance().meters, 0.001);
        menu("distanceWidget", "Clear");
        assertFalse(((DistanceWidget) app.find("distanceWidget")).hasDistance());
        // Only the signed height difference takes a minus sign.
        distance(app, "heightWidget", "-2.5");
        assertEquals(-2.5, ((DistanceWidget) app.find("heightWidget")).getDistance().meters, 0);
    }

    @Test
    public void dateTimeWidgetEditsInLocalTimeAndShowsBoth() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        open(app, "ic_action_sun");
        assertEquals("There is no time to paste.", menu("dateTimeWidget", "Paste"));
        app.longPress("dateTimeWidget");
        app.tap("Edit");
        app.tap("ltzRadioButton");
        app.pick("datePicker", "2026-06-21");
        app.pick("timePicker", "12:00");
        app.tap("positiveButton");
        DateTimeWidget widget = (DateTimeWidget) app.find("dateTimeWidget");
        assertEquals(1782032400000L, widget.getTime(), 999);
        app.tap("dateTimeWidget");
        String info = app.dump();
        assertTrue(info, info.contains("utcTextView: 21.06.2026 09:00:00 UTC") && info.contains("localTextView: 21.06.2026 12:00:00"));
        app.back();
        menu("dateTimeWidget", "Copy");
        menu("dateTimeWidget", "Current time");
        assertEquals(System.currentTimeMillis(), widget.getTime(), 1000);
        menu("dateTimeWidget", "Paste");
        assertEquals(1782032400000L, widget.getTime(), 999);
        menu("dateTimeWidget", "Clear");
        assertFalse(widget.hasTime());
        assertNull(((AngleWidget) app.find("azimuthWidget")).getAngle());
    }

    @Test
    public void valuesAreKeptWhenTheAppStartsAgain() {
        open(app, "ic_action_dgp");
        point(app, "srcCoordinatesWidget", 55.7522, 37.6156, 150);
        distance(app, "distanceWidget", "10000");
        angle(app, "azimuthWidget", "45");
        app.tap("ic_action_sun");
        menu("dateTimeWidget", "Current time");
        long time = ((DateTimeWidget) app.find("dateTimeWidget")).getTime();
        app.stop();
        app.start();
        app.tap("outside"); // the welcome dialog returns until its box is ticked
        app.tap("ic_action_expand");
        app.tap("ic_action_sun");
        assertEquals(time, ((DateTimeWidget) app.find("dateTimeWidget")).getTime());
        app.tap("ic_action_dgp");
        assertEquals(55.7522, Math.toDegrees(geo("srcCoordinatesWidget").latitude), 1e-12);
        assertEquals(10000, ((DistanceWidget) app.find("distanceWidget")).getDistance().meters, 0);
        assertEquals(45, degrees("azimuthWidget"), 1e-12);
        assertEquals(55.8156582947, Math.toDegrees(geo("resCoordinatesWidget").latitude), 1e-7);
    }
}
