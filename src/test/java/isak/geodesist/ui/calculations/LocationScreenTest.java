/*
 * Drives the location page through Start: a last known GPS location is seeded before the app
 * starts, then fixes are fed one at a time and each value is read back from the text dump. One
 * test follows fixes through geodetic, Gauss–Krüger and geocentric fields, a switch to SK-42 and
 * the icon going stale. The other changes the default time zone and the speed and angle settings
 * and checks that time, speed and bearing follow them.
 */
package isak.geodesist.ui.calculations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import isak.geodesist.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LocationScreenTest {
    private final Start app = new Start();
    /**
     * Captured when the test object is built, so stop can restore the default zone that the second
     * test replaces; otherwise later tests in the same JVM would run in GMT+07:00.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void stop() {
        app.stop();
        TimeZone.setDefault(zone);
    }


    /**
     * Takes the text after the first "\nid: " in the dump, up to the end of that line; an id that
     * is not in the dump makes the [1] index throw.
     */
    static String shown(Start app, String id) {
        return app.dump().split("\n" + id + ": ")[1].split("\n")[0];
    }

    /** Expected coordinates were computed independently with PROJ's cct (SK-42 by the GOST R 51794 steps). */
    @Test
    public void showsLastKnownFixThenEachNewFixInWgs84AndSk42() {
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(50.45);
        last.setLongitude(30.5233);
        last.setAccuracy(30);
        last.setTime(1000000000000L);
        shadowOf(app.locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        app.waitSeconds(60); // the device has been up a while
        app.startAccepted();
        app.tap("ic_action_location_gray");
        assertEquals("N 50° 27' 0\"", shown(app, "geoLatitudeTextView"));

        app.fix(55.7522, 37.6156, 150, 5, 1.5f, 45, LocationManager.GPS_PROVIDER);
        assertTrue(app.dump().contains("<ic_action_location_green>"));
        // 0.7522° × 60 = 45.132', and 0.132' × 60 = 7.92".
        assertEquals("N 55° 45' 7.92\"", shown(app, "geoLatitudeTextView"));
        assertEquals("6 181 841.209 m", shown(app, "gkXTextView"));
        assertEquals("2 849 875.402 m", shown(app, "xyzXTextView"));
        assertEquals("Satellites", shown(app, "locationProviderTextView"));
        // The speed argument is in m/s: 1.5 m/s × 3.6 = 5.4 km/h, shown rounded to 5.
        assertEquals("5 km/h", shown(app, "locationVelocityTextView"));
        assertEquals("45° 0'", shown(app, "locationBearingTextView"));

        app.tap("ic_action_expand");
        app.tap("ic_action_system");
        app.tap("systemButton");
        app.tap("SK-42");
        assertTrue(shown(app, "gkXTextView").startsWith("6 181 942.4"));
        assertTrue(shown(app, "gkYTextView").startsWith("413 190.82"));
        assertEquals("145.454 m", shown(app, "geoAltitudeTextView"));

        app.fix(59.9386, 30.3141, 20, 20, 0, 0, LocationManager.GPS_PROVIDER);
        assertTrue(app.dump().contains("<ic_action_location_yellow>"));
        // Longitude 30.3141° lies in the six-degree band 30°–36°, which is zone 6.
        assertEquals("6", shown(app, "gkZoneTextView"));
        assertTrue(shown(app, "gkXTextView").startsWith("6 650 392.46"));
        assertTrue(shown(app, "gkYTextView").startsWith("350 000.11"));
        assertEquals("20", shown(app, "locationAccuracyTextView"));

        app.waitSeconds(6);
        assertTrue(app.dump().contains("<ic_action_location_gray>"));
    }

    /** A screen tall enough to show the time zone and speed settings. */
    @Test
    @Config(qualifiers = "w360dp-h1600dp-port-mdpi")
    public void followsTheChosenTimeZoneSpeedUnitAndAngleFormat() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+07:00"));
        app.startAccepted();
        app.fix(55.7522, 37.6156, 150, 5, 10, 90, LocationManager.GPS_PROVIDER);
        app.tap("ic_action_location_green");
        String local = shown(app, "timeTextView");
        assertEquals("36 km/h", shown(app, "locationVelocityTextView"));

        app.tap("ic_action_menu");
        app.tap("menuItemSettings");
        app.tap("Time zone");
        app.tap("UTC");
        app.tap("Speed");
        app.tap("Metres per second");
        app.tap("Angles");
        app.tap("Angular mils (DU)");
        app.back();
        String utc = shown(app, "timeTextView");
        assertTrue(utc.endsWith(" UTC") && !local.endsWith(" UTC"));
        // Characters 11–12 of both time strings hold the hour. Adding 24 before the modulo keeps
        // the difference positive when the two times fall on different days: local 03 and UTC 20
        // give −17 + 24 = 7.
        int hours = Integer.parseInt(local.substring(11, 13)) - Integer.parseInt(utc.substring(11, 13));
        assertEquals(7, (hours + 24) % 24);
        assertEquals("10 m/s", shown(app, "locationVelocityTextView"));
        // 90° is a quarter turn, and a quarter of 6000 mils is 1500, shown as "15-00".
        assertEquals("15-00 DU", shown(app, "locationBearingTextView"));
    }
}
