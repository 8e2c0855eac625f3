/*
 * Starts the whole app through Start and checks that the engine service runs and the first-start
 * dialogs appear. It then taps each page's icon and reads the page caption from the dump. stop()
 * runs after each test, so the next one begins anew.
 */
package isak.geodesist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Start app = new Start();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void startRunsEngineShowsFirstStartDialogsThenEachPage() {
        app.start();
        assertNotNull(app.service);
        assertTrue(app.dump().contains("I accept the privacy policy"));
        app.tap("I accept the privacy policy");
        app.tap("outside");
        assertTrue(app.dump().contains("understoodCheckBox"));
        app.tap("outside");
        String[][] pages = {{"ic_action_location_gray", "Current location"}, {"ic_action_marks", "Marks"},
                {"ic_action_map", "Map"}, {"ic_action_calculations", "Direct problem"},
                {"ic_action_satellite_none", "Satellites"}};
        for (String[] page : pages) {
            app.tap(page[0]);
            // The caption is the text after "captionTextView: " on the first such dump line, up to
            // the line break.
            assertEquals(page[1], app.dump().split("captionTextView: ")[1].split("\n")[0]);
        }
    }
}
