/*
 * Handles LocationManager's GpsStatus calls for Robolectric tests. Each registered listener is
 * kept with a handler for the looper it registered from. A test pushes a GnssStatus through
 * deliverSatellites, each listener is told that the satellite status changed, and getGpsStatus
 * then reads the latest satellites back.
 */
package isak.geodesist;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device's GpsStatus API as an app that targets SDK 25 sees it: Robolectric's own shadow refuses
 * it on SDK 31 and later. Listeners are called on the looper they registered from.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
    /**
     * LinkedHashMap keeps registration order, so listeners are told in the order they were added;
     * registering the same listener again only replaces its handler.
     */
    private final Map<GpsStatus.Listener, Handler> gpsListeners = new LinkedHashMap<>();
    private GnssStatus satellites = new GnssStatus.Builder().build();

    @Implementation
    protected synchronized boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsListeners.put(listener, new Handler(Looper.myLooper()));
        return true;
    }

    @Implementation
    protected synchronized void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsListeners.remove(listener);
    }

    @Implementation
    protected synchronized GpsStatus getGpsStatus(GpsStatus status) {
        // The passed status is ignored; every call builds a new GpsStatus from the last delivered
        // satellites.
        return GpsStatus.create(satellites, 0);
    }

    /** Delivers the satellites in view, as the GPS engine reports them. */
    public synchronized void deliverSatellites(GnssStatus status) {
        satellites = status;
        for (Map.Entry<GpsStatus.Listener, Handler> entry : gpsListeners.entrySet()) {
            GpsStatus.Listener listener = entry.getKey();
            entry.getValue().post(() -> listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS));
        }
    }
}
