/*
 * Checks the bar's satellite and fix icons by finding their two names side by side in the screen
 * dump. The fix icon's colour follows the accuracy of the latest fix and turns gray 5 s after it.
 * The satellite icon follows the satellite report and whether the GPS provider is enabled.
 */
package isak.geodesist.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;

import isak.geodesist.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpsStatusIconsTest {
    private final Start app = new Start();

    @After
    public void stop() {
        app.stop();
    }

    private void assertIcons(String satellite, String fix) {
        String dump = app.dump();
        // The satellite icon comes right before the fix icon in the dump.
        assertTrue(dump, dump.contains("<ic_action_satellite_" + satellite + ">\n<ic_action_location_" + fix + ">\n"));
    }

    private void fix(float accuracy) {
        // Only the accuracy varies; position, speed and bearing stay fixed.
        app.fix(55, 37, 0, accuracy, 0, 0, LocationManager.GPS_PROVIDER);
    }

    @Test
    public void fixIconShowsAccuracyAndTurnsGray5sAfterTheLatestFix() {
        app.startAccepted();
        assertIcons("none", "gray");
        fix(9.4f);
        // As checked here, an accuracy of 9.4 is green, 9.5 to 49.4 is yellow and 49.5 is red.
        assertIcons("none", "green");
        app.waitSeconds(3);
        fix(9.5f);
        assertIcons("none", "yellow");
        app.waitSeconds(2.5);
        fix(49.4f);
        assertIcons("none", "yellow");
        app.waitSeconds(2.4);
        // This is 7.9 s after the first fix, but only 2.4 s after the latest one, so the icon is
        // still yellow.
        assertIcons("none", "yellow");
        fix(49.5f);
        assertIcons("none", "red");
        app.waitSeconds(5);
        assertIcons("none", "gray");
        fix(5);
        assertIcons("none", "green");
        app.waitSeconds(5);
        assertIcons("none", "gray");
    }

    @Test
    public void satelliteIconShowsGpsOffNoneUsedAndUsed() {
        app.startAccepted();
        app.satellites(new double[] {5, 40, 60, 120, 0});
        assertIcons("none", "gray");
        // Only the last value differs from the call above, and it moves the icon from none to
        // exist.
        app.satellites(new double[] {5, 40, 60, 120, 1});
        assertIcons("exist", "gray");
        app.provider(LocationManager.GPS_PROVIDER, false);
        assertIcons("disabled", "gray");
        app.provider(LocationManager.GPS_PROVIDER, true);
        // Re-enabling the provider gives none, not the earlier exist.
        assertIcons("none", "gray");
    }
}
