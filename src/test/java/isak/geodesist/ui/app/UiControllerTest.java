/*
 * Runs the app from a cold start through the privacy and welcome dialogs, confirmed exits and
 * restarts. It checks which dialog appears, what stays ticked, and that the chosen datum and last
 * page come back. Another test builds and destroys an activity on its own before the harness
 * starts, then checks that the next start still formats a location fix.
 */
package isak.geodesist.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import isak.geodesist.Start;
import isak.geodesist.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** First-start dialogs and the datum widget, with what each keeps across an exit and a new start. */
@RunWith(RobolectricTestRunner.class)
public class UiControllerTest {
    private final Start app = new Start();

    @After
    public void stop() {
        app.stop();
    }

    /**
     * A confirmed exit followed by a restart, so everything checked afterwards comes from stored
     * state.
     */
    private void exitAndStartAgain() {
        app.tap("ic_action_exit");
        app.tap("positiveButton");
        app.restart();
    }

    @Test
    public void firstStartDialogsShowAsTheirSettingsSayAndKeepWhatIsTicked() {
        app.start();
        assertTrue(app.dump().contains("understoodCheckBox: [ ] I accept the privacy policy\n"));
        // Dismissing the privacy dialog without accepting closes every activity and stops the
        // service.
        app.tap("outside");
        assertTrue(app.activities.isEmpty());
        assertNull(app.service);
        app.restart();
        app.tap("I accept the privacy policy");
        app.tap("outside");
        // Once the policy is accepted, dismissing its dialog brings up the welcome dialog with its
        // own unticked box.
        assertTrue(app.dump().contains("understoodCheckBox: [ ] Do not show again\n"));
        app.tap("Do not show again");
        app.tap("outside");
        exitAndStartAgain();
        // With both boxes ticked, the next start shows no dialog.
        assertNull(app.dialog());
        app.menu();
        app.tap("menuItemSettings");
        // Switches the welcome screen back on, so the next start shows it again but not the
        // privacy question, which stays accepted.
        app.tap("Welcome screen");
        app.back();
        exitAndStartAgain();
        String shown = app.dump();
        assertTrue(shown.startsWith("[dialog]\nWelcome to Geodesist\n"));
        assertFalse(shown.contains("I accept the privacy policy"));
    }

    @Test
    public void anActivityClosedBeforeTheEngineStartsLeavesTheNextStartWhole() {
        // Runs a whole activity lifecycle outside the harness before the app is started.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        app.startAccepted();
        app.tap("ic_action_location_gray");
        app.fix(55.75, 37.62, 150, 5, 10, 90, "gps");
        assertTrue(app.dump().contains("geoLatitudeTextView: N 55° 45' 0\"\n"));
    }

    @Test
    public void datumChoiceReachesThePageAndIsKeptRepresentationFollowsThePage() {
        app.startAccepted();
        app.tap("ic_action_location_gray");
        app.fix(55.75, 37.62, 150, 5, 10, 90, "gps");
        assertTrue(app.dump().contains("geoLatitudeTextView: N 55° 45' 0\"\n"));
        app.tap("ic_action_expand");
        app.tap("ic_action_system");
        app.tap("representationButton");
        // On the location page the representation button opens no choice.
        assertNull(app.dialog());
        app.tap("systemButton");
        assertTrue(app.dump().startsWith("[dialog]\nWGS-84\nPZ-90\nPZ-90.02\nPZ-90.11\nSK-42\nSK-95\nGSK-2011\n"));
        app.tap("SK-42");
        // With SK-42 chosen, the latitude shown as N 55° 45' 0" under WGS-84 becomes 55° 44'
        // 59.84649".
        assertTrue(app.dump().contains("geoLatitudeTextView: N 55° 44' 59.84649\"\n"));
        app.tap("ic_action_marks");
        app.tap("representationButton");
        // Marks offers all three representations, while the sun page below offers only two.
        assertTrue(app.dump().startsWith("[dialog]\nGeodetic\nGauss–Krüger\nGeocentric\n"));
        app.tap("Geocentric");
        assertTrue(app.dump().contains("representationButton: Geocentric\n"));
        app.tap("ic_action_calculations");
        app.tap("ic_action_sun");
        app.tap("representationButton");
        assertTrue(app.dump().startsWith("[dialog]\nGeodetic\nGauss–Krüger\n"));
        assertFalse(app.dump().contains("Geocentric"));
        app.back();
        exitAndStartAgain();
        app.tap("outside");
        // After the restart the datum is still SK-42 and the sun page is open again.
        assertTrue(app.dump().contains("systemTextView: SK-42\n"));
        assertEquals("Sun position", app.dump().split("captionTextView: ")[1].split("\n")[0]);
    }
}
