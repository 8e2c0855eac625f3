/*
 * Drives the main activity through the Start harness. Before each test the harness starts the app
 * past its first-start dialogs, and after each test it stops the app. Tests act by tapping views
 * by id or label, pressing menu and back, rotating and restarting. They read results from the
 * screen's text dump and from window positions. The tests cover the menu and each page's hint,
 * format settings redrawing the location page, bar placement per orientation, and how back and
 * exit close the app.
 */
package isak.geodesist.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import isak.geodesist.Start;
import isak.geodesist.ui.widgets.ActionButton;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app shell around the pages: menu, settings, bar position and rotation, exit, back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own harness.
     */
    private final Start app = new Start();

    @Before
    public void startPastFirstDialogs() {
        // Every test below assumes the main screen is showing with no first-start dialog in the
        // way.
        app.startAccepted();
    }

    @After
    public void stop() {
        app.stop();
    }

    private String dialogTitle() {
        // Takes the second line of the dump. With a dialog up, the first line is its "[dialog]"
        // marker, so this is "Satellites" for a hint or "titleTextView: Exit" for the exit dialog.
        return app.dump().split("\n")[1];
    }

    /**
     * The first tap opens a list preference's dialog and the second picks the entry by its label.
     */
    private void pick(String preference, String entry) {
        app.tap(preference);
        app.tap(entry);
    }

    /**
     * Leaves the settings activity on top, so callers press back to return to the main screen
     * before checking the effect.
     */
    private void openSettings() {
        app.menu();
        app.tap("menuItemSettings");
    }

    /** Where the bar sits beside the workspace. */
    private String barSide() {
        int[] bar = new int[2];
        int[] work = new int[2];
        app.find("actionbarLayout").getLocationInWindow(bar);
        app.find("workspaceFrameLayout").getLocationInWindow(work);
        // Vertical offset is checked first: a bar lower than the workspace is "bottom" whatever
        // its x. For example, bar (0, 900) and workspace (0, 100) give "bottom", while bar (0, 0)
        // and workspace (0, 100) fall through every x test to "top".
        return bar[1] > work[1] ? "bottom" : bar[0] > work[0] ? "right" : bar[0] < work[0] ? "left" : "top";
    }

    @Test
    public void menuKeyAndButtonOpenTheMenuAndEachItemWorks() {
        app.menu();
        app.tap("menuItemAbout");
        // Checks the About dialog's lines in order after its marker line.
        assertTrue(app.dump().startsWith("[dialog]\nGeodesist\n1.0\nIsakov\nauthor@example.com\n"));
        app.back();
        // The same menu is reached through the bar's menu button instead of the key.
        app.tap("ic_action_menu");
        app.tap("menuItemSystemGpsSettings");
        // The GPS settings item sends exactly one intent, the system location-source settings, and
        // opens no dialog.
        assertEquals(List.of(Settings.ACTION_LOCATION_SOURCE_SETTINGS), app.sentIntents);
        assertNull(app.dialog());
        // Pairs each page's bar button with the hint title expected for that page.
        String[][] pages = {{"ic_action_satellite_none", "Satellites"}, {"ic_action_location_gray", "Current location"},
                {"ic_action_marks", "Marks"}, {"ic_action_map", "Map"}, {"ic_action_calculations", "Direct problem"},
                {"ic_action_igp", "Inverse problem"}, {"ic_action_gkz", "Zone change"}, {"ic_action_sun", "Sun position"}};
        for (String[] page : pages) {
            // The inverse-problem button is only reachable once the bar is expanded.
            if (page[0].equals("ic_action_igp")) app.tap("ic_action_expand");
            app.tap(page[0]);
            app.menu();
            app.tap("menuItemHint");
            assertEquals(page[1], dialogTitle());
            app.back();
        }
        openSettings();
        assertTrue(app.activity() instanceof SettingsActivity);
        assertTrue(app.dump().contains("title: Latitude and longitude\n"));
    }

    @Test
    public void changedFormatsRedrawThePageOnScreen() {
        app.tap("ic_action_location_gray");
        // Speed 10 m/s shows as 36 km/h and later 19 kn (10 × 3600 / 1852 ≈ 19.4). Longitude
        // −37.62 shows as W 37° 37' 12" because 0.62° × 60 = 37.2'.
        app.fix(-55.75, -37.62, 150, 5, 10, 90, "gps");
        String before = app.dump();
        for (String shown : new String[] {"geoLatitudeTextView: S 55° 45' 0\"", "geoLongitudeTextView: W 37° 37' 12\"",
                "gkYTextView: 586 653.941 m", "locationBearingTextView: 90° 0'", "locationVelocityTextView: 36 km/h"}) {
            assertTrue(shown, before.contains(shown + "\n"));
        }
        // With the default local time zone, the time carries no UTC suffix.
        assertFalse(before.contains(" UTC\n"));
        openSettings();
        pick("Latitude and longitude", "Degrees");
        pick("Latitude sign", "Plus or minus sign");
        pick("Longitude sign", "0° to 360°");
        // Turns the false easting off, so the Y of 586 653.941 m becomes 86 653.941 m.
        app.tap("Gauss–Krüger Y with false easting");
        // Bearing 90° in mils is 90 / 360 × 6000 = 1500, shown as 15-00.
        pick("Angles", "Angular mils (DU)");
        pick("Speed", "Knots");
        pick("Time zone", "UTC");
        app.back();
        String after = app.dump();
        for (String shown : new String[] {"geoLatitudeTextView: −55.75°", "geoLongitudeTextView: 322.38°",
                "gkYTextView: 86 653.941 m", "locationBearingTextView: 15-00 DU", "locationVelocityTextView: 19 kn"}) {
            assertTrue(shown, after.contains(shown + "\n"));
        }
        assertTrue(after.matches("(?s).*timeTextView: [^\n]* UTC\n.*"));
    }

    @Test
    public void barMovesWithItsSettingAndWithRotationKeepingPageAndDatumWidget() {
        assertEquals("top", barSide());
        // Ends on Top, so the portrait position is back to its default for the rest of the test.
        for (String[] position : new String[][] {{"Bottom", "bottom"}, {"Left", "left"}, {"Right", "right"}, {"Top", "top"}}) {
            openSettings();
            pick("Panel position, portrait", position[0]);
            app.back();
            assertEquals(position[1], barSide());
        }
        openSettings();
        // The landscape setting leaves the portrait layout alone until the device rotates.
        pick("Panel position, landscape", "Right");
        app.back();
        assertEquals("top", barSide());
        app.tap("ic_action_marks");
        app.tap("ic_action_expand");
        // Opens Marks with the bar expanded and the datum widget showing, so the rotations below
        // can check that the page and the widget survive recreation.
        app.tap("ic_action_system");
        app.rotate();
        assertEquals("right", barSide());
        String shown = app.dump();
        assertTrue(shown.contains("captionTextView: Marks\nsystemButton: WGS-84\n"));
        app.rotate();
        assertEquals("top", barSide());
        assertTrue(app.dump().contains("captionTextView: Marks\nsystemButton: WGS-84\n"));
    }

    @Test
    public void backCollapsesWhatIsOpenThenClosesAndExitAsksFirst() {
        app.tap("ic_action_marks");
        app.tap("ic_action_expand");
        app.tap("ic_action_delete");
        app.tap("ic_action_system");
        // Delete mode shows the check-all button. Each back press below then peels off one layer:
        // delete mode first, then the datum widget, then the expanded bar.
        assertTrue(app.dump().contains("<ic_action_check_all>"));
        app.back();
        assertFalse(app.dump().contains("<ic_action_check_all>"));
        assertTrue(app.dump().contains("systemButton: WGS-84"));
        app.back();
        // With the datum widget closed, the bar shows collapse and system buttons and a datum text
        // view in place of the datum button.
        assertTrue(app.dump().contains("<ic_action_collapse>\n<ic_action_system>"));
        assertTrue(app.dump().contains("systemTextView: WGS-84"));
        app.back();
        assertTrue(app.dump().contains("<ic_action_expand>"));
        app.tap("ic_action_map");
        app.tap("ic_action_expand");
        app.tap("ic_action_map_new_mark");
        // The new-mark pin stays active after its tap. Back clears it but leaves the bar expanded.
        ActionButton pin = (ActionButton) app.find("ic_action_map_new_mark");
        assertTrue(pin.isActive());
        app.back();
        assertFalse(pin.isActive());
        assertTrue(app.dump().contains("<ic_action_collapse>"));
        app.back();
        assertFalse(app.activities.isEmpty());
        app.back();
        assertTrue(app.activities.isEmpty());
        // Closing by back finishes the activities but leaves the service running, unlike a
        // confirmed exit below.
        assertNotNull(app.service);

        app.restart();
        app.tap("ic_action_exit");
        assertEquals("titleTextView: Exit", dialogTitle());
        app.tap("Cancel");
        // Cancelling the exit dialog keeps both the activity and the service.
        assertFalse(app.activity().isFinishing());
        assertNotNull(app.service);
        app.tap("ic_action_exit");
        app.tap("positiveButton");
        assertTrue(app.activities.isEmpty());
        // Confirming the exit finishes every activity and drops the service.
        assertNull(app.service);

        // Restarted in landscape with the bar scrolled to Marks: back scrolls it home, then closes.
        app.restart();
        app.tap("outside");
        app.rotate();
        app.tap("ic_action_marks");
        app.restart();
        app.back();
        assertFalse(app.activities.isEmpty());
        app.back();
        assertTrue(app.activities.isEmpty());
    }
}
