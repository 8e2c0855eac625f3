/*
 * Drives the whole app through Start. It feeds fixes, last-known locations, satellite status and
 * provider switches into Robolectric's LocationManager. It then reads what the tracker handed on
 * by asking GpsStatusIcons for its current fix and satellite list. Each test starts the app
 * itself, and the After hook stops it. The tests cover the 15 s preference of satellite fixes over
 * network ones, both live and at start-up, how provider switches affect the satellite list, and
 * listener removal during a callback.
 */
package isak.geodesist.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import isak.geodesist.Start;
import isak.geodesist.data.LocationFix.FixSource;
import isak.geodesist.engine.Engine;
import isak.geodesist.ui.app.GpsStatusIcons;
import isak.geodesist.ui.app.UiController;
import isak.geodesy.CoordinateConverter.Datum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The tracker's rules, seen through what it hands on to the UI's GpsStatusIcons. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {
    /**
     * JUnit builds a fresh test instance for every test, so each test drives its own Start.
     */
    private final Start app = new Start();

    @After
    public void stop() {
        app.stop();
    }

    private static GpsStatusIcons icons() {
        return UiController.getInstance().getGpsStatusIcons();
    }

    private static double latitude() {
        // The current fix is read back as WGS84 geodetic latitude in radians and turned into
        // degrees. A fix sent with latitude n therefore compares as n.
        return Math.toDegrees(icons().getCurrentFix().getCoordinates().geodeticOf(Datum.WGS84).latitude);
    }

    private void fix(double lat, String provider) {
        // Only latitude and provider vary and the other arguments stay fixed, so each fix is told
        // apart by its latitude alone.
        app.fix(lat, 37, 0, 5, 0, 0, provider);
    }

    @Test
    public void networkFixesAreIgnoredWhileTheSatelliteFixIsYoungerThan15s() {
        // A network fix is taken while nothing better exists, and the GPS fix at latitude 2 then
        // replaces it. A network fix 14.999 s later is dropped. At 15 s the satellite fix no
        // longer shields, so latitude 4 comes through. Latitude 5 then replaces it at once,
        // because one network fix does not block another.
        app.start();
        fix(1, LocationManager.NETWORK_PROVIDER);
        assertEquals(FixSource.Network, icons().getCurrentFix().getSource());
        fix(2, LocationManager.GPS_PROVIDER);
        app.waitSeconds(14.999);
        fix(3, LocationManager.NETWORK_PROVIDER);
        assertEquals(FixSource.Satellites, icons().getCurrentFix().getSource());
        app.waitSeconds(0.001);
        fix(4, LocationManager.NETWORK_PROVIDER);
        assertEquals(4, latitude(), 1e-9);
        fix(5, LocationManager.NETWORK_PROVIDER);
        assertEquals(5, latitude(), 1e-9);
    }

    private FixSource lastKnownAtStart(long gpsTime, long networkTime) {
        // Plants last-known locations for both providers with the given Location times in ms
        // before starting, so start has to choose between them.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setTime(provider.equals(LocationManager.GPS_PROVIDER) ? gpsTime : networkTime);
            shadowOf(app.locationManager()).setLastKnownLocation(provider, location);
        }
        app.start();
        // The choice is read right after start. The app is then stopped, so the next call can
        // plant new locations and start again.
        FixSource source = icons().getCurrentFix().getSource();
        app.stop();
        return source;
    }

    @Test
    public void lastKnownGpsFixWinsUnlessTheNetworkFixIs15sNewer() {
        // A GPS time of 100000 ms loses only when the network time is at least 15000 ms later.
        // 114999 is 14999 ms newer and keeps Satellites, while 115000 switches to Network.
        assertEquals(FixSource.Satellites, lastKnownAtStart(100000, 114999));
        assertEquals(FixSource.Network, lastKnownAtStart(100000, 115000));
    }

    @Test
    public void gpsSwitchedOffClearsTheSatellitesAndNetworkOffKeepsThem() {
        app.start();
        app.satellites(new double[] {5, 40, 60, 120, 1}, new double[] {12, 30, 20, 250, 0});
        // Switching the network provider off leaves both reported satellites in place. Only
        // switching GPS off empties the list.
        app.provider(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(2, icons().getSatelliteInfo().size());
        app.provider(LocationManager.GPS_PROVIDER, false);
        assertTrue(icons().getSatelliteInfo().isEmpty());
        // Turning the providers back on does not restore the list. It stays empty until a new
        // satellite status arrives.
        app.provider(LocationManager.GPS_PROVIDER, true);
        app.provider(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(icons().getSatelliteInfo().isEmpty());
        app.satellites(new double[] {5, 40, 60, 120, 1});
        assertEquals(1, icons().getSatelliteInfo().getUsedInFixCount());
    }

    @Test
    public void aListenerMayLeaveInItsCallbackAndDisposeUnregistersAStartedTracker() {
        app.start();
        // Reads the engine's static instance field by reflection to reach the tracker that start
        // created.
        Engine engine = ReflectionHelpers.getStaticField(Engine.class, "instance");
        final LocationTracker tracker = engine.getLocationTracker();
        final int[] calls = {0};
        // The listener removes itself from inside onFixChanged. The second fix therefore leaves
        // the count at 1 while the UI still receives latitude 2.
        tracker.addListener(new LocationTracker.FixListener() {
            public void onFixChanged(LocationFix location) {
                calls[0]++;
                tracker.removeListener(this);
            }
            public void onFixReady() {}
            public void onProvidersChanged(int providers) {}
        });
        fix(1, LocationManager.GPS_PROVIDER);
        fix(2, LocationManager.GPS_PROVIDER);
        assertEquals(1, calls[0]);
        assertEquals(2, latitude(), 1e-9);

        // A second tracker on the same engine is started and then disposed. The GPS listener count
        // on the shadow LocationManager must return to the first tracker's level, so dispose
        // undoes what start registered.
        int registered = shadowOf(app.locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
        LocationTracker second = new LocationTracker(engine);
        second.start();
        second.dispose();
        assertEquals(registered, shadowOf(app.locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }
}
