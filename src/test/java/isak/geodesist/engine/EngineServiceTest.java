/*
 * Walks the engine service through one app session: accepted start, a GPS fix, leaving with Back,
 * reopening from the notification, and shutdown. The text from app.notifications() shows the
 * service state at each step: foreground while the activity is open, background after Back, and
 * none after shutdown. A null app.service marks the service as stopped.
 */
package isak.geodesist.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import isak.geodesist.Start;
import isak.geodesist.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineServiceTest {
    private final Start app = new Start();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void serviceIsForegroundOnScreenBackgroundWhenLeftOpensFromItsNotificationStopsOnShutdown() throws Exception {
        app.startAccepted();
        assertEquals("notification (foreground): Running. Location is on.\n", app.notifications());
        app.fix(55.75, 37.62, 150, 5, 10, 90, "gps");
        // A GPS fix must turn the location icon in the dumped UI green before the app is left.
        assertTrue(app.dump().contains("<ic_action_location_green>"));
        app.back();
        // After Back the service stays alive but is no longer foreground, and its notification
        // reports location off.
        assertNotNull(app.service);
        assertEquals("notification: Running in the background. Location is off.\n", app.notifications());
        // Tapping the notification brings MainActivity back and returns the service to the
        // foreground.
        app.tapNotification();
        assertTrue(app.activity() instanceof MainActivity);
        assertEquals("notification (foreground): Running. Location is on.\n", app.notifications());
        app.back();
        app.shutdown();
        assertNull(app.service);
        assertEquals("", app.notifications());
    }
}
