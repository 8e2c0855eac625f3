/*
 * Checks how LocationFix reports accuracy, source and staleness when it is built from an Android
 * Location and a receive time on the elapsed-realtime clock. Robolectric runs the tests, so
 * SystemClock moves only when the main looper is idled.
 */
package isak.geodesist.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import isak.geodesist.data.LocationFix.AccuracyClass;
import isak.geodesist.data.LocationFix.FixSource;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationFixTest {

    /**
     * Builds a fix from a bare Location. A null accuracy skips setAccuracy, so the Location
     * carries no accuracy at all. sysTime is the receive time that the staleness checks count
     * from.
     */
    private static LocationFix fix(String provider, Float accuracy, long sysTime) {
        Location location = new Location(provider);
        if (accuracy != null) location.setAccuracy(accuracy);
        return new LocationFix(location, sysTime);
    }

    @Test
    public void missingAccuracyIsBadAndOnlyGpsIsSatellites() {
        // With no provider and no accuracy, the fix falls back to 1000 and rates it Bad. Any
        // provider other than "gps", including null, counts as Network.
        LocationFix none = fix(null, null, 0);
        assertEquals(1000, none.getAccuracy());
        assertEquals(AccuracyClass.Bad, none.getAccuracyClass());
        assertEquals(FixSource.Network, none.getSource());
        assertEquals(FixSource.Satellites, fix("gps", 1f, 0).getSource());
        assertEquals(FixSource.Network, fix("network", 1f, 0).getSource());
    }

    @Test
    public void fixGoesStale5sAfterItWasReceived() {
        // Idling first moves the clock to 60 s. A fix received at time 0 is then far past its 5 s
        // window, so its remaining time is negative.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        LocationFix loaded = fix("gps", 1f, 0);
        LocationFix live = fix("gps", 1f, SystemClock.elapsedRealtime());
        assertFalse(loaded.isRecent());
        assertTrue(loaded.timeUntilStale() < 0);
        // A fix received now has the full 5000 ms left. At 4999 ms it is still recent. At exactly
        // 5000 ms it is stale with 0 left, so a fix is recent only while its remaining time is
        // above zero.
        assertEquals(5000, live.timeUntilStale());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertTrue(live.isRecent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(live.isRecent());
        assertEquals(0, live.timeUntilStale());
    }
}
